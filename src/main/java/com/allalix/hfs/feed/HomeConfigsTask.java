/*
 * Declares the home-screen endpoints as a Retrofit interface and exposes each one through a thin
 * method that returns the request unsubscribed. One service is built per task instance. Screens
 * compose scheduling, subscribe and read the YxHttpResult themselves. getHomeConfigs is the only
 * call that takes a parameter.
 */
package com.allalix.hfs.feed;

import com.allalix.network.BaseUrl;
import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.yxrequest.ServiceCreator;
import com.allalix.yxrequest.config.entity.ModuleConfig;
import com.allalix.yxrequest.english.entity.EnglishPlan;
import com.allalix.yxrequest.home.HomeConfigs;
import com.allalix.yxrequest.homepage.entity.FamousWord;
import com.allalix.yxrequest.homepage.entity.LearnTime;
import com.allalix.yxrequest.studyRoom.entity.StudyRoomBean;
import com.allalix.yxrequest.system.entity.ModuleFunctionData;
import com.allalix.yxrequest.workplan.entity.ScheduleBean;

import java.util.List;

import io.reactivex.Flowable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The home screen's configuration requests: the study room, the home settings of a module, and
 * the usage limits of the modules.
 */
public class HomeConfigsTask {
    /**
     * Each method is one GET whose reply body arrives as a Flowable of YxHttpResult; only
     * getHomeConfigs adds a query parameter.
     */
    @BaseUrl(baseUrl = "https://api.example/")
    interface HomeConfigsService {
        @GET("/xdbx/study-room/current")
        Flowable<YxHttpResult<StudyRoomBean>> getStudyRoom();

        /**
         * Retrofit appends the parameter: module "a" gives /xdbx/home/configs?module=a, and a null
         * module is left out of the query.
         */
        @GET("/xdbx/home/configs")
        Flowable<YxHttpResult<HomeConfigs>> getHomeConfigs(@Query("module") String module);

        @GET("/xdbx/module/config")
        Flowable<YxHttpResult<ModuleConfig>> getModuleConfig();

        @GET("/xdbx/study-room/list")
        Flowable<YxHttpResult<List<StudyRoomBean>>> getStudyRooms();

        @GET("/xdbx/homepage/learn-time")
        Flowable<YxHttpResult<LearnTime>> getLearnTime();

        @GET("/xdbx/homepage/famous-word")
        Flowable<YxHttpResult<FamousWord>> getFamousWord();

        @GET("/xdbx/english/plan")
        Flowable<YxHttpResult<EnglishPlan>> getEnglishPlan();

        @GET("/xdbx/workplan/today")
        Flowable<YxHttpResult<List<ScheduleBean>>> getWorkPlan();

        @GET("/xdbx/system/functions")
        Flowable<YxHttpResult<List<ModuleFunctionData>>> getHomeFunctions();
    }

    /**
     * Built once when the task is constructed and shared by all its methods; each method call
     * still returns a fresh request that runs when subscribed.
     */
    private final HomeConfigsService service = ServiceCreator.create(HomeConfigsService.class);

    /** The study room the student is in now. */
    public Flowable<YxHttpResult<StudyRoomBean>> getStudyRoom() {
        return service.getStudyRoom();
    }

    /** The rooms of the student's school and the ones the student collected. */
    public Flowable<YxHttpResult<List<StudyRoomBean>>> getStudyRooms() {
        // A list, unlike getStudyRoom's single room, with the same StudyRoomBean element type.
        return service.getStudyRooms();
    }

    /** The home screen's sections: study time, quote, English words, today's plan (null data: no plan), features. */
    public Flowable<YxHttpResult<LearnTime>> getLearnTime() {
        return service.getLearnTime();
    }

    public Flowable<YxHttpResult<FamousWord>> getFamousWord() {
        return service.getFamousWord();
    }

    public Flowable<YxHttpResult<EnglishPlan>> getEnglishPlan() {
        return service.getEnglishPlan();
    }

    public Flowable<YxHttpResult<List<ScheduleBean>>> getWorkPlan() {
        return service.getWorkPlan();
    }

    public Flowable<YxHttpResult<List<ModuleFunctionData>>> getHomeFunctions() {
        return service.getHomeFunctions();
    }

    /** The home settings of the module in use; asking also tells the server the module is in use. */
    public Flowable<YxHttpResult<HomeConfigs>> requestHomeConfigs(String module) {
        // module goes straight into the query, so null is sent as described at getHomeConfigs.
        return service.getHomeConfigs(module);
    }

    public Flowable<YxHttpResult<ModuleConfig>> requestModuleConfig() {
        return service.getModuleConfig();
    }
}
