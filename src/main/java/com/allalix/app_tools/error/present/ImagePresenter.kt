/*
 * Turns a picked image into an upload. A Flowable reads the image URI into a local file through
 * GlideUtil, flatMap uploads that file under the parameter's key, and the answer's code reaches
 * the callback on the main thread. When no file can be read, the stream ends without an item, and
 * defaultIfEmpty supplies the -1 result.
 */
package com.allalix.app_tools.error.present

import com.allalix.hfs.base.BaseView
import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.networkmodule.rx.YxSchedulers
import com.allalix.networkmodule.rx.YxSubscriber
import com.allalix.utils.GlideUtil
import com.allalix.yxrequest.UploadKSCloudUtil
import com.allalix.yxrequest.imageServ.entity.ImageParameter
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import java.io.File

/**
 * Uploads a picked image under its key; the callback gets the answer's code (-1 when the image
 * could not be read or the request failed).
 */
class ImagePresenter(private val view: BaseView) {
    fun uploadImage(parameter: ImageParameter, callback: (Int) -> Unit) {
        val read = Flowable.create<File>({ emitter ->
            val file = GlideUtil.downloadFileSync(view.context, parameter.uri, Int.MIN_VALUE, Int.MIN_VALUE)
            // A null or missing file emits nothing, but onComplete still runs so the chain reaches
            // defaultIfEmpty instead of waiting forever.
            if (file != null && file.exists()) emitter.onNext(file)
            emitter.onComplete()
        }, BackpressureStrategy.BUFFER)
        // The subscription goes to the view's addDisposable, and ioToMain moves the file read and
        // the upload off the main thread.
        view.addDisposable(read.flatMap { Flowable.fromPublisher(UploadKSCloudUtil.upload(it, parameter.key, null)) }
            .defaultIfEmpty(YxHttpResult<Any>().apply { code = -1 })
            .compose(YxSchedulers.ioToMain())
            .subscribeWith(object : YxSubscriber<YxHttpResult<Any>>() {
                override fun onResult(result: YxHttpResult<Any>) = callback(result.code)
                override fun onError(t: Throwable) = callback(-1)
            }))
    }
}
