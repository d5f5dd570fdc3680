/*
 * Adapts the PictureSelector ImageEngine interface to Glide, so the picker loads album covers,
 * grid thumbnails and previews through Glide. Every method first checks the context with
 * ActivityCompatHelper.assertValidRequest and returns without loading when that check fails. Each
 * load then builds a Glide request bound to that context. The constructor is private, so the
 * lazily created shared instance from getInstance is the only way to obtain the engine.
 */
package com.allalix.hfs

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.utils.ActivityCompatHelper

/**
 * @description: 图片展示加载工具. 支持PictureSelector图片选择库
 **/
class GlideEngine private constructor() : ImageEngine {
    /**
     * 加载相册目录
     */
    override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        // The bitmap is sized to 180x180 and sizeMultiplier(0.5f) halves that to about 90x90.
        // CenterCrop runs before RoundedCorners(8), so the 8 px corners are cut on the final
        // cropped square.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .sizeMultiplier(0.5f)
                .transform(CenterCrop(), RoundedCorners(8))
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView)
    }

    /**
     * 加载图片列表图片
     */
    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        // Grid cells use a fixed 200x200 centre crop with no multiplier, so they decode larger
        // than album covers.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .placeholder(R.drawable.ps_image_placeholder)
                .into(imageView)
    }

    /**
     * 加载图片
     */
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        // With no override, Glide sizes the decode to the ImageView's measured size.
        Glide.with(context)
                .load(url)
                .into(imageView)
    }

    /**
     * 按指定的最大宽高加载图片
     */
    override fun loadImage(context: Context, imageView: ImageView, url: String, maxWidth: Int, maxHeight: Int) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        // The override caps the decoded size at maxWidth by maxHeight.
        Glide.with(context)
                .load(url)
                .override(maxWidth, maxHeight)
                .into(imageView)
    }

    /**
     * 暂停加载
     */
    override fun pauseRequests(context: Context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        // Requests stay paused until resumeRequests is called with a context that resolves to the
        // same Glide request manager.
        Glide.with(context).pauseRequests()
    }

    /**
     * 恢复加载
     */
    override fun resumeRequests(context: Context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return
        }
        Glide.with(context).resumeRequests()
    }

    companion object {
        /**
         * Volatile makes the write inside the lock visible to threads doing the unlocked read in
         * getInstance.
         */
        @Volatile
        @JvmStatic
        private var instance: GlideEngine? = null

        @JvmStatic
        fun getInstance(): GlideEngine {
            if (instance == null) {
                synchronized(GlideEngine::class.java) {
                    // The second check stops two threads that both passed the first check from
                    // each creating an instance.
                    if (instance == null) {
                        instance = GlideEngine()
                    }
                }
            }
            return instance!!
        }
    }
}
