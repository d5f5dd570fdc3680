/*
 * Lets callers pick images from the device gallery with PictureSelector, turn the picked
 * LocalMedia into paths or Uris, and optionally upload them. openGalleryForResult builds a styled,
 * image-only picker using buildStyle and passes the picked list to a callback.
 * openGalleryAndUpload uses that callback to convert the picks with toUriList, which relies on
 * resolveMediaPath, and then uploads them one at a time. The keys of successful uploads are handed
 * to an H5 page opened in WebViewActivity. The object keeps no state between calls; each
 * openGalleryAndUpload call keeps its upload state in its own closure.
 */
package com.allalix.app_tools.error

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.content.ContextCompat

import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.language.LanguageConfig
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.style.BottomNavBarStyle
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.style.SelectMainStyle
import com.luck.picture.lib.style.TitleBarStyle
import com.allalix.app_tools.R
import com.allalix.app_tools.error.present.ImagePresenter
import com.allalix.hfs.Constants
import com.allalix.hfs.GlideEngine
import com.allalix.hfs.base.BaseView
import com.allalix.hfs.h5.WebViewActivity
import com.allalix.yxrequest.imageServ.entity.ImageParameter

import java.io.File

object PictureSelectorHelper {

    /** 将 LocalMedia 列表转为可上传的 Uri 列表 */
    @JvmStatic
    fun toUriList(mediaList: List<LocalMedia>): List<Uri> {
        val uriList = mutableListOf<Uri>()

        for (media in mediaList) {
            // The path chosen depends on the crop, compress and original flags; see
            // resolveMediaPath.
            var resultPath = resolveMediaPath(media)
            var resultUri: Uri? = null
            // Media that resolve to an empty path yield no Uri and are dropped, so the returned
            // list can be shorter than the input.
            if (resultPath.isNotEmpty()) {
                // A leading slash marks a filesystem path, so "/storage/a.jpg" becomes a file Uri;
                // anything else, such as a content scheme string, is parsed as it stands.
                if (resultPath.startsWith("/")) {
                    // 本地路径才用 File
                    resultUri = Uri.fromFile(File(resultPath));
                } else {
                    resultUri = Uri.parse(resultPath);
                }
            }
            resultUri?.let { uriList.add(it) }
        }
        return uriList
    }

    /**
     * 调用 PictureSelector 打开相册
     * @param activity 必须传 Activity，对应 Java 中的 this
     * @param maxCount 最大选择数量（默认9张，Java 中不传则为9）
     * @param onResult 选择结果回调，返回的是 List<LocalMedia>
     */
    @JvmStatic
    @JvmOverloads  // 关键：允许 Java 调用时省略带默认值的参数（maxCount）
    fun openGalleryForResult(
        activity: Activity,
        maxCount: Int = 9,  // 默认值，Java 中不传则为9
        title: String?,
        onResult: (List<LocalMedia>) -> Unit  // 回调返回 List<LocalMedia>
    ) {
        // 构建样式
        val mPictureSelectorStyle = buildStyle(activity, title)
        // The max count also sets the selection mode: a maxCount of 1 gives SINGLE and 9 gives
        // MULTIPLE. At least one image must be picked before confirming.
        PictureSelector.create(activity)
            .openGallery(SelectMimeType.ofImage())
            .setSelectorUIStyle(mPictureSelectorStyle)//相册主题
            .setImageEngine(GlideEngine.getInstance()) // 加载图片引擎
            .setMaxSelectNum(maxCount)
            .setMinSelectNum(1)  // 最小选择数
            .setSelectionMode(if (maxCount > 1) SelectModeConfig.MULTIPLE else SelectModeConfig.SINGLE)
            .isDisplayCamera(false)
            .isGif(true)
            .isWebp(true)
            .isBmp(true)
            .isMaxSelectEnabledMask(true)
            .isAutomaticTitleRecyclerTop(true) //连续点击标题栏RecyclerView是否回到顶部
            .isSelectZoomAnim(true)//图片列表点击 缩放效果
            .isOpenClickSound(false)//选择是否开启点击音效
            .isPreviewImage(true) //是否可预览图片
            .isPreviewVideo(false) //是否可预览视频
            .isPreviewAudio(false) //是否可预览音频
            .setLanguage(LanguageConfig.CHINESE)  // 语言：中文
            .setCompressEngine(ImageCompressEngine.getInstance()) // 图片压缩引擎
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                // The library hands back an ArrayList, which is passed on unchanged as a List.
                override fun onResult(result: ArrayList<LocalMedia>) {
                    onResult(result)  // 直接返回 List<LocalMedia>
                }
                // On cancel the caller's onResult callback is not invoked at all.
                override fun onCancel() {
                    // 取消时不做处理
                }
            })
    }

    /**
     * Assembles the title bar, bottom bar and main list styles from app colour and drawable
     * resources; the context is used only to resolve colours.
     */
    private fun buildStyle(context: Context, title: String?): PictureSelectorStyle {
        val mPictureSelectorStyle = PictureSelectorStyle()
        val mTitleBarStyle = TitleBarStyle()
        mTitleBarStyle.titleBackgroundColor =
            ContextCompat.getColor(context, R.color.ps_color_white) //标题栏背景色
        mTitleBarStyle.titleLeftBackResource = R.drawable.ps_ic_black_back //返回箭头图标
        mTitleBarStyle.titleDrawableRightResource = R.drawable.ps_ic_black_arrow //标题右侧向下箭头
        mTitleBarStyle.titleTextColor =
            ContextCompat.getColor(context, R.color.ps_color_black) //标题字体颜色
        mTitleBarStyle.titleCancelTextColor =
            ContextCompat.getColor(context, R.color.ps_color_53575e) //取消字体颜色
        mTitleBarStyle.setDisplayTitleBarLine(true) //是否显示标题栏下方分割线
        val mBottomNavBarStyle = BottomNavBarStyle()
        mBottomNavBarStyle.bottomNarBarBackgroundColor = ContextCompat.getColor(context, R.color.ps_color_white) //底部导航栏背景色
        mBottomNavBarStyle.bottomPreviewSelectTextColor =
            ContextCompat.getColor(context, R.color.ps_color_53575e) //底部导航栏已选择item字体颜色
        mBottomNavBarStyle.bottomPreviewNormalTextColor =
            ContextCompat.getColor(context, R.color.ps_color_9b) //底部导航栏未选择item字体颜色
        mBottomNavBarStyle.bottomPreviewSelectTextColor =
            ContextCompat.getColor(context, R.color.ps_color_53575e) //底部导航栏已选择item字体颜色
        mBottomNavBarStyle.setCompleteCountTips(false)
        mBottomNavBarStyle.bottomEditorTextColor =
            ContextCompat.getColor(context, R.color.ps_color_53575e) //底部导航栏编辑字体颜色
        mBottomNavBarStyle.bottomOriginalTextColor =
            ContextCompat.getColor(context, R.color.ps_color_53575e) //底部导航栏原图字体颜色
        mBottomNavBarStyle.bottomPreviewNormalText = "" //底部导航栏预览字体内容
        mBottomNavBarStyle.bottomPreviewSelectText = "" //底部导航栏已选择初始数字
        val mSelectMainStyle = SelectMainStyle()
        mSelectMainStyle.statusBarColor = ContextCompat.getColor(context, R.color.ps_color_white) //状态栏、导航栏背景色
        mSelectMainStyle.isDarkStatusBarBlack = true //是否暗色模式
        mSelectMainStyle.selectNormalTextColor =
            ContextCompat.getColor(context, R.color.ps_color_9b) //标题栏右侧字体颜色
        mSelectMainStyle.selectTextColor =
            ContextCompat.getColor(context, R.color.ps_color_53575e) //标题栏右侧已选择字体颜色

        mSelectMainStyle.selectBackground = R.drawable.ps_checkbox_selector //标题栏右侧已选择序号样式
        mSelectMainStyle.isSelectNumberStyle = true //是否显示序号样式
        mSelectMainStyle.isPreviewSelectNumberStyle = true //预览界面选择是否显示序号样式
        // The title, or an empty string when it is null, is used as both the selected-state text
        // and the default text of the right-hand title bar button.
        mSelectMainStyle.selectText = (title ?: "") + "" //标题栏右侧已选择初始数字
        mSelectMainStyle.selectNormalText = title ?: "" //标题栏右侧默认初始文字
        mSelectMainStyle.mainListBackgroundColor = ContextCompat.getColor(context, R.color.ps_color_white) //相册列表背景色
        // The sub-styles take effect only once they are attached to the container returned here.
        mPictureSelectorStyle.titleBarStyle = mTitleBarStyle
        mPictureSelectorStyle.bottomBarStyle = mBottomNavBarStyle
        mPictureSelectorStyle.selectMainStyle = mSelectMainStyle
        return mPictureSelectorStyle
    }

    /**
     * Picks the file path that matches the processing done on the image.
     */
    @JvmStatic
    fun resolveMediaPath(media: LocalMedia): String {
        // Order matters here. A cropped but uncompressed item gives cutPath, and any compressed
        // item gives compressPath. Otherwise it gives originalPath if the original was requested,
        // or availablePath, falling back to path when that is null.
        return if (media.isCut && !media.isCompressed) {
            // 裁剪过
            media.cutPath
        } else if (media.isCompressed || media.isCut && media.isCompressed) {
            // 压缩过,或者裁剪同时压缩过
            media.compressPath
        } else if (media.isOriginal) {
            // 原图
            media.originalPath
        } else {
            media.availablePath ?: media.path
        }
    }

    /**
     * 选择图片并上传
     * @param activity 必须传 Activity
     * @param maxCount 最大选择数量（默认9张，Java 中不传则为9）
     * @param title 标题栏右侧按钮文字
     */
    @JvmStatic
    fun openGalleryAndUpload(
        activity: Activity,
        maxCount: Int = 9,
        title: String?
    ) {
        // Progress, toasts and the presenter all need a BaseView, so this check runs before the
        // gallery opens.
        if (activity !is BaseView) {
            throw IllegalArgumentException("Activity must implement BaseView")
        }
        val baseView = activity
        // Everything below runs in the picker's result callback, and an empty pick returns
        // silently.
        openGalleryForResult(activity, maxCount, title) { mediaList ->
            if (mediaList.isEmpty()) return@openGalleryForResult

            val imageUris = toUriList(mediaList)
            // If every pick resolves to an empty path, the flow ends here with a toast and nothing
            // is uploaded.
            if (imageUris.isEmpty()) {
                baseView.showToast("")
                return@openGalleryForResult
            }

            baseView.showProgress("正在上传图片...", true)
            // The keys of successful uploads and the index of the next image are shared by every
            // step of the uploadNext chain.
            val uploadedKeys = arrayListOf<String>()
            var currentIndex = 0

            // Uploads images strictly one after another. Each completion callback advances the
            // index and calls uploadNext again, so an upload starts only after the previous one
            // has finished.
            fun uploadNext() {
                // Past the last image the chain ends: the progress dialog is dismissed and the
                // outcome is decided from the collected keys.
                if (currentIndex >= imageUris.size) {
                    baseView.dismissProgress()
                    if (uploadedKeys.isEmpty()) {
                        // 如果全部失败，就不打开 WebView 了
                        baseView.showToast("图片上传失败")
                    } else {
                        // Keys are comma-joined in upload order. For example, three images where
                        // the second fails give "k1,k3" as the paths query value.
                        val pathsStr = uploadedKeys.joinToString(",")
                        // 上传成功后跳转 WebView
                        val intent = Intent(activity, WebViewActivity::class.java)
                        intent.putExtra(
                            "url",
                            Constants.getH5Url("uni_modules/hfs-fe-uni-h5/questionPages/index/result?paths=$pathsStr")
                        )
                        // This extra asks the WebView screen to hide its title bar.
                        intent.putExtra("IS_HIDE_TITLE", true)
                        activity.startActivity(intent)
                    }
                    return
                }

                val uri = imageUris[currentIndex]
                // 构造上传参数
                val parameter = ImageParameter(uri, "Pics", ImageParameter.createKeyTemp())
                // The progress text shows the position, so the second of three images shows "2/3".
                baseView.showProgress("${currentIndex + 1}/${imageUris.size}", true)

                // A new ImagePresenter is created for each image. A return code of 0 counts as
                // success, and any other code just skips adding the key.
                ImagePresenter(baseView).uploadImage(parameter) { retnCode ->
                    if (retnCode == 0) {
                        uploadedKeys.add(parameter.getKey())
                    }
                    // The index advances whether or not the upload succeeded, so one failure does
                    // not stop the remaining uploads.
                    currentIndex++
                    uploadNext()
                }
            }
            // Starts the chain at index 0.
            uploadNext()
        }
    }

    /** 将 LocalMedia 列表转为路径列表 */
    @JvmStatic
    fun toPathList(mediaList: List<LocalMedia>): List<String> {
        // Uses the same path resolution as toUriList but keeps empty paths, so the output always
        // has the same size as the input.
        return mediaList.map { resolveMediaPath(it) }
    }
}
