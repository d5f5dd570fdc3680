/*
 * Lets the user change their nickname and save it through the presenter. onCreate creates an
 * XdMinePresenter over a CompanionUserTask and caches the stored nickname, and onResume writes
 * that name into the edit field. The save button rejects empty input before anything is sent.
 * After the update succeeds, the presenter reloads user info, and showUserInfo shows a toast, logs
 * an event and closes the page. The nickname field is shared by the click handler,
 * onUpdateUserInfoSuccess and onResume.
 */
package com.zenbelor.aicoach.mine.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Selection
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import com.gyf.immersionbar.ImmersionBar
import com.zenbelor.aicoach.R
import com.allalix.hfs.action.ActionPointHelper
import com.allalix.hfs.base.BaseActivity
import com.allalix.hfs.preference.UserInfoSPCache
import com.allalix.ui.YxEditText
import com.allalix.user.CompanionUserTask
import com.allalix.user.mine.presenter.XdMineContract
import com.allalix.user.mine.presenter.XdMinePresenter
import com.allalix.yxrequest.companionUser.entity.AvatarsRespData
import com.allalix.yxrequest.companionUser.entity.LoginRespData
import com.allalix.yxrequest.companionUser.request.UserInfoReqData
import kotlinx.android.synthetic.main.activity_xdbx_change_name.*

/**
 *
 * 设置姓名页面
 */
class ChangeNameActivity: BaseActivity(), XdMineContract.View {
    // Created in onCreate; every call goes through ?., so a null presenter skips the call instead
    // of throwing.
    private var presenter: XdMineContract.Presenter? = null
    // Holds the last saved nickname and is overwritten after each successful update; onResume
    // copies it into the edit field.
    private var nickname: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xdbx_change_name)
        presenter = XdMinePresenter(this, CompanionUserTask())
        // This read must happen here, because onResume runs after onCreate and fills the edit
        // field from this value.
        nickname = UserInfoSPCache.getNickname()
        val saveBtn = findViewById<View>(R.id.btn_changename_confirm)
        saveBtn.setOnClickListener { v ->
            val nicknameET = findViewById<YxEditText>(R.id.et_change_nick_name)
            // This local hides the field of the same name, so the comparison below uses
            // this@ChangeNameActivity to reach the field.
            val nickname = nicknameET.text.toString()
            // TextUtils.isEmpty only catches null or zero length, so input such as " " passes this
            // check and is saved.
            if (TextUtils.isEmpty(nickname)) {
                Toast.makeText(this, R.string.username_is_empty, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Compares against the field (cached at start, then the last saved name), not the
            // local input, so an unchanged name closes the page without sending a request.
            if (TextUtils.equals(nickname, this@ChangeNameActivity.nickname)) {
                finish()
                return@setOnClickListener
            }
            saveNickname(nickname)
        }
    }

    // Keeps content below the status bar, which uses colour c01 with dark icons.
    override fun setStatusBar() {
        super.setStatusBar()
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.c01)
                .statusBarDarkFont(true)
                .init()
    }

    // A successful update triggers a fresh user-info fetch; the page closes in showUserInfo only
    // after that reload arrives. Only now does the submitted name count as the saved one.
    override fun onUpdateUserInfoSuccess() {
        nickname = et_change_nick_name.text.toString()
        presenter?.getUserInfo()
        // Clears the progress that saveNickname opened, before the user-info reload comes back.
        dismissProgress()
    }

    override fun showAvatars(avatars: AvatarsRespData) {}
    // The argument is unused. Together with the event logged in saveNickname, each successful save
    // records two events.
    override fun showUserInfo(userInfo: LoginRespData) {
        showToast("保存成功")
        ActionPointHelper(this).onEvent("homepage_my", "my_submit_editarea")
        finish()
    }


    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        // Each resume resets the field to the saved nickname, so text typed but not saved before
        // leaving the page is replaced.
        et_change_nick_name.setText(nickname)

        et_change_nick_name
                .apply {
                    val s = text
                    // Moves the cursor after the last character; with an empty field it ends up at
                    // 0.
                    Selection.setSelection(s, s.length)
                }
    }


    // The request sets only the nickname. The progress shown here stays until
    // onUpdateUserInfoSuccess dismisses it.
    private fun saveNickname(nickname: String) {
        ActionPointHelper(this).onEvent("homepage_my", "my_submit_editname")

        showProgress("正在更新昵称...")
        presenter?.updateUserInfo(UserInfoReqData(
                nickname = nickname
        ))
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyDown(keyCode, event)
    }
}
