/*
 * Returns the request without subscribing or choosing threads; the caller schedules it, subscribes
 * and keeps the disposable, and ServiceCreator.create runs on every call.
 */
package com.allalix.hfs.error;

import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.yxrequest.ServiceCreator;
import com.allalix.yxrequest.knowledgeBase.KnowledgeBaseService;
import com.allalix.yxrequest.knowledgeBase.entity.KnowledgePointVideoInfo;

import io.reactivex.Flowable;

/** The video of a knowledge point. */
public class KnowledgeVideoTask {
    public Flowable<YxHttpResult<KnowledgePointVideoInfo>> getVideoInfo(String videoId) {
        return ServiceCreator.create(KnowledgeBaseService.class).getVideoInfo(videoId);
    }
}
