/*
 * Shows the user's profile (avatar, nickname, grade and region) and opens a separate page for
 * editing each one. The presenter fetches user info when the page is created and again on every
 * resume. This reload is how changes made on the edit pages appear here once the user returns, and
 * onActivityResult plays no part in it. showUserInfo ignores its argument and redraws every row
 * from UserInfoSPCache. The rows open a web page for the avatar, ChangeNameActivity for the name,
 * settings activities for grade and region, and QrCodeActivity for the code.
 */
package com.zenbelor.aicoach.mine.activity

import android.content.Intent
import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.immersionbar.ImmersionBar
import com.zenbelor.aicoach.R
import com.zenbelor.aicoach.homepage.QrCodeActivity
import com.allalix.hfs.Constants
import com.allalix.hfs.base.BaseActivity
import com.allalix.hfs.h5.WebViewActivity
import com.allalix.hfs.preference.StudentInfoSPCache
import com.allalix.hfs.preference.UserInfoSPCache
import com.allalix.hfs.utils.extensions.onClick
import com.allalix.user.CompanionUserTask
import com.allalix.user.mine.activity.RGVSettingActivity
import com.allalix.user.mine.activity.RegionsSettingActivity
import com.allalix.user.mine.presenter.XdMineContract
import com.allalix.user.mine.presenter.XdMinePresenter
import com.allalix.utils.GlideUtil
import com.allalix.yxrequest.companionUser.entity.AvatarsRespData
import com.allalix.yxrequest.companionUser.entity.LoginRespData
import com.allalix.yxrequest.tikuApi.request.BaseBookProfileReq
import kotlinx.android.synthetic.main.activity_xdbx_personal_info.*

@Route(path = "/app/XdPersonalInfoActivity")
class XdPersonalInfoActivity : BaseActivity(), XdMineContract.View  {

    // Assigned after initViews; none of the click handlers use it.
    private var presenter: XdMineContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xdbx_personal_info)
        // initViews only attaches click listeners, so it can run before the presenter exists.
        initViews()
        presenter = XdMinePresenter(this, CompanionUserTask())
        presenter?.getUserInfo()
    }

    override fun onResume() {
        super.onResume()
        // Because onResume follows onCreate, the first launch asks for user info twice; later
        // resumes pick up edits made on the pages opened below.
        presenter?.getUserInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun initViews() {
        backIv.onClick {
            finish()
        }
        rl_personal_avatar.onClick {
            openAvatarPage()
        }
        rl_personal_name.onClick {
            openChangeName()
        }
        rl_student_grade.onClick {
            RGVSettingActivity.start(this, false)
        }
        rl_student_region.onClick {
            // The region passed to the settings page comes from StudentInfoSPCache's book profile,
            // while the row text comes from UserInfoSPCache.getRegion().
            val studentInfo: BaseBookProfileReq = StudentInfoSPCache.getBookProfile()
            RegionsSettingActivity.start(this, studentInfo.region, true)
        }
        rl_my_qrcode.onClick {
            val intent = Intent(this, QrCodeActivity::class.java)
            // Passes MODE_STUDENT under QrCodeActivity.EXTRA_MODE so the QR page opens in that
            // mode.
            intent.putExtra(QrCodeActivity.EXTRA_MODE, QrCodeActivity.MODE_STUDENT)
            startActivity(intent)
        }
    }

    private fun openChangeName() {
        val changeName = Intent(this, ChangeNameActivity::class.java)
        startActivity(changeName)
    }

    private fun openAvatarPage() {
        // Constants.getMobileHfs builds the full URL from this path, and the page opens with its
        // title bar hidden.
        val url = Constants.getMobileHfs("pages/mine/avatar")
        openWebPage(url, true)
    }

    // Whatever the caches hold at this moment is what appears on screen, regardless of userInfo.
    override fun showUserInfo(userInfo: LoginRespData) {
        refreshUserInfo()
    }

    override fun showAvatars(avatars: AvatarsRespData) {

    }

    override fun onUpdateUserInfoSuccess() {

    }

    // A null or empty cached avatar is loaded with the default drawable as placeholder, and a
    // non-empty one is loaded directly. Each text row shows fixed placeholder text when its cached
    // value is null or empty, so a nickname of "" shows that text instead of a blank.
    private fun refreshUserInfo() {
        GlideUtil.loadImageWithPlaceholder(this, UserInfoSPCache.getAvatar(),
                R.drawable.mine_img_avatar_defalt, findViewById(R.id.iv_personal_avatar))
        if (UserInfoSPCache.getAvatar().isNullOrEmpty()) {
            GlideUtil.loadImageWithPlaceholder(this, UserInfoSPCache.getAvatar(),
                    R.drawable.mine_img_avatar_defalt, iv_personal_avatar)
        } else {
            GlideUtil.loadImage(this, UserInfoSPCache.getAvatar(), iv_personal_avatar)
        }
        tv_personal_name.text = if (UserInfoSPCache.getNickname().isNullOrEmpty()) "未设置"else UserInfoSPCache.getNickname()
        tv_student_grade.text = if (UserInfoSPCache.getGradeName().isNullOrEmpty()) "未设置" else UserInfoSPCache.getGradeName()
        tv_student_region.text = if (UserInfoSPCache.getRegion().isNullOrEmpty()) "未设置" else UserInfoSPCache.getRegion()
    }

    // Passes the URL and title flag to WebViewActivity under the keys "url" and "IS_HIDE_TITLE".
    private fun openWebPage(url: String, isHideTitle: Boolean = true) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("IS_HIDE_TITLE", isHideTitle)
        startActivity(intent)
    }

    // Uses a light f5f5f5 status bar with dark icons, and content stays below it.
    override fun setStatusBar() {
        super.setStatusBar()
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_bar_status_f5f5f5)
                .statusBarDarkFont(true)
                .init()
    }
}
