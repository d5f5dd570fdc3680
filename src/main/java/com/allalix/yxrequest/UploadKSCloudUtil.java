/*
 * Uploads a whole file to the image service as base64 content under the caller's key. The content
 * type comes from the caller or is guessed from the file's extension.
 */
package com.allalix.yxrequest;

import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.yxrequest.imageServ.ImageServService;
import com.allalix.yxrequest.imageServ.entity.UploadReq;

import io.reactivex.Flowable;

import java.io.File;
import java.nio.file.Files;

import org.reactivestreams.Publisher;

/**
 * Uploads files to the app's file storage under a key chosen by the caller.
 */
public class UploadKSCloudUtil {

    /**
     * Uploads file under key. contentType names the content ("image/jpeg"...); null takes it from
     * the file's extension. The result's code is 0 when the file is stored.
     */
    public static Publisher<YxHttpResult<Object>> upload(File file, String key, Object contentType) {
        // defer postpones reading the file until subscription, so the read happens on the
        // subscriber's thread. A read failure reaches the flow as onError instead of being thrown
        // here.
        return Flowable.defer(() -> {
            // The whole file is read into memory, then grows by about a third when encoded to
            // base64.
            byte[] bytes = Files.readAllBytes(file.toPath());
            UploadReq req = new UploadReq(key, Base64.encodeToString(bytes, Base64.NO_WRAP),
                    contentType != null ? contentType.toString() : typeOf(file));
            return ServiceCreator.create(ImageServService.class).upload(req);
        });
    }

    private static String typeOf(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // The extension is lowercased, so "photo.JPG" looks up "jpg", which maps to "image/jpeg".
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        // A name without a dot, or an extension the map does not know, is sent as
        // application/octet-stream.
        return type != null ? type : "application/octet-stream";
    }
}
