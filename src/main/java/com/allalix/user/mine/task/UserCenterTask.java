/*
 * Turns user-center and question-bank service calls into Flowables for callers to subscribe to.
 * Some calls return the service Flowable as is. Others add YxSchedulers.ioToMain(), and for the
 * user snapshot and linked student they also add a map step that saves a successful result through
 * HfsCommonPref before passing it on. Request methods build small request objects or one-entry
 * maps from their arguments. The two service fields are set by the constructors and shared by
 * every call.
 */
package com.allalix.user.mine.task;

import com.allalix.hfs.preference.StudentInfoSPCache;
import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.networkmodule.rx.YxSchedulers;
import com.allalix.yxrequest.ServiceCreator;
import com.allalix.yxrequest.tikuApi.TikuService;
import com.allalix.yxrequest.tikuApi.entity.BookEntity;
import com.allalix.yxrequest.tikuApi.entity.ExamPaperCityFilter;
import com.allalix.yxrequest.tikuApi.request.BaseBookProfileReq;
import com.allalix.yxrequest.tikuApi.request.BookProfileReq;
import com.allalix.yxrequest.userCenter.UserCenterService;
import com.allalix.yxrequest.userCenter.entity.MemberUseInfo;
import com.allalix.yxrequest.userCenter.entity.RelatedStudents;
import com.allalix.yxrequest.userCenter.entity.UserSnapshot;
import com.allalix.yxrequest.userCenter.entity.VerifyCodeInfo;
import com.allalix.yxrequest.userCenter.request.ActiviteCardReq;
import com.allalix.yxrequest.userCenter.request.AddUserNameReq;
import com.allalix.yxrequest.userCenter.request.ChangStudentReq;
import com.allalix.yxrequest.userCenter.request.CustomProfileReq;
import com.allalix.yxrequest.userCenter.request.GetVerifyCodeReq;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps user-center and question-bank service calls as Flowables. Most user-center calls pass
 * through YxSchedulers.ioToMain(); only fetchBookProfile does so among the tiku calls.
 */
public class UserCenterTask {
    private UserCenterService userCenterService;
    private TikuService tikuService;

    /**
     * Delegates to the one-argument constructor first, then creates tikuService, so both services
     * are ready.
     */
    public UserCenterTask() {
        this(ServiceCreator.create(UserCenterService.class));
        tikuService = ServiceCreator.create(TikuService.class);
    }

    /**
     * Calls the same service method as submitBookProfile, but passes a BaseBookProfileReq. The raw
     * service Flowable is returned with no scheduler step.
     */
    public Flowable<YxHttpResult<Object>> submitBaseBookProfile(BaseBookProfileReq req) {
        return tikuService.submitBookProfile(req);
    }

    /**
     * Caches the book profile only when code is 0 and data is non-null. The result is always
     * re-emitted unchanged, including failures. YxSchedulers.ioToMain() is not applied here, unlike
     * in fetchBookProfile.
     */
    public Flowable<YxHttpResult<BookProfileReq>> fetchAndCacheBookProfile() {
        return tikuService.getBookProfile().flatMap(result -> {
            if (result.getCode() == 0) {
                if (result.getData() != null) {
                    StudentInfoSPCache.saveBookProfile(result.getData());
                }
            }
            return Flowable.just(result);
        });
    }

    public Flowable<YxHttpResult<ExamPaperCityFilter>> fetchExamPaperCityFilter() {
        return tikuService.getExamPaperCityFilter();
    }

    public Flowable<YxHttpResult<MemberUseInfo>> fetchMemberUseInfo() {
        return userCenterService.getMemberUseInfo().compose(YxSchedulers.ioToMain());
    }

    public Flowable<YxHttpResult<BookEntity>> fetchBookEntity() {
        return tikuService.getBookEntity();
    }

    public Flowable<YxHttpResult<List<RelatedStudents>>> fetchRelatedStudents() {
        return userCenterService.getRelatedStudents().compose(YxSchedulers.ioToMain());
    }

    /**
     * The saver runs after the scheduler transform. It stores the snapshot only when isSuccess()
     * holds and data is non-null, and the result is emitted either way.
     */
    public Flowable<YxHttpResult<UserSnapshot>> fetchUserSnapshot() {
        return userCenterService.getUserInfo()
                .compose(YxSchedulers.ioToMain())
                .map(UserSnapshotSaver.INSTANCE);
    }

    public Flowable<YxHttpResult<Object>> submitBookProfile(BookProfileReq req) {
        return tikuService.submitBookProfile(req);
    }

    /**
     * Sets only userCenterService. tikuService stays null with this constructor, so the tiku
     * methods rely on the no-argument constructor.
     */
    public UserCenterTask(UserCenterService userCenterService) {
        this.userCenterService = userCenterService;
    }

    /**
     * Caching is handed to LinkedStudentSaver after the scheduler step, and the emitted result is
     * the service result itself.
     */
    public Flowable<YxHttpResult<UserSnapshot.LinkedStudentBean>> fetchLinkedStudent() {
        return userCenterService.getBindStudentInfo()
                .compose(YxSchedulers.ioToMain())
                .map(LinkedStudentSaver.INSTANCE);
    }

    /**
     * Sends a one-entry map, so updateUserInfo("k", "v") posts {k=v}. Updating several fields
     * takes several calls.
     */
    public Flowable<YxHttpResult<UserSnapshot>> updateUserInfo(String key, String value) {
        Map<String, String> infos = new HashMap<>();

        infos.put(key, value);
        return userCenterService.updatePublicInfoMap(infos).compose(YxSchedulers.ioToMain());
    }

    public Flowable<YxHttpResult<UserSnapshot>> addUserName(String userName) {
        return userCenterService.addUserName(new AddUserNameReq(userName))
                .compose(YxSchedulers.ioToMain());
    }


    /**
     * Builds the same one-entry map as updateUserInfo. On a code-0 response,
     * LinkedStudentResultSaver also stores the data as the linked student.
     */
    public Flowable<YxHttpResult<UserSnapshot.LinkedStudentBean>> updateLinkedStudent(String key, String value) {
        Map<String, String> infos = new HashMap<>();
        infos.put(key, value);
        return userCenterService.updateBindStudentInfo(infos)
                .compose(YxSchedulers.ioToMain())
                .map(LinkedStudentResultSaver.INSTANCE);
    }

    /**
     * The id is wrapped in a ChangStudentReq body, and nothing is cached here.
     */
    public Flowable<YxHttpResult<RelatedStudents>> changeStudent(String studentId) {
        return userCenterService.changeStudent(new ChangStudentReq(studentId))
                .compose(YxSchedulers.ioToMain());
    }

    /**
     * Unlike fetchAndCacheBookProfile, nothing is saved here; only the scheduler transform is
     * added.
     */
    public Flowable<YxHttpResult<BookProfileReq>> fetchBookProfile() {
        return tikuService.getBookProfile().compose(YxSchedulers.ioToMain());
    }

    public Flowable<YxHttpResult> updateCustomProfile(CustomProfileReq req) {
        return userCenterService.updateCustomProfile(req).compose(YxSchedulers.ioToMain());
    }

    /**
     * The token goes to the service as its own argument, separate from the body that holds the
     * card number.
     */
    public Flowable<YxHttpResult> activateCard(String token, String cardNo) {
        return userCenterService.activateCard(token, new ActiviteCardReq(cardNo))
                .compose(YxSchedulers.ioToMain());
    }

    /**
     * The three arguments are packed into one GetVerifyCodeReq in the order given.
     */
    public Flowable<YxHttpResult<VerifyCodeInfo>> getVerifyCode(int type, int scene, String consumerId) {
        return userCenterService.requestVerifyCode(new GetVerifyCodeReq(type, scene, consumerId))
                .compose(YxSchedulers.ioToMain());
    }
}
