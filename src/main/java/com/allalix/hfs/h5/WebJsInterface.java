/*
 * Groups the bridge's entry points by what they give back. Methods declared String return their
 * value to the calling script, and void methods return nothing to it. Every parameter comes from
 * page script, so an implementation receives whatever text the page passes, null included.
 */
package com.allalix.hfs.h5;

/**
 * The calls an H5 page makes on the bridge object registered as "HFS" that every host implements.
 * Arguments are strings or JSON text from the page; a String[] is a JS array.
 */
public interface WebJsInterface {
    void setScreenMode(String screenMode);

    void openWXCustomerService(String customerService);

    void updateUserInfo(String extra);

    void selectGrade(String extra);

    void setUserProfile(String extra);

    void getWebCookie();

    void finishPage();

    void goBack(String callbackName);

    void reLogin();

    void personalInfo(String callbackName);

    void openUrl(String url);

    void followFdWechat();

    void changeAvatar(String type);

    void openNotificationSettings(String extra);

    void switchEyeProtect(String extra);

    String getNotificationStatus(String extra);

    String getOverlayStatus(String extra);

    String getEyeProtectStatus(String extra);

    String clearCache(String extra);

    String getCacheSize(String extra);

    void showRatingAppPopup(String arg);

    void shareImageToWechatSession(String base64Image);

    void setting(String arg);

    void shareWebPageToWechatSession(String argJson);

    void shareWebPageToQQ(String argJson);

    void shareStudyRoomToWechatSession(String homeUrl);

    void showMineQrCode(String arg);

    void UMengEvent(String key);

    void adJump(String adDataStr);

    void UMengEventObjects(String json);

    void saveImage(String url);

    void toService();

    void toServiceWithId(String jsonData);

    void sharePage(String[] sharableString);

    void followWechat(String[] wxId);

    void turnMiniProgram(String[] miniProgramInfo);

    void addChildren(String hasChildren);

    void saveFile(String data);

    String getPDFChunk(String arg);

    void printFile(String data);

    void shareFileToSocialMedia(String strArg);
}
