/*
 * Drives a phone-number login screen that subclasses finish by implementing initData. Typing the
 * number enables the SMS button at 11 characters, and a click checks the agreement tick and the
 * number format before asking the presenter to send a code. The presenter answers through
 * onVCodeSent, which starts a 60-second countdown and opens the code-entry screen, or through
 * onLoginSuccess, which replaces the task with the main screen. Two links in the agreement text,
 * the tick icon, a confirmation dialog and the privacy dialog all share the agreementChecked flag,
 * and the persisted privacy-agreed preference decides which of them is shown.
 */
package com.allalix.user.start.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.launcher.ARouter
import com.allalix.hfs.Constants
import com.allalix.hfs.HfsApp
import com.allalix.hfs.HfsCommonPref
import com.allalix.hfs.action.ActionPointHelper
import com.allalix.hfs.base.BaseActivity
import com.allalix.hfs.h5.WebViewActivity
import com.allalix.hfs.utils.extensions.onClick
import com.allalix.hfs.view.PrivacyDialog
import com.allalix.user.CompanionUserTask
import com.allalix.user.R
import com.allalix.user.start.presenter.XdLoginContract
import com.allalix.user.start.presenter.XdLoginPresenter
import com.allalix.utils.CommonUtils
import com.allalix.utils.TimeCount
import com.allalix.yxdnaui.customDialog
import kotlinx.android.synthetic.main.activity_companion_learning_logins.*

abstract class BaseLoginActivity : BaseActivity(), XdLoginContract.View, PrivacyDialog.onClickAgreeListener {


    private lateinit var inputMethodManager: InputMethodManager
    // In-memory state of the agreement tick; it starts false on every creation and changes only
    // through toggleAgreement.
    private var agreementChecked: Boolean = false
    val statusCode = 0
    var oneLoginTextView: TextView? = null
    // Becomes true when a countdown finishes and is never reset here, so later button clicks log
    // the retrieve event instead of the captcha event.
    var isRetrieveMode = false
    private var smsCountTimer: TimeCount? = null
    var actionPointHelper: ActionPointHelper? = null


    // Flips rather than sets the flag. Callers rely on it being false beforehand whenever they
    // mean to tick it.
    private fun toggleAgreement() {
        agreementChecked = !agreementChecked
        updateAgreementIcon()
    }

    // Clickability, enabled state and background always change together, so the button never looks
    // active while it ignores taps.
    private fun setSmsButtonEnabled(enable: Boolean) {
        if (enable) {
            getSmsCodeBtn.isClickable = true
            getSmsCodeBtn.isEnabled = true
            getSmsCodeBtn.setBackgroundResource(R.drawable.bg_solid_ff8000_grad)
        } else {
            getSmsCodeBtn.isClickable = false
            getSmsCodeBtn.isEnabled = false
            getSmsCodeBtn.setBackgroundResource(R.drawable.bg_solid_e7e7e7_corner_17)
        }
    }

    // Null until onCreate assigns it, which is why every use goes through a safe call.
    var presenter: XdLoginContract.Presenter? = null

    // Sends the trimmed number. The presenter reports success back through onVCodeSent.
    private fun requestSmsCode() {  //获取验证码
        presenter?.sendVCode(et_login_account.text.toString().trim())
    }

    // The timer is built once and reused. Each call replaces the listener, and calling cancel
    // before start makes a repeated send restart the full 60 seconds.
    private fun startCountDown() {
        if (smsCountTimer == null) {
            smsCountTimer = TimeCount(60 * 1000, 500, getSmsCodeBtn, "重新获取（%1\$ss）", "获取短信验证码")
        }
        smsCountTimer?.setOnTimeListener(object : TimeCount.OnTimeListener {
            // Re-disables the button on every tick, so typing during the countdown cannot
            // re-enable it.
            override fun onTimeTick() {
                setSmsButtonEnabled(false)
            }

            override fun onTimeFinish() {
                setSmsButtonEnabled(true)
                isRetrieveMode = true
            }
        })
        smsCountTimer?.cancel()
        smsCountTimer?.start()

    }

    // CLEAR_TASK with NEW_TASK drops this login screen and everything beneath it, so Back from the
    // main screen does not return here.
    @SuppressLint("WrongConstant")
    override fun onLoginSuccess() {
        HfsApp.setIsLogin(true)
        ARouter.getInstance()
                .build("/app/mainActivity")
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                .navigation()
    }

    // Runs only after the presenter reports a sent code. It starts the countdown and then opens
    // the code-entry screen with the same trimmed number.
    override fun onVCodeSent() {
        startCountDown()
        showToast("发送成功")
        VerificationCodeActivity.start(getContext(), et_login_account.text.toString().trim())
    }

    override fun onRefuse() {}

    // Called by the privacy dialog opened from the tick icon. It ticks the agreement, since the
    // flag is false whenever that dialog is offered, and reruns the subclass setup.
    override fun onAgree() {
        toggleAgreement()
        initData()
    }

    // Views are wired before the presenter exists. The listeners read presenter only when they
    // fire, so the order is harmless.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_companion_learning_logins)
        initViews()
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        presenter = XdLoginPresenter(this, CompanionUserTask())
        actionPointHelper = ActionPointHelper(this)
        setupAgreementText()
        updateAgreementIcon()
        initData()
    }

    // Subclass hook, run once at the end of onCreate and again after the privacy dialog is
    // accepted.
    protected abstract fun initData()

    // The debug switches are hidden but still get listeners, so code that shows them would forward
    // changes to the presenter.
    private fun initViews() {
        debugLayout.visibility = View.GONE
        cb_release.visibility = View.GONE
        cb_prerelease.visibility = View.GONE
        btn_test_account.visibility = View.GONE
        tv_version_info.visibility = View.GONE
        cb_release.setOnCheckedChangeListener(OnlineSwitchListener(this))
        cb_prerelease.setOnCheckedChangeListener(OfflineSwitchListener(this))

        oneLoginTextView = findViewById(R.id.goToOneLoginTv)
        titleBar.getLeftIconView().visibility = View.GONE
        et_login_account.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // The length check uses the raw text, not the trimmed text. For example, "13800000000"
            // (11 characters) enables the button, while " 13800000000" (12 characters) disables
            // it.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                setSmsButtonEnabled(s.length == 11)
                if (TextUtils.isEmpty(et_login_account.text.toString().trim())) {
                    iconClearIv.visibility = View.GONE
                } else {
                    iconClearIv.visibility = View.VISIBLE
                }
            }
        })

        iconClearIv.onClick {
            et_login_account.setText("")
        }

        // Until the privacy preference has been saved, tapping the icon opens the privacy dialog
        // instead of toggling the tick.
        agreementIv.setOnClickListener {
            if (!HfsCommonPref.isPrivacyAgreed()) {
                showPrivacyDialog(this)
                return@setOnClickListener
            }
            toggleAgreement()
        }

        // Analytics are logged only after privacy consent. The order is then: if the agreement is
        // unticked, show the confirmation dialog; otherwise check the number format before
        // requesting a code.
        getSmsCodeBtn.setOnClickListener {
            if (HfsCommonPref.isPrivacyAgreed()) {
                if (isRetrieveMode) {
                    actionPointHelper?.onEvent("login", "login_number_click_retrieve")
                } else {
                    actionPointHelper?.onEvent("login", "login_number_click_captcha")
                }
            }
            if (!agreementChecked) {
                showAgreementDialog()
            } else {
                if (CommonUtils.isMobileNumber(et_login_account.text.toString().trim())) {
                    requestSmsCode()
                } else {
                    showToast("输入手机格式有误")
                }
            }
        }
    }

    // The combined string must contain exactly three 《…》 titles, because every span below is
    // placed by searching for those brackets.
    private fun setupAgreementText() {
        val agreementAll =
                getString(R.string.agreement_register) + getString(R.string.agreement_text) + "、" + getString(R.string.license_text) + "及" + getString(R.string.boy_license_text)

        // Worked example on "《A》、《B》及《C》": the first title spans 0 to 3, the second 4 to 7 and the
        // third 8 to 11. Each end is the index of 》 plus one, because span ends are exclusive.
        val indexStart1 = agreementAll.indexOf("《")
        val indexStart2 = agreementAll.indexOf("《", indexStart1 + 1)
        val indexStart3 = agreementAll.lastIndexOf("《")

        val indexEnd1 = agreementAll.indexOf("》") + 1
        val indexEnd2 = agreementAll.indexOf("》", indexEnd1 + 1) + 1
        val indexEnd3 = agreementAll.lastIndexOf("》") + 1

        val ssb = SpannableStringBuilder()
        ssb.append(agreementAll)
        // Each ClickableSpan opens the in-app web view with its own URL extra. Turning off the
        // underline leaves colour as the only visual cue.
        val licenseClickable = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@BaseLoginActivity, WebViewActivity::class.java)
                intent.putExtra("url", Constants.LICENSE_URL)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        val privacyClickable = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@BaseLoginActivity, WebViewActivity::class.java)
                intent.putExtra("url", Constants.PRIVACY_URL)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        val boyPrivacyClickable = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@BaseLoginActivity, WebViewActivity::class.java)
                intent.putExtra("url", Constants.BOY_PRIVACY_URL)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        val color = ContextCompat.getColor(this@BaseLoginActivity, R.color.app_main_color)
        val styleSpan1 = ForegroundColorSpan(color)
        val styleSpan2 = ForegroundColorSpan(color)
        val styleSpan3 = ForegroundColorSpan(color)
        // Each title gets its own colour span object. One span instance attached at three ranges
        // would keep only the last range.
        ssb.setSpan(styleSpan1, indexStart1, indexEnd1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(styleSpan2, indexStart2, indexEnd2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(styleSpan3, indexStart3, indexEnd3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Mapping by position: the first title opens the privacy page, the second the license page
        // and the third the boy privacy page.
        ssb.setSpan(privacyClickable, indexStart1, indexEnd1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(licenseClickable, indexStart2, indexEnd2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(boyPrivacyClickable, indexStart3, indexEnd3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpans.
        agreementTv.movementMethod = LinkMovementMethod.getInstance()
        agreementTv.highlightColor = ContextCompat.getColor(this@BaseLoginActivity, R.color.c29)
        agreementTv.text = ssb
    }

    // Uses the deprecated Resources.getDrawable, which takes no theme.
    private fun updateAgreementIcon() {
        if (agreementChecked) {
            agreementIv.setImageDrawable(resources.getDrawable(R.drawable.log_icon_default_yellow))
        } else {
            agreementIv.setImageDrawable(resources.getDrawable(R.drawable.log_icon_gray))
        }
    }

    // Shown only while the tick is off. Accepting it both ticks the agreement and sends the code,
    // so the user does not need to click again.
    private fun showAgreementDialog() {
        val view = View.inflate(this@BaseLoginActivity, R.layout.dialog_privacy_jiguang, null)
        customDialog(this@BaseLoginActivity) {
            setContentView(view)
            val contentTv = view.findViewById<TextView>(R.id.contentTv)
            val okBtn = view.findViewById<TextView>(R.id.okBtn)
            val titleTv = view.findViewById<TextView>(R.id.titleTv)
            val titleRightIv = view.findViewById<ImageView>(R.id.titleRightIv)
            // Builds the same three titles as setupAgreementText but with a fixed lead-in. The
            // bracket search below therefore finds the same three ranges.
            val agreementAll =
                    "我已阅读并接受" + getString(R.string.agreement_text) + "、" + getString(R.string.license_text) + "及" + getString(R.string.boy_license_text)

            val indexStart1 = agreementAll.indexOf("《")
            val indexStart2 = agreementAll.indexOf("《", indexStart1 + 1)
            val indexStart3 = agreementAll.lastIndexOf("《")

            val indexEnd1 = agreementAll.indexOf("》") + 1
            val indexEnd2 = agreementAll.indexOf("》", indexEnd1 + 1) + 1
            val indexEnd3 = agreementAll.lastIndexOf("》") + 1

            val ssb = SpannableStringBuilder()
            ssb.append(agreementAll)

            val privacyClick = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(this@BaseLoginActivity, WebViewActivity::class.java)
                    intent.putExtra("url", Constants.PRIVACY_URL)
                    this@BaseLoginActivity.startActivity(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }
            val licenseClick = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(this@BaseLoginActivity, WebViewActivity::class.java)
                    intent.putExtra("url", Constants.LICENSE_URL)
                    this@BaseLoginActivity.startActivity(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }
            val boyPrivacyClick = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(this@BaseLoginActivity, WebViewActivity::class.java)
                    intent.putExtra("url", Constants.BOY_PRIVACY_URL)
                    this@BaseLoginActivity.startActivity(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }
            val color = ContextCompat.getColor(context, R.color.app_main_color)
            val styleSpan1 = ForegroundColorSpan(color)
            val styleSpan2 = ForegroundColorSpan(color)
            val styleSpan3 = ForegroundColorSpan(color)
            ssb.setSpan(styleSpan1, indexStart1, indexEnd1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.setSpan(styleSpan2, indexStart2, indexEnd2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.setSpan(styleSpan3, indexStart3, indexEnd3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Same positional mapping as setupAgreementText: the first title gets the privacy link
            // and the second gets the license link.
            ssb.setSpan(privacyClick, indexStart1, indexEnd1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.setSpan(licenseClick, indexStart2, indexEnd2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.setSpan(boyPrivacyClick, indexStart3, indexEnd3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            contentTv.movementMethod = LinkMovementMethod.getInstance()
            contentTv.highlightColor = ContextCompat.getColor(context, R.color.c01)
            contentTv.text = ssb

            // The close icon only dismisses the dialog. The tick, the preference and the code
            // request are left untouched.
            titleRightIv.visibility = View.VISIBLE
            titleRightIv.onClick {
                dialog.dismiss()
            }

            titleTv.text = "请阅读并同意以下条款"
            // An invalid number keeps the dialog open and shows a toast. Nothing is ticked or
            // saved until the format check passes.
            okBtn.onClick {
                if (CommonUtils.isMobileNumber(et_login_account.text.toString().trim())) {
                    dialog.dismiss()
                    // Because the dialog appears only while agreementChecked is false, this toggle
                    // sets it to true.
                    toggleAgreement()
                    // Saving consent here also means later SMS clicks log analytics and later taps
                    // on the tick icon toggle directly.
                    HfsCommonPref.setPrivacyAgreed(true)
                    requestSmsCode()
                } else {
                    showToast("输入手机格式有误")
                }
            }
        }.show()

    }


    // Forwards the release switch to the presenter. It is a nested class holding the activity, and
    // the presenter is read when the switch fires, not when the listener is created.
    private class OnlineSwitchListener(private val activity: BaseLoginActivity)
        : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            activity.presenter?.setConfigOnline(isChecked)
        }
    }

    // Same forwarding as OnlineSwitchListener, but for the pre-release switch and
    // setConfigOffline.
    private class OfflineSwitchListener(private val activity: BaseLoginActivity)
        : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            activity.presenter?.setConfigOffline(isChecked)
        }
    }

    // Cancelling and clearing the timer stops the countdown callbacks from touching the button
    // after the activity is gone.
    override fun onDestroy() {
        super.onDestroy()
        smsCountTimer?.let {
            it.cancel()
            smsCountTimer = null
        }

    }


}
