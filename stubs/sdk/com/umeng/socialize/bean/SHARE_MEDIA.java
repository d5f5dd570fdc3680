// Stand-in for the Umeng share SDK's SHARE_MEDIA (the SDK is not served): only the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    QQ
}
