/*
 * Runs ARouterRouteCache.prepare before HfsApp's own onCreate; a failure there aborts start-up as
 * IllegalStateException.
 */
package com.allalix.hfs;

/**
 * The Application Robolectric starts in tests: the app's own, after the route cache is filled.
 */
public class TestHfsApp extends HfsApp {
    @Override
    public void onCreate() {
        try {
            ARouterRouteCache.prepare(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
