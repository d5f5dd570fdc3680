/*
 * Runs the network steps that follow the splash screen. start checks whether a study room is
 * bound, loginExternal signs in with an external auth id and records the account, and checkQrCode
 * confirms a QR binding. Each request is wrapped in a YxSubscriber and handed to
 * view.addDisposable, and every outcome goes back through SplashContract.View callbacks, so the
 * view decides which screen follows. loadUserSnapshot runs only after a successful external login.
 */
package com.allalix.hfs.start;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.allalix.hfs.HfsApp;
import com.allalix.hfs.HfsCommonPref;
import com.allalix.hfs.feed.HomeConfigsTask;
import com.allalix.hfs.mine.task.ConfigTask;
import com.allalix.hfs.room.common.entities.AccountDb;
import com.allalix.hfs.room.common.impl.AccountDaoImpl;
import com.allalix.hfs.utils.AppTypeUtil;
import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.networkmodule.rx.YxSchedulers;
import com.allalix.networkmodule.rx.YxSubscriber;
import com.allalix.yxrequest.ServiceCreator;
import com.allalix.yxrequest.companionUser.CompanionUserService;
import com.allalix.yxrequest.companionUser.entity.QrCodeValue;
import com.allalix.yxrequest.config.entity.SchoolConfig;
import com.allalix.yxrequest.enums.LoginType;
import com.allalix.yxrequest.external.entity.ExternalLoginEntity;
import com.allalix.yxrequest.studyRoom.entity.StudyRoomBean;
import com.allalix.yxrequest.userCenter.entity.UserSnapshot;
import com.allalix.yxrequest.users.entity.LoginInfo;

import io.reactivex.Flowable;

import java.util.Objects;

public class SplashPresenter implements SplashContract.Presenter {

    private SplashContract.View view;
    private SplashTask splashTask;
    private HomeConfigsTask homeConfigsTask;

    public SplashPresenter(SplashContract.View view) {

        this.view = view;
        splashTask = new SplashTask();
        homeConfigsTask = new HomeConfigsTask();
        ARouter.getInstance().inject(this);
    }

    private void loadUserSnapshot() {
        view.showProgress();
        // Every path ends in onProceed. A failed snapshot shows its message and proceeds, a
        // snapshot without a linked student proceeds at once, and one with a linked student
        // proceeds only after the school config request delivers its result.
        view.addDisposable(splashTask.getUserSnapshot()
                        .compose(YxSchedulers.ioToMain())
                        .flatMap(result -> {
                            if (result.isSuccess()) {
                                UserSnapshot snapshot = result.getData();
                                if (snapshot.getLinkedStudent() != null) {
                                    return new ConfigTask().getSchoolConfig().compose(YxSchedulers.ioToMain());
                                } else {
                                    view.onProceed();
                                    // Flowable.empty completes without an item, so the
                                    // subscriber's onResult does not run and onProceed is not
                                    // called a second time.
                                    return Flowable.empty();
                                }
                            } else {
                                // The login itself succeeded, so the start goes on as without a
                                // linked student.
                                result.showMessage(view.getContext());
                                view.onProceed();
                                return Flowable.empty();
                            }
                        })
                        .doFinally(() -> view.dismissProgress())
                        .subscribeWith(new YxSubscriber<YxHttpResult<SchoolConfig>>() {
                            @Override
                            public void onResult(YxHttpResult<SchoolConfig> result) {
                                // The config result is not inspected; reaching onResult is enough
                                // to continue.
                                view.onProceed();
                            }
                        })
        );
    }

    @Override
    public void start() {
        // Only app type 2 queries the study room. A non-empty room id reports onRoomBound, while
        // missing data or an empty id reports onRoomCheckDone; other types report onRoomCheckDone
        // at once, with no request.
        if (AppTypeUtil.getAppType(view.getContext()) == 2) {
            view.addDisposable(homeConfigsTask.getStudyRoom()
                    .compose(YxSchedulers.ioToMain())
                    .doFinally(() -> view.dismissProgress())
                    .subscribeWith(new YxSubscriber<YxHttpResult<StudyRoomBean>>() {
                        @Override
                        public void onResult(YxHttpResult<StudyRoomBean> studyRoomResult) {
                            if (studyRoomResult.haveData()) {
                                if (!TextUtils.isEmpty(Objects.requireNonNull(studyRoomResult.getData()).getRoomId())) {
                                    view.onRoomBound();
                                } else {
                                    view.onRoomCheckDone();
                                }
                            } else {
                                view.onRoomCheckDone();
                            }
                        }
                    }));
        } else {
            view.onRoomCheckDone();
        }
    }

    @Override
    public void loginExternal(String authId) {
        view.showProgress();
        // Progress is dismissed when this stream ends, and loadUserSnapshot shows it again for its
        // own request.
        view.addDisposable(splashTask.externalLogin(authId)
                .doFinally(view::dismissProgress)
                .subscribeWith(new YxSubscriber<YxHttpResult<ExternalLoginEntity>>() {
                    @Override
                    public void onResult(YxHttpResult<ExternalLoginEntity> result) {
                        // Code 0 is a full login. The ids and token go into a LoginInfo, an
                        // account row with the B_PORT login type is inserted, the DAO session is
                        // reset, and the login is saved and flagged, all before loadUserSnapshot
                        // runs.
                        if (result.getCode() == 0) {
                            LoginInfo loginInfo = new LoginInfo();
                            ExternalLoginEntity externalLoginEntity = result.getData();
                            loginInfo.setFdToken(externalLoginEntity.getFdToken());
                            loginInfo.setStudentId(externalLoginEntity.getStudentId());
                            loginInfo.setUserId(externalLoginEntity.getUserId());
                            loginInfo.setFdToken(externalLoginEntity.getFdToken());
                            //设置账号为B端登录状态
                            AccountDb accountDb = new AccountDb("", "", System.currentTimeMillis(),
                                    false, LoginType.B_PORT.getValue(), null,
                                    loginInfo.getUserId());
                            AccountDaoImpl.Companion.insert(accountDb);
                            HfsApp.resetDaoSession();
                            HfsCommonPref.saveLoginInfo(loginInfo);
                            HfsApp.setIsLogin(true);
                            loadUserSnapshot();
                        } else if (result.getCode() == 3001) {
                            ExternalLoginEntity externalLoginEntity = result.getData();
                            view.onSessionIdReceived(externalLoginEntity.getSeesionId());
                        } else {
                            view.navigateToLogin();
                        }
                    }
                }));
    }

    @Override
    public void checkQrCode(String qrToken) {
        // For app types other than 2 nothing happens and neither callback runs. A bind counts only
        // when the request succeeds and the data reports isBind; anything else calls onBindFailed.
        if (AppTypeUtil.getAppType(view.getContext()) == 2) {
            CompanionUserService service = ServiceCreator.create(CompanionUserService.class);
            view.addDisposable(service.checkBind(qrToken)
                    .compose(YxSchedulers.ioToMain())
                    .subscribeWith(new YxSubscriber<YxHttpResult<QrCodeValue>>() {
                        @Override
                        public void onResult(YxHttpResult<QrCodeValue> result) {
                            if (result.isSuccess() && result.getData().isBind()) {
                                view.onQrCodeBound(result.getData());
                            } else {
                                view.onBindFailed();
                            }
                        }
                    }));
        }
    }
}
