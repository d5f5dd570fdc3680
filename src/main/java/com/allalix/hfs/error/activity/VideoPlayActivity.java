/*
 * Plays one video full screen, taking its address either straight from the launching intent or by
 * fetching it for a video id from one of two services, chosen by the "from" extra. onCreate reads
 * the extras, and both paths end in checkNetworkAndPlay, which plays at once on Wi-Fi, asks for
 * confirmation on other networks and offers a retry when offline. startPlayer sets up the Exo2
 * player and cache, closes the screen when playback ends, and for a CoursePackDetail extra with a
 * subject resumes at the position that onPause saved. The music volume read in onCreate is written
 * back in onDestroy after all videos are released.
 */
package com.allalix.hfs.error.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.allalix.hfs.HfsCommonPref;
import com.allalix.hfs.R;
import com.allalix.hfs.base.BaseActivity;
import com.allalix.hfs.credit.task.PostOperationTask;
import com.allalix.hfs.error.KnowledgeVideoTask;
import com.allalix.hfs.preference.UserInfoSPCache;
import com.allalix.networkmodule.request.YxHttpResult;
import com.allalix.networkmodule.rx.YxSchedulers;
import com.allalix.networkmodule.rx.YxSubscriber;
import com.allalix.utils.CommonUtils;
import com.allalix.utils.NetWorkStateUtils;
import com.allalix.utils.VolumeAndLightUtil;
import com.allalix.yxrequest.ServiceCreator;
import com.allalix.yxrequest.career.famous.FamousService1;
import com.allalix.yxrequest.career.famous.entity.CoursePackDetail;
import com.allalix.yxrequest.career.famous.entity.VideoUrl;
import com.allalix.yxrequest.knowledgeBase.entity.KnowledgePointVideoInfo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager;

public class VideoPlayActivity extends BaseActivity {
    SimpleControlVideo videoPlayer;
    /*按video id传值的类型*/
    public static final String TYPE_VIDEO_ID = "key_video_id";
    /*按video url传值的类型*/
    public static final String TYPE_VIDEO_URL = "key_video_url";
    /*录播视频的标记*/
    public static final String EXTRA_IS_LUBO = "key_is_lubo";
    private boolean started = false;
    /*video url*/
    public static final String EXTRA_VIDEO_URL = "video_url";
    /**
     * 传值类型
     */
    public static final String EXTRA_TYPE = "type";
    /**
     * 来源
     */
    public static final String EXTRA_FROM = "from";
    /**
     * 来源取值，按此值走另一套获取视频地址的接口
     */
    public static final String VALUE_DEZHI = "dezhi";
    /**
     * 视频id
     */
    public static final String EXTRA_VIDEO_ID = "video_id";
    /*video name*/
    public static final String EXTRA_TITLE_NAME = "title_name";

    /**
     * Carries a Serializable extra; only a CoursePackDetail with a non-empty subject changes
     * behaviour, by restoring a seek position in startPlayer and saving one in onPause.
     */
    public static final String EXTRA_DATA = "key_extra_data";
    /**
     * Also serves as the operation name sent through postOperationTask in onCreate.
     */
    private static final String TAG = VideoPlayActivity.class.getSimpleName();
    private LinearLayout netWorkTipLayout;
    private Button tipButton;
    private TextView netWorkTipText;
    /**
     * Filled from the intent or from a service response; each play path checks it for emptiness
     * and finishes the screen when it is empty.
     */
    private String videoUrl;
    private ConstraintLayout gestureLayout;
    private TextView gestureText;
    private RelativeLayout containerLayout;
    private Serializable extraData;
    private PostOperationTask postOperationTask = new PostOperationTask();

    /**
     * Read at the end of onCreate and written back to the music stream in onDestroy, so volume
     * changes made during playback do not outlast the screen.
     */
    private int originalVolume = 0;

    /**
     * Replaced by the intent extra in onCreate and may become null; the TextUtils checks in
     * loadVideoUrl accept null.
     */
    private String from = "";

    @Override
    protected void setStatusBar() {
        // Hides only the navigation bar; onCreate adds FLAG_FULLSCREEN for the status bar.
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();
    }

    /**
     * Needs setContentView to have run first; onCreate calls it before reading extras, so the
     * gesture overlay can appear while an address is still loading.
     */
    public void initViews() {
        containerLayout = findViewById(R.id.containerRl);
        videoPlayer = findViewById(R.id.video_player);
        netWorkTipLayout = findViewById(R.id.net_work_tip_ll);
        tipButton = findViewById(R.id.tip_btn);
        netWorkTipText = findViewById(R.id.net_work_tip_tv);
        gestureLayout = findViewById(R.id.gestureCl);
        gestureText = findViewById(R.id.gestureTv);
        showGestureGuide();
    }

    /**
     * Three outcomes: Wi-Fi hides the tip and plays, another connection shows a confirm button,
     * and no connection shows a retry button.
     */
    private void checkNetworkAndPlay() {
        //有网状态下
        if (NetWorkStateUtils.isNetworkAvailable(this)) {
            //wifi状态下
            if (NetWorkStateUtils.isWifi(this)) {
                netWorkTipLayout.setVisibility(View.GONE);
                startPlayer();
            } else {
                netWorkTipLayout.setVisibility(View.VISIBLE);
                netWorkTipText.setText(getString(R.string.un_wifi_state_tip));
                tipButton.setText("继续播放");
                // A view keeps one click listener, so this replaces whatever an earlier retry set.
                tipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        netWorkTipLayout.setVisibility(View.GONE);
                        startPlayer();
                    }
                });
            }
        }
        //没网状态下
        else {
            netWorkTipLayout.setVisibility(View.VISIBLE);
            netWorkTipText.setText(getString(R.string.no_net_work_tip));
            tipButton.setText("点击重试");
            // Each retry tap checks the network again; the tip stays up until a connection is
            // found, and a non-Wi-Fi result then changes the button to the confirm action.
            tipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkNetworkAndPlay();
                }
            });
        }
    }

    /**
     * Runs from initViews, before any address is known.
     */
    private void showGestureGuide() {
        // The overlay shows only while HfsCommonPref.isShowVideoGestureGuide() is true. Tapping it passes false to
        // HfsCommonPref.setShowVideoGestureGuide and then shows the guide image.
        if (HfsCommonPref.isShowVideoGestureGuide()) {
            gestureLayout.setVisibility(View.VISIBLE);
            gestureText.setOnClickListener(v -> {
                gestureLayout.setVisibility(View.GONE);
                HfsCommonPref.setShowVideoGestureGuide(false);
                // The guide image goes up only after the user dismisses the overlay, and it pauses
                // the player.
                showGuideImageAndPause();
            });
        } else {
            gestureLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Used after an address is fetched by id; an empty result shows a toast and finishes instead
     * of starting the network check.
     */
    private void checkUrlAndPlay() {
        //检查url合法性
        if (TextUtils.isEmpty(videoUrl)) {
            Toast.makeText(this, "找不到有效的视频地址", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            checkNetworkAndPlay();
        }
    }

    /**
     * Places a 134 by 33 dp image at the bottom right, 18 dp from the right edge and 40 dp from
     * the bottom.
     */
    private void showGuideImageAndPause() {
        final ImageView guideView = new ImageView(this);
        guideView.setImageResource(R.drawable.live_img_yindao);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = CommonUtils.dp2px(134);
        params.height = CommonUtils.dp2px(33);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(0, 0, CommonUtils.dp2px(18), CommonUtils.dp2px(40));
        containerLayout.addView(guideView, params);
        // The runnable captures this exact view, so after 2000 ms only that image is removed and
        // the rest of the container is left alone.
        containerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                containerLayout.removeView(guideView);
            }
        }, 2000);
        // Pauses in the same step, so playback stays paused after the image is removed.
        videoPlayer.onVideoPause();
    }

    /**
     * @param type      key_video_type
     * @param videoName 视频名字
     */
    public static Intent getStartIntent(Context context, String type, String typeValue, String videoName) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        if (TextUtils.equals(type, TYPE_VIDEO_URL)) {
            intent.putExtra(EXTRA_VIDEO_URL, TextUtils.isEmpty(typeValue) ? "" : typeValue);
        } else {
            intent.putExtra(EXTRA_VIDEO_ID, typeValue);
        }
        intent.putExtra(EXTRA_TITLE_NAME, videoName);
        return intent;
    }

    /**
     * @param videoId 视频ID
     */
    private void loadVideoUrl(String videoId) {
        // A missing id ends the screen before any progress dialog or request starts.
        if (TextUtils.isEmpty(videoId)) {
            Toast.makeText(this, "找不到有效的视频地址", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Both response handlers below dismiss this dialog before they decide whether to play.
        showProgress("正在获取视频地址...", true);
        // A null or different source falls through to KnowledgeVideoTask.
        if(!TextUtils.isEmpty(from)&& TextUtils.equals(from,VALUE_DEZHI)){
            // The request is registered through addDisposable, and its result is delivered on the
            // main thread by ioToMain.
            addDisposable(ServiceCreator.create(FamousService1.class)
                        .getSectionVideo(videoId,"media.provider.example",1,null)
                        .compose(YxSchedulers.ioToMain())
                        .subscribeWith(new YxSubscriber<YxHttpResult<VideoUrl>>() {
                            @Override
                            public void onResult(YxHttpResult<VideoUrl> result) {
                                dismissProgress();
                                // Success requires a success flag, non-null data and a non-empty
                                // src, so only a usable address reaches checkUrlAndPlay.
                                if (result.isSuccess() && result.getData() != null && !TextUtils.isEmpty(result.getData().getSrc())) {
                                    videoUrl = result.getData().getSrc();
                                    checkUrlAndPlay();
                                } else {
                                    Toast.makeText(VideoPlayActivity.this, "找不到有效的视频地址", Toast.LENGTH_SHORT).show();
                                    finish();
                                    return;
                                }
                            }
                        }));
        }else {
            // Here the address comes from getDataUrl, and an empty one is caught by
            // checkUrlAndPlay, which finishes the screen.
            addDisposable(new KnowledgeVideoTask()
                            .getVideoInfo(videoId)
                            .compose(YxSchedulers.ioToMain())
                            .subscribeWith(new YxSubscriber<YxHttpResult<KnowledgePointVideoInfo>>() {
                                @Override
                                public void onResult(YxHttpResult<KnowledgePointVideoInfo> knowledgePointVideoInfoYxHttpResult) {
                                    dismissProgress();
                                    if (knowledgePointVideoInfoYxHttpResult.isSuccess()) {
                                        KnowledgePointVideoInfo video = knowledgePointVideoInfoYxHttpResult.getData();
                                        videoUrl = video.getDataUrl();
                                        checkUrlAndPlay();
                                    } else {
                                        Toast.makeText(VideoPlayActivity.this, "找不到有效的视频地址", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }
                            }));
        }
    }

    /**
     * @param extra 只处理CoursePackDetail
     */
    public static void start(Context context, String type, String typeValue, String videoName,String from, Serializable extra) {
        // The extra is added only when non-null, while the source is always stored, even when it
        // is null.
        Intent intent = getStartIntent(context, type, typeValue, videoName);
        if (extra != null) {
            intent.putExtra(EXTRA_DATA, extra);
        }
        intent.putExtra(EXTRA_FROM,from);
        context.startActivity(intent);
    }

    /**
     * 把毫秒数格式化为时间文本
     */
    @SuppressLint("SimpleDateFormat")
    public String formatTime(long progress) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(progress);
        SimpleDateFormat sdf;
        // The hour pattern is used from 60 whole minutes. For example, 3,720,000 ms is 62 minutes
        // and uses "HH:mm:ss"; 3,540,000 ms is 59 minutes and uses "mm:ss". UTC keeps the zone
        // offset out of the duration.
        if (progress / 1000 / 60 >= 60) {
            sdf = new SimpleDateFormat("HH:mm:ss");
        } else {
            sdf = new SimpleDateFormat("mm:ss");

        }
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(time.getTime());
    }

    /**
     * 获取播放地址成功后
     */
    public void startPlayer() {
        if (TextUtils.isEmpty(videoUrl)) {
            Toast.makeText(this, "找不到有效的视频地址", Toast.LENGTH_SHORT).show();
            finish();
        }
        // These factories are set before setUp, so the player is created with the Exo2 manager and
        // the Exo cache.
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
        CacheFactory.setCacheManager(ExoPlayerCacheManager.class);
        // The title comes from the intent extra set by getStartIntent.
        videoPlayer.setUp(videoUrl, false, getIntent().getStringExtra(EXTRA_TITLE_NAME));
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        videoPlayer.setIsTouchWiget(true);
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Finishes as soon as the reported position reaches the duration, in addition to the
        // completion listener below.
        videoPlayer.setGSYVideoProgressListener(new GSYVideoProgressListener() {
            @Override
            public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
                if(currentPosition>=duration){
                    finish();

                }
            }


        });
        videoPlayer.setPlayCompleteListener(()->{
            finish();
        });

        // Applies the same subject check as onPause, so a seek time is read back only for the kind
        // of course that onPause saves.
        if (extraData != null && extraData instanceof CoursePackDetail
                && !TextUtils.isEmpty(((CoursePackDetail) extraData).getSubject())) {
            long startTime = UserInfoSPCache.getCourseSeekTime((CoursePackDetail) extraData);
            videoPlayer.setSeekOnStart(startTime);
        }
        // Starts playback last, after every listener and the seek position are in place.
        videoPlayer.startPlayLogic();
    }

    @Override
    public void onBackPressed() {
        // Drops the player's all-events callback before the default back handling closes the
        // activity.
        videoPlayer.setVideoAllCallBack(null);
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the status bar; setStatusBar handles the navigation bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_play_video_layout);
        initViews();
        Intent intent = getIntent();
        boolean  fromLubo = intent.getBooleanExtra(EXTRA_IS_LUBO, false);
        // The player gets this flag before setup, along with the full-screen state on the next
        // line.
        videoPlayer.setLubo(fromLubo);
        videoPlayer.setIfCurrentIsFullscreen(true);
        //拿到传递过来的数据
        String type = intent.getStringExtra(EXTRA_TYPE);
        from = intent.getStringExtra(EXTRA_FROM);
        extraData = intent.getSerializableExtra(EXTRA_DATA);
        // If the type matches neither constant, nothing is loaded or played, and the screen stays
        // on the network-tip and gesture views.
        if (TextUtils.equals(type, TYPE_VIDEO_URL)) {
            videoUrl = intent.getStringExtra(VideoPlayActivity.EXTRA_VIDEO_URL);
            if (!TextUtils.isEmpty(videoUrl)) {
                //url合法，开始播放
                checkNetworkAndPlay();
            } else {
                Toast.makeText(this, "找不到有效的视频地址", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (TextUtils.equals(type, TYPE_VIDEO_ID)) {
            //查询数据
            String videoId = getIntent().getStringExtra(EXTRA_VIDEO_ID);
            loadVideoUrl(videoId);
        }
        // Runs for every type, including after an early finish() call, since finish() does not
        // stop this method.
        postOperationTask.postOperation(TAG);
        originalVolume = VolumeAndLightUtil.getMusicVolume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every player first, then restores the music stream volume with no flags, so no
        // volume panel appears.
        GSYVideoManager.releaseAllVideos();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(
                AudioManager.STREAM_MUSIC, originalVolume, 0
        );


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses first, so the position read below no longer moves.
        videoPlayer.onVideoPause();
        if (extraData != null && extraData instanceof CoursePackDetail) {
            if (TextUtils.isEmpty(((CoursePackDetail) extraData).getSubject())) {
                return;
            }
            long position = videoPlayer.getGSYVideoManager().getCurrentPosition();
            long duration = videoPlayer.getGSYVideoManager().getDuration();
            // Skips position 0 and the end of the video, so a stream that never started or has
            // finished keeps its earlier saved time; for example, 30,000 of 600,000 ms is saved as
            // 30,000.
            if (position < duration && position != 0) {
                CoursePackDetail course = ((CoursePackDetail) extraData);
                course.setSeekTime(position);
                UserInfoSPCache.saveCourseSeekTime(course);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the player that onPause paused; it pairs with the save step, and startPlayer
        // applies the saved time only when the screen opens again.
        videoPlayer.onVideoResume();
    }

}
