package android.support.v4.app;

/** Build-time stand-in for the support Fragment the ARouter processor looks up (Jetifier's job under Gradle). */
public class Fragment {
}
