package com.allalix.hfs.feed;

import com.allalix.network.BaseUrl;
import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.yxrequest.ServiceCreator;
import com.allalix.yxrequest.config.entity.ModuleConfig;
import com.allalix.yxrequest.home.HomeConfigs;
import com.allalix.yxrequest.studyRoom.entity.StudyRoomBean;

import io.reactivex.Flowable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The home screen's configuration requests: the study room, the home settings of a module, and
 * the usage limits of the modules.
 */
public class HomeConfigsTask {
    @BaseUrl(baseUrl = "https://api.example/")
    interface HomeConfigsService {
        @GET("/xdbx/study-room/current")
        Flowable<YxHttpResult<StudyRoomBean>> getStudyRoom();

        @GET("/xdbx/home/configs")
        Flowable<YxHttpResult<HomeConfigs>> getHomeConfigs(@Query("module") String module);

        @GET("/xdbx/module/config")
        Flowable<YxHttpResult<ModuleConfig>> getModuleConfig();
    }

    private final HomeConfigsService service = ServiceCreator.create(HomeConfigsService.class);

    /** The study room the student is in now. */
    public Flowable<YxHttpResult<StudyRoomBean>> getStudyRoom() {
        return service.getStudyRoom();
    }

    /** The home settings of the module in use; asking also tells the server the module is in use. */
    public Flowable<YxHttpResult<HomeConfigs>> requestHomeConfigs(String module) {
        return service.getHomeConfigs(module);
    }

    public Flowable<YxHttpResult<ModuleConfig>> requestModuleConfig() {
        return service.getModuleConfig();
    }
}
