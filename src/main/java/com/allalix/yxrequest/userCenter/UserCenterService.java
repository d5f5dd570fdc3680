/*
 * Declares the user-center HTTP endpoints for Retrofit, which builds the implementation: each
 * method pairs an HTTP verb with one of the path constants below and a request body, if any. Every
 * method except fetchUserInfo returns an RxJava Flowable that emits a YxHttpResult wrapper and
 * sends the request again on each subscription. fetchUserInfo instead returns a Call that the
 * caller executes or enqueues itself. Several paths carry both a GET read and a PATCH, POST or PUT
 * write on the same resource. The paths are constants because annotation values must be
 * compile-time constants.
 */
package com.allalix.yxrequest.userCenter;

import com.allalix.network.BaseUrl;
import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.yxrequest.userCenter.entity.CustomProfile;
import com.allalix.yxrequest.userCenter.entity.KbReward;
import com.allalix.yxrequest.userCenter.entity.MemberUseInfo;
import com.allalix.yxrequest.userCenter.entity.RePaymentInfo;
import com.allalix.yxrequest.userCenter.entity.RelatedStudents;
import com.allalix.yxrequest.userCenter.entity.Teachers;
import com.allalix.yxrequest.userCenter.entity.UserAvatarListEntity;
import com.allalix.yxrequest.userCenter.entity.UserSnapshot;
import com.allalix.yxrequest.userCenter.entity.UserTag;
import com.allalix.yxrequest.userCenter.entity.VerifyCodeInfo;
import com.allalix.yxrequest.userCenter.entity.WxAdsInfo;
import com.allalix.yxrequest.userCenter.request.ActiviteCardReq;
import com.allalix.yxrequest.userCenter.request.AddUserNameReq;
import com.allalix.yxrequest.userCenter.request.BindStudentInfoReq;
import com.allalix.yxrequest.userCenter.request.ChangStudentReq;
import com.allalix.yxrequest.userCenter.request.CustomProfileReq;
import com.allalix.yxrequest.userCenter.request.GetVerifyCodeReq;
import com.allalix.yxrequest.userCenter.request.SendBindMsgTokenReq;
import com.allalix.yxrequest.userCenter.request.UserPublicInfoReq;
import com.allalix.yxrequest.userCenter.request.WxAdsReq;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * describe:  用户中心 Service
 */

@BaseUrl(baseUrl = "https://api.example/")
public interface UserCenterService {

    /**
     * Read only, by getUserTag, which yields a UserTag.
     */
    String userTagPath = "/v2/user-center/user-tag";//孩子的个人信息

    /**
     * Read only, by getAvatars; the result is a UserAvatarListEntity rather than a bare list.
     */
    String avatarsPath = "/v2/user-center/avatars";//获取可选微传头像

    /**
     * Shared by getWxAds (GET, no body) and submitWxAds (POST with a WxAdsReq body), so reading
     * and reporting an ad hit the same URL with different verbs.
     */
    String popUpAdsPath = "/v2/user-center/pop-up-ads";//获取或上报微传广告

    /**
     * The only path here outside /v2/user-center. Both getUserInfo (Flowable) and fetchUserInfo
     * (Call) issue the same GET, so the two differ only in how the caller runs the request.
     */
    String userInfoPath = "/xdbx/user/info";//用户信息完整信息获取

    /**
     * getRePaymentInfo and getPaymentInfo both send an identical GET to this path, so they return
     * the same data.
     */
    String paymentInfoPath = "/v2/user-center/payment-info";//获取续费信息

    /**
     * Both updatePublicInfo (typed UserPublicInfoReq) and updatePublicInfoMap (string map) PATCH
     * this path. Each returns the updated UserSnapshot.
     */
    String publicInfoPath = "/v2/user-center/public-info";//用户中心相关接口 更新基本信息

    String usernamePath = "/v2/user-center/username";//用户中心相关接口 新增用户名

    String bindMsgTokenWithCaptchaPath = "/v2/user-center/bind-msg-token-with-captcha";//用户中心相关接口 发送绑定手机验证码的信息验证码凭证

    /**
     * bindPhone sends a PUT here with a SendBindMsgTokenReq body; its result carries no typed
     * payload.
     */
    String phonePath = "/v2/user-center/phone";//用户中心相关接口 绑定手机

    /**
     * This has the same value as updateBindStudentInfoPath. The GET reads the binding, and both
     * PATCH methods (updateBindStudentInfo and bindStudentInfo) write to this one endpoint with
     * different body types.
     */
    String bindStudentInfoPath = "/v2/user-center/bind-student-info";//用户中心相关接口 修改绑定的学生信息获取

    /**
     * Returns a list, while changeStudent on sessionsPath returns a single RelatedStudents entry
     * for the chosen student.
     */
    String relatedStudentsPath = "/v2/user-center/related-students";//用户中心相关接口 获取关联的学生信息

    String updateBindStudentInfoPath = "/v2/user-center/bind-student-info";//用户中心相关接口 修改绑定的学生信息更新

    /**
     * Only changeStudent uses this, via POST. UsersService declares a sessionsPath constant with
     * another value, so annotations here qualify it as UserCenterService.sessionsPath.
     */
    String sessionsPath = "/v2/user-center/sessions";//用户中心相关接口 更换学生

    /**
     * Read only, by getTeachers, which yields a list of Teachers.
     */
    String teachersPath = "/v2/user-center/teachers";//用户中心相关接口 获取老师列表

    String customProfilePath = "/v2/user-center/custom-profile";//自定义参数获取

    String profilePath = "/v2/user-center/profile";//获取运营数据

    String kbRewardPackagePath = "/v2/user-center/kb-reward-package";//获取旋转叶子奖励

    /**
     * The {cardId} segment is filled from the cardId argument of activateCard. Retrofit
     * URL-encodes it by default, so a card id containing a slash stays in one path segment.
     */
    String activateCardPath = "/v2/user-center/exam-report-rights-card/{cardId}/activation";//激活卡

    String userCenterPath = "/v2/user-center/";//用户中心相关接口 更新学生信息

    /**
     * requestVerifyCode POSTs a GetVerifyCodeReq body here and gets a VerifyCodeInfo back. This is
     * a separate constant from UsersService.captchaPath, which is read by GET with a phone query.
     */
    String captchaPath = "/v2/user-center/captcha";//用户中心相关接口 发送手机验证码


    /**
     * 用户信息完整信息获取
     *
     * @return 用户信息完整信息
     */
    @GET( UserCenterService.userInfoPath )
    Flowable<YxHttpResult<UserSnapshot>> getUserInfo();

    /**
     * 用户信息完整信息获取
     *
     * @return 用户信息完整信息
     */
    @GET( UserCenterService.userInfoPath )
    Call<YxHttpResult<UserSnapshot>> fetchUserInfo();

    /**
     * 获取关联的学生信息
     *
     * @return 学生信息
     */
    @GET( UserCenterService.relatedStudentsPath )
    Flowable<YxHttpResult<List<RelatedStudents>>> getRelatedStudents();

    /**
     * Reads the CustomProfile that updateCustomProfile later writes with a PATCH to the same path.
     */
    @GET( UserCenterService.customProfilePath )
    Flowable<YxHttpResult<CustomProfile>> getCustomProfile();

    /**
     * 获取可供微传选择的系统头像
     *
     * @return UserAvatarListEntity
     */
    @GET( UserCenterService.avatarsPath )
    Flowable<YxHttpResult<UserAvatarListEntity>> getAvatars();

    /**
     * 新注册用户获取续费码
     *
     * @return RePaymentInfo
     */
    @GET( UserCenterService.paymentInfoPath )
    Flowable<YxHttpResult<RePaymentInfo>> getRePaymentInfo();

    /**
     * 获取续费信息
     *
     * @return RePaymentInfo
     */
    @GET( UserCenterService.paymentInfoPath )
    Flowable<YxHttpResult<RePaymentInfo>> getPaymentInfo();

    /**
     * 微传 获取或上报广告
     *
     * @return WxAdsInfo
     */
    @GET( UserCenterService.popUpAdsPath )
    Flowable<YxHttpResult<WxAdsInfo>> getWxAds();

    /**
     * 微传 获取或上报广告
     *
     * @param wxAdsReq 微传广告信息
     */
    @POST( UserCenterService.popUpAdsPath )
    Flowable<YxHttpResult> submitWxAds(@Body WxAdsReq wxAdsReq);

    /**
     * 更新基本信息
     *<p>
     * @param userPublicInfoReq userPublicInfoReq
     */
    @PATCH( UserCenterService.publicInfoPath )
    Flowable<YxHttpResult<UserSnapshot>> updatePublicInfo(@Body UserPublicInfoReq userPublicInfoReq);

    /**
     * 设置新增用户名
     */
    @POST( UserCenterService.usernamePath )
    Flowable<YxHttpResult<UserSnapshot>> addUserName(@Body AddUserNameReq addUserNameReq);

    /**
     * 发送绑定手机验证码的信息验证码凭证
     *
     * @param getVerifyCodeReq getVerifyCodeReq
     */
    @POST( UserCenterService.captchaPath )
    Flowable<YxHttpResult<VerifyCodeInfo>> requestVerifyCode(@Body GetVerifyCodeReq getVerifyCodeReq);

    /**
     * 绑定手机
     *
     * @param sendBindMsgTokenReq sendBindMsgTokenReq
     */
    @PUT( UserCenterService.phonePath )
    Flowable<YxHttpResult> bindPhone(@Body SendBindMsgTokenReq sendBindMsgTokenReq);

    /**
     * 获取绑定的学生信息
     *
     * @return LinkedStudentBean
     */
    @GET( UserCenterService.bindStudentInfoPath )
    Flowable<YxHttpResult<UserSnapshot.LinkedStudentBean>> getBindStudentInfo();

    /**
     * 修改绑定（学生/老师）
     *
     * @param params params
     */
    @PATCH( UserCenterService.updateBindStudentInfoPath )
    Flowable<YxHttpResult<UserSnapshot.LinkedStudentBean>> updateBindStudentInfo(@Body Map<String, String> params);

    /**
     * 绑定家长
     *
     * @param bindStudentInfoReq bindStudentInfoReq
     */
    @PATCH( UserCenterService.bindStudentInfoPath )
    Flowable<YxHttpResult<UserSnapshot.LinkedStudentBean>> bindStudentInfo(@Body BindStudentInfoReq bindStudentInfoReq);

    /**
     * 更新基本信息
     *
     * @param params params
     */
    @PATCH( UserCenterService.publicInfoPath )
    Flowable<YxHttpResult<UserSnapshot>> updatePublicInfoMap(@Body Map<String, String> params);

    /**
     * 更换学生
     *
     * @param changStudentReq changStudentReq
     *
     * @return RelatedStudents
     */
    @POST( UserCenterService.sessionsPath )
    Flowable<YxHttpResult<RelatedStudents>> changeStudent(@Body ChangStudentReq changStudentReq);

    /**
     * 获取老师列表
     *
     * @return List<Teachers>
     */
    @GET( UserCenterService.teachersPath )
    Flowable<YxHttpResult<List<Teachers>>> getTeachers();

    /**
     * 实时更新自定义数据
     *
     * @param customProfileReq customProfileReq
     *
     * @return Object
     */
    @PATCH( UserCenterService.customProfilePath )
    Flowable<YxHttpResult> updateCustomProfile(@Body CustomProfileReq customProfileReq);

    /**
     * 获取叶子奖励
     *
     * @return KbReward
     */
    @GET( UserCenterService.kbRewardPackagePath )
    Flowable<YxHttpResult<KbReward>> getKbReward();

    /**
     * 上报叶子奖励
     *
     * @return Object
     */
    @POST( UserCenterService.kbRewardPackagePath )
    Flowable<YxHttpResult> submitKbReward();

    /**
     * 激活卡
     *
     * @return Object
     */
    @POST( UserCenterService.activateCardPath )
    Flowable<YxHttpResult> activateCard(@Path( "cardId" ) String cardId, @Body ActiviteCardReq activiteCardReq);

    /**
     * Takes no parameters, so the PUT goes out with an empty body and the result holds no typed
     * payload.
     */
    @PUT( UserCenterService.userCenterPath )
    Flowable<YxHttpResult> updateUserCenter();

    /**
     * 获取用户tag
     */
    @GET( UserCenterService.userTagPath )
    Flowable<YxHttpResult<UserTag>> getUserTag();

    /**
     * 获取用户中心 用户信息
     * <p>
     * 用户中心，检索用户信息
     */
    @GET( UserCenterService.profilePath )
    Flowable<YxHttpResult<MemberUseInfo>> getMemberUseInfo();
}
