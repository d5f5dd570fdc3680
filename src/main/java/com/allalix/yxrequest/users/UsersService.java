package com.allalix.yxrequest.users;

import com.allalix.network.BaseUrl;
import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.yxrequest.users.entity.CaptchaData;
import com.allalix.yxrequest.users.entity.CareerToken;
import com.allalix.yxrequest.users.entity.LoginInfo;
import com.allalix.yxrequest.users.entity.MatchStudentInfo;
import com.allalix.yxrequest.users.entity.MatchUserInfo;
import com.allalix.yxrequest.users.entity.PushTagInfo;
import com.allalix.yxrequest.users.entity.VirtualStudent;
import com.allalix.yxrequest.users.request.LoginReq;
import com.allalix.yxrequest.users.request.ResetPwdReq;
import com.allalix.yxrequest.users.request.WeChatLoginReq;

import io.reactivex.Flowable;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * describe: 用户 Service
 */

@BaseUrl(baseUrl = "https://api.example/")
public interface UsersService {

    String usersPath = "/v2/users";//注册新用户

    /**
     * login and loginSync send the same POST. The Call variant lets a caller execute it
     * synchronously.
     */
    String sessionsPath = "/v2/users/sessions";//通过账号或手机号 登录

    /**
     * This follows the same pairing as sessionsPath: wechatLogin returns a Flowable and
     * wechatLoginSync returns a Call.
     */
    String wechatSessionsPath = "/v2/users/wechat-sessions";//通过微信登录

    String pushTagPath = "/v2/users/push-tag";//获取用户推送标识

    String matchedStudentsPath = "/v2/users/matched-students";//通过手机号或者学生名+学生号，查询，绑定学生

    String bindStudentPath = "/v2/users/bind-student";//删除关联的学生

    String passwordPath = "/v2/users/password";

    String retrievingMsgCodePath = "/v2/users/retrieving-msg-code-with-captcha";//找回密码业务-发送短信找回密码确认短信

    String retrievingMsgTokenPath = "/v2/users/retrieving-msg-token";//找回密码业务-校验验证码，并颁发修改密码令牌

    String forgotPasswordPath = "/v2/users/forgot-password";//找回密码业务-找回密码

    /**
     * This is a GET with the phone as a query parameter. It is a different endpoint from
     * UserCenterService.captchaPath, which takes a POST body.
     */
    String captchaPath = "/v2/users/captcha";//发送手机验证码

    /**
     * Here roleType is sent as an int query value, while getMatchedStudents passes it as a String.
     */
    String matchedUsersPath = "/v2/users/matched-users";//查询账号的学生/老师身份

    String mockBindStudentPath = "/v2/users/mock-bind-student";//创建虚拟学生

    String shengyaTokenPath = "/v2/users/shengya-token";//获取生涯token

    /**
     * 通过账号或手机号 登录
     *
     * @param loginReq 账号登录请求 或 手机号登录请求
     *
     * @return LoginInfo
     */
    @POST(UsersService.sessionsPath)
    Flowable<YxHttpResult<LoginInfo>> login(@Body LoginReq loginReq);

    /**
     * 通过账号或手机号 登录
     *
     * @param loginReq 账号登录请求 或 手机号登录请求
     *
     * @return LoginInfo
     */
    @POST(UsersService.sessionsPath)
    Call<YxHttpResult<LoginInfo>> loginSync(@Body LoginReq loginReq);

    /**
     * 微信登录
     *
     * @param wechatLoginReq 微信登录请求
     *
     * @return LoginInfo
     */
    @POST(UsersService.wechatSessionsPath)
    Flowable<YxHttpResult<LoginInfo>> wechatLogin(@Body WeChatLoginReq wechatLoginReq);

    /**
     * 微信登录
     *
     * @param wechatLoginReq 微信登录请求
     *
     * @return LoginInfo
     */
    @POST(UsersService.wechatSessionsPath)
    Call<YxHttpResult<LoginInfo>> wechatLoginSync(@Body WeChatLoginReq wechatLoginReq);

    /**
     * 获取用户推送标识
     *
     * @return PushTagInfo 用户当前身份信息
     */
    @GET(UsersService.pushTagPath)
    Flowable<YxHttpResult<PushTagInfo>> getPushTag();

    /**
     * 找回密码业务-找回密码
     *
     * @param resetPwdReq 修改密码请求
     *
     * @return Object
     */
    @PUT(UsersService.forgotPasswordPath)
    Flowable<YxHttpResult> resetPassword(@Body ResetPwdReq resetPwdReq);

    /**
     * 通过手机号或者学生名+学生号，查询，绑定学生
     *
     * @param roleType     角色type
     * @param studentName  学生名称
     * @param identityCode 身份标识码
     *
     * @return MatchStudentInfo
     */
    @GET(UsersService.matchedStudentsPath)
    Flowable<YxHttpResult<MatchStudentInfo>> getMatchedStudents(@Query("roleType") String roleType,
                                                                @Query("studentName") String studentName,
                                                                @Query("identityCode") String identityCode);

    /**
     * 创建虚拟学生
     *
     * @return VirtualStudent
     */
    @PUT(UsersService.mockBindStudentPath)
    Flowable<YxHttpResult<VirtualStudent>> mockBindStudent();

    /**
     * 获取验证码
     *
     * @return CaptchaData 原验证码
     */
    @GET(UsersService.captchaPath)
    Flowable<YxHttpResult<CaptchaData>> getCaptchaData(@Query("phone") String phone);

    /**
     * 查询账号的学生/老师身份
     *
     * @param roleType 索引角色类型
     * @param account  通过用户名
     *
     * @return MatchUserInfo
     */
    @GET(UsersService.matchedUsersPath)
    Flowable<YxHttpResult<MatchUserInfo>> getMatchedUsers(@Query("roleType") int roleType,
                                                          @Query("account") String account);

    /**
     * 获取生涯token
     *
     * @return CareerToken
     */
    @GET(UsersService.shengyaTokenPath)
    Flowable<YxHttpResult<CareerToken>> getCareerToken();

}
