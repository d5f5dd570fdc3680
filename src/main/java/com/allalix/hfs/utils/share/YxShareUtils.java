package com.allalix.hfs.utils.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.allalix.hfs.utils.WXUtil;
import com.allalix.utils.ImageUtils;
import com.allalix.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Shares pictures, web pages and files to a WeChat chat (through the WeChat SDK) or to QQ (through
 * QQ's share screen). A missing app is told to the user ("请先安装微信" / "请先安装QQ").
 */
public class YxShareUtils {
    /** Targets as pages number them. */
    public static final int TARGET_QQ = 2;
    public static final int TARGET_WECHAT = 4;
    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** WeChat versions from this one read shared files through a content Uri only. */
    static final int WX_FILE_PROVIDER_API = 0x27000D00;
    private static final int THUMB_SIZE = 150;

    private final Activity activity;
    /** Where share() sends: the target picked on the panel. */
    private SHARE_MEDIA media = SHARE_MEDIA.WEIXIN;

    public YxShareUtils(Activity activity) {
        this.activity = activity;
    }

    /** What the user picked on the share panel. */
    public interface OnShareSelectListener {
        void onSelect(SHARE_MEDIA media);
    }

    /** Asks where to share (WeChat or QQ), then hands the choice on. */
    public void showSharePanel(OnShareSelectListener listener) {
        SHARE_MEDIA[] targets = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ};
        new android.app.AlertDialog.Builder(activity).setTitle("分享到")
                .setItems(new String[]{"微信", "QQ"}, (dialog, which) -> {
                    media = targets[which];
                    listener.onSelect(media);
                }).show();
    }

    /**
     * Shares to the target picked on the panel: a picture (a Bitmap, with no url) or the web page
     * url with its title, text and thumbnail (a drawable id).
     */
    public void share(String content, String title, Object image, String url) {
        int target = media == SHARE_MEDIA.QQ ? TARGET_QQ : TARGET_WECHAT;
        if (image instanceof Bitmap && TextUtils.isEmpty(url)) {
            if (appInstalled(target)) shareBitmap(target, title, content, (Bitmap) image);
        } else {
            shareWebPage(content, title, image instanceof Integer ? (Integer) image : com.allalix.hfs.R.drawable.ic_launcher, url, media);
        }
    }

    /**
     * Shares a picture: the base64 data if given, else the local file imagePath, else the picture
     * at imageUrl (loaded first). title and description go with it where the target shows them.
     */
    public void shareImage(int target, String title, String description, String imageUrl, String imagePath,
                           String imageBase64) {
        if (!appInstalled(target)) return;
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imageBase64)) {
            bitmap = ImageUtils.base64ToBitmap(imageBase64);
        } else if (!TextUtils.isEmpty(imagePath)) {
            bitmap = BitmapFactory.decodeFile(imagePath);
        } else if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(activity).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    shareBitmap(target, title, description, resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    ToastUtils.show(activity, "图片加载失败");
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
            return;
        }
        if (bitmap == null) {
            ToastUtils.show(activity, "图片加载失败");
            return;
        }
        shareBitmap(target, title, description, bitmap);
    }

    /** Shares the web page url with its title, description and the thumbnail drawable thumbRes. */
    public void shareWebPage(String description, String title, int thumbRes, String url, SHARE_MEDIA media) {
        if (media == SHARE_MEDIA.QQ) {
            if (!appInstalled(TARGET_QQ)) return;
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, title)
                    .putExtra(Intent.EXTRA_TEXT, join(title, description, url));
            startQQ(send);
            return;
        }
        IWXAPI api = WXUtil.api(activity);
        if (api == null) return;
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = description;
        Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), thumbRes);
        if (thumb != null) {
            message.thumbData = thumbBytes(thumb);
        }
        send(api, "webpage", message);
    }

    /** Shares the file at filePath to the target (TARGET_QQ or TARGET_WECHAT). */
    public void shareLocalFile(Activity activity, String filePath, int target) {
        File file = new File(filePath);
        if (!file.exists()) {
            ToastUtils.show(activity, "文件不存在");
            return;
        }
        shareFile(file, target == TARGET_QQ ? SHARE_MEDIA.QQ : SHARE_MEDIA.WEIXIN);
    }

    /** Shares file to a WeChat chat or to QQ. */
    public void shareFile(File file, SHARE_MEDIA media) {
        if (media == SHARE_MEDIA.QQ) {
            if (!appInstalled(TARGET_QQ)) return;
            Uri uri = ImageUtils.getUriForFile(activity, file);
            activity.grantUriPermission(QQ_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent send = new Intent(Intent.ACTION_SEND).setType("*/*")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startQQ(send);
            return;
        }
        IWXAPI api = WXUtil.api(activity);
        if (api == null) return;
        WXFileObject object = new WXFileObject();
        if (api.getWXAppSupportAPI() >= WX_FILE_PROVIDER_API) {
            Uri uri = ImageUtils.getUriForFile(activity, file);
            activity.grantUriPermission(WECHAT_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            object.filePath = uri.toString();
        } else {
            object.filePath = file.getAbsolutePath();
        }
        WXMediaMessage message = new WXMediaMessage(object);
        message.title = file.getName();
        send(api, "file", message);
    }

    private void shareBitmap(int target, String title, String description, Bitmap bitmap) {
        if (target == TARGET_QQ) {
            File file = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir()
                    : activity.getCacheDir(), "share_" + System.currentTimeMillis() + ".png");
            try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                ToastUtils.show(activity, "分享失败");
                return;
            }
            shareFile(file, SHARE_MEDIA.QQ);
            return;
        }
        IWXAPI api = WXUtil.api(activity);
        if (api == null) return;
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        message.title = title;
        message.description = description;
        message.thumbData = thumbBytes(bitmap);
        send(api, "img", message);
    }

    private boolean appInstalled(int target) {
        if (target == TARGET_QQ) {
            if (!Tencent.isSupportShareToQQ(activity)) {
                ToastUtils.show(activity, "请先安装QQ");
                return false;
            }
            return true;
        }
        return WXUtil.api(activity) != null;
    }

    private void send(IWXAPI api, String type, WXMediaMessage message) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = type + System.currentTimeMillis();
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        if (!api.sendReq(req)) {
            ToastUtils.show(activity, "分享失败");
        }
    }

    private void startQQ(Intent send) {
        send.setPackage(QQ_PACKAGE);
        try {
            activity.startActivity(send);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(activity, "请先安装QQ");
        }
    }

    /** A thumbnail within WeChat's 32KB limit. */
    private static byte[] thumbBytes(Bitmap bitmap) {
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        int quality = 90;
        byte[] bytes;
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            bytes = out.toByteArray();
            quality -= 20;
        } while (bytes.length > 32 * 1024 && quality > 0);
        return bytes;
    }

    private static String join(String... parts) {
        StringBuilder b = new StringBuilder();
        for (String p : parts) {
            if (TextUtils.isEmpty(p)) continue;
            if (b.length() > 0) b.append('\n');
            b.append(p);
        }
        return b.toString();
    }
}
