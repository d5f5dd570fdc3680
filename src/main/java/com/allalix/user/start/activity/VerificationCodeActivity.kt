/*
 * Collects an SMS verification code for the phone number given to start and logs the user in
 * through VCodePresenter. On creation it shows the number, starts the resend countdown and opens
 * the numeric keyboard after a short delay. Filling the separated code field sends a login with
 * the phone and code. Tapping resend asks the presenter for a new code, and its onVCodeSent
 * callback restarts the countdown. The single timer is reused across restarts and released in
 * onDestroy.
 */
package com.allalix.user.start.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.inputmethod.InputMethodManager

import com.alibaba.android.arouter.launcher.ARouter
import com.allalix.hfs.HfsApp
import com.allalix.hfs.action.ActionPointHelper
import com.allalix.hfs.base.BaseActivity
import com.allalix.hfs.utils.extensions.onClick
import com.allalix.user.CompanionUserTask
import com.allalix.user.R
import com.allalix.user.start.presenter.VCodeContract
import com.allalix.user.start.presenter.VCodePresenter
import com.allalix.user.view.verify.SeparatedEditText
import com.allalix.utils.TimeCount
import com.allalix.yxrequest.companionUser.request.VCodeReqData

import kotlinx.android.synthetic.main.activity_verification_code.*

class VerificationCodeActivity : BaseActivity(), VCodeContract.View {

    companion object {
        private const val PHONE_NUM_KEY = "key_phone_num"

        fun start(context: Context, phone: String) {
            val intent = Intent(context, VerificationCodeActivity::class.java)
            intent.putExtra(PHONE_NUM_KEY, phone)
            context.startActivity(intent)
        }
    }

    // Falls back to an empty string when the extra is missing, and that empty value is then used
    // for login and resend.
    private var phoneNum: String = ""
    // Created once, on first use in startRetryTimer, and set back to null in onDestroy.
    private var retryTimer: TimeCount? = null
    private var mActionPointHelper: ActionPointHelper? = null
    private var mPresenter: VCodeContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_verification_code)
        phoneNum = intent.getStringExtra(PHONE_NUM_KEY) ?: ""
        remainTv?.text = getString(R.string.hint_send_verify_code, phoneNum)

        mPresenter = VCodePresenter(this, CompanionUserTask())
        mActionPointHelper = ActionPointHelper(this)
        // The countdown starts as soon as the screen opens, not only after a resend.
        startRetryTimer()

        verifyCodeEt.setTextChangedListener(object : SeparatedEditText.TextChangedListener {

            override fun onTextCompleted(sequence: CharSequence?) {
                // If the sequence is null, toString() yields the text "null", and that is sent as
                // the code.
                mPresenter?.login(VCodeReqData(phoneNum, sequence.toString()))
            }

            override fun onTextChanged(sequence: CharSequence?) {
            }

        })

        // Logs the click event first; while the countdown runs, the tick handler makes this view
        // unclickable.
        retryGetCodeTv.onClick {
            mActionPointHelper?.onEvent("login", "login_number_click_retrieve")
            mPresenter?.sendVCode(phoneNum)
        }
        // The 500 ms delay lets the window settle before focus is taken and the keyboard is shown.
        verifyCodeEt.postDelayed({
            verifyCodeEt.apply {
                this.setFocusable(true)
                this.setFocusableInTouchMode(true)
                this.requestFocus()
                this.findFocus()
                this.setInputType(InputType.TYPE_CLASS_NUMBER)
                val imm = context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(this, 0)
            }
        }, 500)
    }

    private fun startRetryTimer() {
        if(retryTimer == null) {
            // 60000 ms in total, ticking every 500 ms; TimeCount fills %1$s in the label while
            // counting and shows the plain label when done.
            retryTimer = TimeCount(60000, 500, retryGetCodeTv,
                    "重新获取（%1\$ss）", "重新获取")
        }
        // Ticks grey out the resend text and lock it; finishing turns it orange and unlocks it.
        retryTimer?.setOnTimeListener(object : TimeCount.OnTimeListener {
            override fun onTimeTick() {
                retryGetCodeTv.isClickable = false
                retryGetCodeTv.setTextColor(Color.parseColor("#DFDFDF"))
            }

            override fun onTimeFinish() {
                retryGetCodeTv.isClickable = true
                retryGetCodeTv.setTextColor(Color.parseColor("#FF9400"))
            }
        })
        // Cancelling first makes a restart begin a fresh count instead of running over the old
        // one.
        retryTimer?.cancel()
        retryTimer?.start()
    }

    @SuppressLint("WrongConstant")
    override fun onLoginSuccess() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val v = currentFocus
        // Hides the keyboard of whatever view has focus; a null token is passed if nothing is
        // focused.
        imm.hideSoftInputFromWindow(v?.windowToken, 0)

        HfsApp.setIsLogin(true)
        val navigation = ARouter.getInstance().build("/app/mainActivity")
        // NEW_TASK with CLEAR_TASK empties the back stack, so back from the main screen cannot
        // return to login.
        navigation.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
        finish()
    }

    override fun onVCodeSent() {
        startRetryTimer()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so no further ticks reach this destroyed screen's views.
        retryTimer?.cancel()
        retryTimer = null
    }
}
