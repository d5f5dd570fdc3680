/*
 * Grade picker screen: onCreate lists grade_names as rows, a tap runs pick, and the presenter
 * callbacks chain save, then reload, then finish with the result. A failed save shows the server's
 * message through the presenter and leaves the screen open for another tap.
 */
package com.allalix.user.mine.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.allalix.hfs.base.BaseActivity
import com.allalix.hfs.base.GradeSelectHelper
import com.allalix.hfs.preference.UserInfoSPCache
import com.allalix.user.CompanionUserTask
import com.allalix.user.R
import com.allalix.user.mine.presenter.XdMineContract
import com.allalix.user.mine.presenter.XdMinePresenter
import com.allalix.yxrequest.companionUser.entity.AvatarsRespData
import com.allalix.yxrequest.companionUser.entity.LoginRespData
import com.allalix.yxrequest.companionUser.request.UserInfoReqData

/**
 * The grade picker: a tap on a grade saves it to the profile (POST /xdbx/user/info), reloads the
 * user info and returns RESULT_OK with the grade under "grade".
 */
@Route(path = "/user/activity/RGVSettingActivity")
class RGVSettingActivity : BaseActivity(), XdMineContract.View {
    companion object {
        const val EXTRA_IS_MODIFY_PROFILE = "is_modify_profile"

        @JvmStatic
        fun start(activity: BaseActivity, isModify: Boolean) {
            val intent = Intent(activity, RGVSettingActivity::class.java)
            intent.putExtra(EXTRA_IS_MODIFY_PROFILE, isModify)
            // REQUEST_GRADE lets the caller's onActivityResult tell this result from others.
            activity.startActivityForResult(intent, GradeSelectHelper.REQUEST_GRADE)
        }
    }

    private lateinit var presenter: XdMineContract.Presenter
    private var grade: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rgv_setting)
        // The XdMineContract.View methods below receive this presenter's answers.
        presenter = XdMinePresenter(this, CompanionUserTask())
        // The grade handed in (GradeSelectHelper) is marked, else the profile's.
        val current = intent.getStringExtra("grade").takeUnless { it.isNullOrEmpty() } ?: UserInfoSPCache.getGradeName()
        findViewById<TextView>(R.id.backIv).setOnClickListener { finish() }
        val list = findViewById<LinearLayout>(R.id.llGrades)
        for (name in resources.getStringArray(R.array.grade_names)) {
            val row = TextView(this)
            row.text = name
            row.setPadding(48, 32, 48, 32)
            // Rows are compared by exact text, so a handed-in or cached grade not in grade_names
            // marks no row.
            row.setTextColor(if (name == current) ContextCompat.getColor(this, R.color.theme_color) else Color.parseColor("#333333"))
            row.setOnClickListener { pick(name) }
            list.addView(row)
        }
    }

    private fun pick(name: String) {
        // Kept for the result, since the save callback carries no grade.
        grade = name
        // The presenter dismisses this in doFinally of every request, so the reload after a save
        // runs with no progress shown.
        showProgress("正在保存...")
        presenter.updateUserInfo(UserInfoReqData(grade = name))
    }

    override fun onUpdateUserInfoSuccess() {
        // The saved grade is followed by a reload of the user info; only its arrival ends the
        // screen.
        presenter.getUserInfo()
    }

    override fun showUserInfo(userInfo: LoginRespData) {
        // For a tap on a row reading "X", the caller receives "X" under "grade".
        setResult(RESULT_OK, Intent().putExtra("grade", grade))
        finish()
    }

    override fun showAvatars(avatars: AvatarsRespData) {
    }
}
