/*
 * Shows a QR code that carries device details and a server auth token, polls until the code is
 * bound, then logs in and opens the main screen. onCreate reads the mode and calls initViews,
 * which gathers the device fields and creates the presenter; requestAuthInfo then asks for a
 * token, and onAuthTokenLoaded builds the code through generateQrData. In default mode a
 * one-second refreshRunnable on mainHandler counts ticks, polls every third tick and offers a
 * refresh after five minutes. onBound stops that timer and handleBindSuccess fetches the login
 * data, while hasBinding, authToken and qrBitmap are shared by these steps.
 */
package com.zenbelor.aicoach.homepage

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.sylerio.lnkscreen.SystemSettingsActivity
import com.zenbelor.aicoach.R
import com.allalix.hfs.HfsApp
import com.allalix.hfs.HfsCommonPref
import com.allalix.hfs.base.BaseActivity
import com.allalix.hfs.preference.UserInfoSPCache
import com.allalix.hfs.room.common.entities.AccountDb
import com.allalix.hfs.room.common.impl.AccountDaoImpl
import com.allalix.networkmodule.request.YxHttpResult
import com.allalix.networkmodule.rx.YxSubscriber
import com.allalix.user.CompanionUserTask
import com.allalix.user.start.presenter.QrCodeContract
import com.allalix.user.start.presenter.QrCodePresenter
import com.allalix.utils.CommonUtils
import com.allalix.utils.DeviceIdManager
import com.allalix.yxrequest.companionUser.entity.LoginRespData
import com.allalix.yxrequest.companionUser.entity.QrCodeValue
import com.allalix.yxrequest.enums.LoginType
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Calendar
import java.util.Date
import java.util.Hashtable

/**
 * Other screens open this activity by this route path and can pass EXTRA_MODE to choose between
 * login and student refresh.
 */
@Route(path = "/app/padQrCodeActivity")
class QrCodeActivity : BaseActivity(), QrCodeContract.View {

    private var closeButton: ImageView? = null

    private var debugLayout: View? = null
    /**
     * Internal rather than private so the two debug listeners can uncheck the opposite box.
     */
    internal var cbRelease: CheckBox? = null
    internal var cbPrerelease: CheckBox? = null
    private var tvVersionInfo: TextView? = null
    private var tvCurrentTime: TextView? = null
    private var tvCurrentDate: TextView? = null
    private var backgroundScrollView: View? = null
    /**
     * The clock and refresh runnables are both posted to this main-looper handler, so they run on
     * the UI thread and onDestroy can remove them here.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var qrBitmap: Bitmap? = null
    /**
     * Null until generateQrData runs in default mode; student mode never sets it.
     */
    private var qrCodeExpireTime: Date? = null
    /**
     * Set true in onBound and back to false in onLoginInfoFailed; while it is true refreshRunnable
     * stops posting itself.
     */
    private var hasBinding = false
    /**
     * Ticks since the current code was made, reset to 0 for each new code; every multiple of 3
     * triggers a poll.
     */
    private var elapsedSeconds = 0
    /**
     * 5 * 60 = 300 seconds.
     */
    private var qrCodeDurationSeconds = 5 * 60 // 5分钟有效期
    private var clockRunnable: Runnable? = null
    /**
     * Read from the intent in onCreate before initViews, which branches on it.
     */
    private var mode: Int = MODE_DEFAULT

    // 创建CompanionUserTask实例
    private var userTask = CompanionUserTask()

    // 设备信息
    private var deviceId: String = ""
    /**
     * These device fields stay empty until initViews fills them and are then copied into the QR
     * payload.
     */
    private var storageInfo: String = ""
    private var osVersion: String = ""
    private var appVersion: String = ""
    private var deviceName: String = ""

    // judgeFlag 写死
    private val judgeFlag = "com.aicoach.scan"

    // MVP相关
    private var presenter: QrCodeContract.Presenter? = null
    /**
     * Empty until onAuthTokenLoaded stores it; the payload and each poll use it.
     */
    private var authToken: String = ""

    private var qrCodeView: ImageView? = null
    private var bindingRefreshLayout: LinearLayout? = null

    // 刷新定时器Runnable - 每秒检查二维码是否过期，每3秒检查绑定状态
    private val refreshRunnable = object : Runnable {
        // Each tick reposts itself after 1000 ms while unbound, so ticks 3, 6, 9 and so on poll
        // the binding; after the 300-second expiry it keeps ticking and polling but also shows the
        // refresh view.
        override fun run() {
            if (!hasBinding) {
                //判断是否过期
                val now = Calendar.getInstance().time
                qrCodeExpireTime?.let {
                    elapsedSeconds++

                    // 每3秒请求一次验证绑定是否成功
                    if (elapsedSeconds % 3 == 0) {
                        pollBindStatus()
                    }

                    // Code still valid: only schedule the next tick.
                    if (it.after(now)) {
                        mainHandler.postDelayed(this, 1000L)
                    } else {
                        // Expired: the refresh view shows again on every tick until a click or a
                        // binding stops this timer.
                        showBindingRefresh()
                        mainHandler.postDelayed(this, 1000L)
                    }
                } ?: kotlin.run {
                    // With no expiry set the count resets, the refresh view shows and no further
                    // tick is posted.
                    elapsedSeconds = 0
                    bindingRefreshLayout?.visibility = View.VISIBLE
                }
            }

        }
    }

    /**
     * Does nothing until initViews has created the presenter.
     */
    private fun pollBindStatus() {
        presenter?.checkBindStatus(authToken)

    }

    // 生成二维码数据
    private fun generateQrData() {
        // Builds key=value pairs joined by &, for example
        // deviceId=...&judgeFlag=com.aicoach.scan&authToken=...&timestamp=<millis>; values are
        // appended without encoding.
        val qrData = buildString {
            append("deviceId=").append(deviceId).append("&")
                .append("judgeFlag=").append(judgeFlag).append("&")
                .append("authToken=").append(authToken).append("&")
                .append("storage=").append(storageInfo).append("&")
                .append("osVersion=").append(osVersion).append("&")
                .append("appVersion=").append(appVersion).append("&")
                .append("deviceName=").append(deviceName).append("&")
                .append("timestamp=").append(System.currentTimeMillis())
            // Student mode adds the cached student id as one more pair.
            if (mode == MODE_STUDENT) {
                val studentId = UserInfoSPCache.getStudentId()
                append("&studentId=").append(studentId)
            }
        }

        generateQrBitmap(qrData)
        // Student mode hides refresh and starts no timer, so its code neither expires nor polls
        // here.
        if (mode == MODE_STUDENT) {
            bindingRefreshLayout?.visibility = View.GONE
        } else {
            // Expiry is now plus 300 seconds, so a code made at 10:00:00 expires at 10:05:00.
            qrCodeExpireTime = Calendar.getInstance().apply {
                add(Calendar.SECOND, qrCodeDurationSeconds)

            }.time
            elapsedSeconds = 0
            // startRefreshTimer cancels any pending tick first, so one chain runs per code.
            startRefreshTimer() // 启动刷新定时器
        }
    }

    // 请求授权信息
    private fun requestAuthInfo() {

        // Success is handled in onAuthTokenLoaded and failure in onAuthTokenFailed.
        showProgress("正在获取授权信息...") // 获取授权信息

        presenter?.fetchAuthToken(deviceId)
    }

    /**
     * Every debug view starts hidden; the listeners keep the release and prerelease boxes from
     * both being checked.
     */
    private fun initDebugLayout() {
        debugLayout = findViewById(R.id.debugLayout)
        cbRelease = findViewById(R.id.cb_release)
        cbPrerelease = findViewById(R.id.cb_prerelease)
        tvVersionInfo = findViewById(R.id.tv_version_info)
        debugLayout?.visibility = View.GONE
        cbRelease?.visibility = View.GONE
        cbPrerelease?.visibility = View.GONE
        tvVersionInfo?.visibility = View.GONE
        // Each listener keeps the activity so it can reach the opposite checkbox.
        cbRelease?.setOnCheckedChangeListener(DebugReleaseCheckedChangeListener(this))
        cbPrerelease?.setOnCheckedChangeListener(DebugPrereleaseCheckedChangeListener(this))
    }

    private fun initViews() {
        qrCodeView = findViewById(R.id.ivQrCode)
        bindingRefreshLayout = findViewById(R.id.llBindingRefresh)
        closeButton = findViewById(R.id.ivClose)
        tvCurrentTime = findViewById(R.id.tvCurrentTime)
        tvCurrentDate = findViewById(R.id.tvCurrentDate)
        backgroundScrollView = findViewById(R.id.backgroundScrollView)

        // Finishing leads to onDestroy, which stops both timers and frees the bitmap.
        closeButton?.setOnClickListener {
            finish()
        }
        if (mode == MODE_STUDENT) {
            backgroundScrollView?.visibility = View.GONE
        } else {
            backgroundScrollView?.visibility = View.VISIBLE

        }

        // 初始化时间显示并启动时钟更新
        updateTime()
        // Posts the first clock update at once, then one every second.
        startClock()

        // 获取设备信息
        val deviceIdManager = DeviceIdManager(this)
        // The same device id is sent with the token request and embedded in the payload.
        deviceId = deviceIdManager.getDeviceId()
        storageInfo = CommonUtils.getStorageInfo()
        osVersion = deviceIdManager.getModelName()
        // The version name is used as the format string with no arguments.
        appVersion = String.format(HfsApp.getInstance().versionName)
        deviceName = deviceIdManager.getDeviceName()

        // 初始化Presenter
        presenter = QrCodePresenter(this, userTask)

        // 刷新按钮初始隐藏
        bindingRefreshLayout?.visibility = View.GONE
        // Only default mode wires the click; in student mode a failure can show the view, but
        // tapping it does nothing.
        if (mode == MODE_DEFAULT) {
            bindingRefreshLayout?.setOnClickListener {
                it.visibility = View.GONE
                // 1. 立即清除旧的二维码视图，给用户反馈
                qrCodeView?.setImageBitmap(null)
                // 2. 释放旧的Bitmap，避免内存泄漏
                qrBitmap?.recycle()
                qrBitmap = null
                // The expired code's timer stops until the new code starts it again.
                stopRefreshTimer()
                // A new token leads to generateQrData, which sets a fresh expiry and restarts the
                // timer.
                requestAuthInfo()
            }
        } else {
            bindingRefreshLayout?.visibility = View.GONE

        }

        // 初始化调试布局
        initDebugLayout()
    }

    // 显示刷新按钮的共用方法
    private fun showBindingRefresh() {
        // Posted to the UI thread so it is safe to call from a tick, a network callback or a
        // failure path.
        runOnUiThread {
            bindingRefreshLayout?.visibility = View.VISIBLE
        }
    }

    // 绑定成功处理，跳转主页
    private fun handleBindSuccess(qrCodeValue: QrCodeValue?) {
        // Only a successful result with non-null data logs in. Otherwise the binding is dropped and
        // the refresh view shows, so a new code is polled again.
        addDisposable(CompanionUserTask()
            .getLoginInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : YxSubscriber<YxHttpResult<LoginRespData>>() {
                @SuppressLint("WrongConstant")
                override fun onResult(result: YxHttpResult<LoginRespData>) {
                    // On success the login data is saved, a local account is inserted with the
                    // phone and id, the DAO session is reset and the logged-in flag is set before
                    // navigating.
                    if (result.isSuccess) {
                        result.data?.let {
                            HfsCommonPref.saveLoginRespData(result.data)
                            // 添加本地账号
                            val accountDb = AccountDb(it.phone, "", System.currentTimeMillis(), false, LoginType.HFS.value, null,it.id)
                            // The account row must exist before resetDaoSession and the switch to
                            // the main screen.
                            AccountDaoImpl.insert(accountDb)
                            HfsApp.resetDaoSession()
                            // NEW_TASK with CLEAR_TASK clears the existing task, including this
                            // activity, so back cannot return to the QR screen.
                            HfsApp.setIsLogin(true)
                            // 跳到首页
                            ARouter.getInstance().build("/app/padMainActivity")
                                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .navigation()
                        }
                    }
                    // Covers both a failed result and a successful one with null data.
                    if (!result.isSuccess || result.data == null) onLoginInfoFailed()
                }

                // Network or parse errors go to the same failure path after the base handling.
                override fun onError(t: Throwable) {
                    super.onError(t)
                    onLoginInfoFailed()
                }
            }))
    }

    /**
     * Binding is cleared, but onBound already stopped the timer, so polling resumes only after a
     * refresh click fetches a new token.
     */
    private fun onLoginInfoFailed() {
        hasBinding = false
        showToast("登录失败，请刷新二维码重试")
        showBindingRefresh()
    }

    // 启动刷新定时器
    private fun startRefreshTimer() {
        // Removing first keeps a second call from starting a parallel chain.
        stopRefreshTimer()
        // 启动定时器，每秒执行一次
        mainHandler.postDelayed(refreshRunnable, 1000L)
    }


    // 启动时钟更新
    private fun startClock() {
        // Reposts itself every second until stopClock removes it.
        clockRunnable = object : Runnable {
            override fun run() {
                updateTime()
                mainHandler.postDelayed(this, 1000L)
            }
        }
        mainHandler.post(clockRunnable!!)
    }

    private fun stopRefreshTimer() {
        mainHandler.removeCallbacks(refreshRunnable)
    }

    // 停止时钟更新
    private fun stopClock() {
        clockRunnable?.let {
            mainHandler.removeCallbacks(it)
        }
        // Clearing the field keeps a second call harmless.
        clockRunnable = null
    }

    // 更新时间显示
    private fun updateTime() {
        val now = Calendar.getInstance()

        // 时间显示（时:分格式）
        val hour = now.get(Calendar.HOUR_OF_DAY).toString().padStart(2, '0')
        // Zero padding makes 9:05 show as "09:05".
        val minute = now.get(Calendar.MINUTE).toString().padStart(2, '0')
        tvCurrentTime?.text = "$hour:$minute"

        // 日期显示（年月日｜星期 格式）
        val year = now.get(Calendar.YEAR)
        // Calendar.MONTH counts from 0, so January becomes 1.
        val month = now.get(Calendar.MONTH) + 1
        val day = now.get(Calendar.DAY_OF_MONTH)
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus 1 indexes this array that
        // starts with Sunday.
        val dayOfWeek = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")[now.get(Calendar.DAY_OF_WEEK) - 1]

        tvCurrentDate?.text = "${year}年${month}月${day}日｜$dayOfWeek"
    }

    // 将字符串转换为二维码Bitmap
    private fun generateQrBitmap(content: String) {
        try {
            val writer = QRCodeWriter()
            // UTF-8 allows non-ASCII values, and a margin of 1 keeps a narrow quiet zone.
            val hints = Hashtable<EncodeHintType, Any>().apply {
                put(EncodeHintType.CHARACTER_SET, "UTF-8")
                put(EncodeHintType.MARGIN, 1)
            }
            // 注意：内容过长可能导致生成失败，需控制字符串长度
            val bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, 500, 500, hints)

            // Size is read back from the matrix rather than assumed to be the requested 500 by
            // 500.
            val width = bitMatrix.width
            val height = bitMatrix.height
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    // Row-major layout: with width 500, the module at x=3, y=2 goes to index
                    // 2*500+3 = 1003.
                    pixels[y * width + x] = if (bitMatrix[x, y]) Color.BLACK else Color.WHITE
                }
            }
            qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            qrBitmap?.setPixels(pixels, 0, width, 0, 0, width, height)
            // Image updates happen on the UI thread; a shown code also hides the refresh view.
            runOnUiThread {
                qrCodeView?.setImageBitmap(qrBitmap)
                bindingRefreshLayout?.visibility = View.GONE
            }
        } catch (e: WriterException) {
            e.printStackTrace()
            Toast.makeText(this, "生成二维码失败", Toast.LENGTH_SHORT).show()
            showBindingRefresh()
        }
    }

    /**
     * Adds immersive settings to the base status bar: system windows fitted, navigation bar hidden
     * and status bar tinted.
     */
    override fun setStatusBar() {
        super.setStatusBar()
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
            .statusBarColor(R.color.color_mask)
            .init()
    }

    /**
     * The flag is set and pending ticks removed before login starts, so no more polls run during
     * it.
     */
    override fun onBound(qrCodeValue: QrCodeValue?) {
        hasBinding = true
        stopRefreshTimer() // 停止刷新定时器
        handleBindSuccess(qrCodeValue)
        showToast("绑定成功，即将跳转")
    }

    override fun onNotBound() {
        // 未绑定状态 - 空实现，不显示UI提示
        // 定时器会继续刷新，倒计时时定时器逻辑会调用showBindingRefresh()
    }

    /**
     * Stored before generateQrData because the payload and later polls read this field.
     */
    override fun onAuthTokenLoaded(authToken: String) {
        this.authToken = authToken
        // 授权信息获取成功，重新生成二维码
        generateQrData()
    }

    /**
     * The refresh view lets the user retry the token request.
     */
    override fun onAuthTokenFailed() {
        showToast("获取授权令牌失败，请重试")
        showBindingRefresh()
    }

    /**
     * mode must be read before initViews, and requestAuthInfo must follow it because the presenter
     * and deviceId are set there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_code)
        // Any exception while opening system settings is caught and ignored.
        findViewById<View>(R.id.tvSystemSetting).setOnClickListener { v: View ->
            try {
                val intent = Intent(this@QrCodeActivity,SystemSettingsActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); startActivity(intent)
            } catch (e: Exception) {
            }
        }
        mode = intent.getIntExtra(EXTRA_MODE, MODE_DEFAULT)
        initViews()

        // 初始时请求授权信息
        requestAuthInfo()
    }


    /**
     * Removing both runnables stops ticks from touching views after destruction; the bitmap is
     * then recycled and released.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopRefreshTimer()
        stopClock()
        qrBitmap?.recycle()
        qrBitmap = null
    }

    companion object {
        /**
         * Intent extra key read in onCreate; a missing value means MODE_DEFAULT.
         */
        const val EXTRA_MODE = "mode"

        const val MODE_DEFAULT = 0 //正常登录
        const val MODE_STUDENT = 1 //刷新学生信息
    }
}
