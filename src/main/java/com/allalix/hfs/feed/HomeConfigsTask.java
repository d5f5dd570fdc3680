package com.allalix.hfs.feed;

import com.allalix.network.BaseUrl;
import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.yxrequest.ServiceCreator;
import com.allalix.yxrequest.studyRoom.entity.StudyRoomBean;

import io.reactivex.Flowable;
import retrofit2.http.GET;

/**
 * The home screen's configuration requests.
 */
public class HomeConfigsTask {
    @BaseUrl(baseUrl = "https://api.example/")
    interface HomeConfigsService {
        @GET("/xdbx/study-room/current")
        Flowable<YxHttpResult<StudyRoomBean>> getStudyRoom();
    }

    private final HomeConfigsService service = ServiceCreator.create(HomeConfigsService.class);

    /** The study room the student is in now. */
    public Flowable<YxHttpResult<StudyRoomBean>> getStudyRoom() {
        return service.getStudyRoom();
    }
}
