/*
 * Lets the user choose a new avatar from a grid and save it to the server. onCreate shows the
 * cached avatar, builds a three-column grid and then asks the presenter for the avatar list.
 * showAvatars passes only the URLs to the adapter, which preselects the current avatar. A tap
 * previews the choice in the large image, and the save button maps the chosen URL back to its key
 * and sends it. A successful update triggers a user-info reload, and that reply shows a toast and
 * closes the screen.
 */
package com.allalix.user.mine.activity

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gyf.immersionbar.ImmersionBar
import com.allalix.hfs.base.BaseActivity
import com.allalix.hfs.preference.UserInfoSPCache
import com.allalix.hfs.utils.extensions.onClick
import com.allalix.user.CompanionUserTask
import com.allalix.user.R
import com.allalix.user.mine.presenter.XdMineContract
import com.allalix.user.mine.presenter.XdMinePresenter
import com.allalix.utils.GlideUtil
import com.allalix.yxrequest.companionUser.entity.AvatarsRespData
import com.allalix.yxrequest.companionUser.entity.LoginRespData
import com.allalix.yxrequest.companionUser.request.UserInfoReqData
import kotlinx.android.synthetic.main.activity_mine_avatar.*

@Route(path = "/user/activity/MineAvatarActivity")
class MineAvatarActivity : BaseActivity(), XdMineContract.View {
    companion object {
        const val AVATAR_TYPE = "avatar"
    }

    // Assigned in onCreate before the presenter exists, because showAvatars and the save button
    // both use it.
    private lateinit var avatarAdapter: AvatarAdapter
    private var presenter: XdMineContract.Presenter? = null
    // Kept because the adapter holds only URLs, and saving needs the key that belongs to the
    // chosen URL.
    private var avatarsData: AvatarsRespData? = null
    private var selectedAvatarKey: String? = null

    override fun setStatusBar() {
        super.setStatusBar()
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.c01)
                .statusBarDarkFont(true)
                .init()
    }

    override fun showUserInfo(user: LoginRespData) {
        // Reached only at the end of the save chain, after updateUserInfo succeeded and
        // getUserInfo returned, so the screen closes once the server holds the new avatar.
        showToast("保存成功")
        finish()
    }

    override fun onUpdateUserInfoSuccess() {
        // Refreshes the user from the server instead of closing at once; showUserInfo completes
        // the flow.
        presenter?.getUserInfo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_avatar)
        val avatar = UserInfoSPCache.getAvatar()
        // An empty cached value leaves the default image in place.
        if(avatar.isNotEmpty()){
            GlideUtil.loadImage(getContext(),avatar, ivUserAvatar)
        }
        btnSave.onClick {
            //为空的时候不执行
            if (avatarAdapter.getSelectedAvatarUrl().isNotEmpty()){
                // find returns the first entry with a matching URL, so duplicate URLs resolve to
                // the earlier key; with no match, or before the list has loaded, the key is null.
                selectedAvatarKey = avatarsData?.avatars?.find { it.url == avatarAdapter.getSelectedAvatarUrl() }?.key
                presenter?.updateUserInfo(UserInfoReqData(selectedAvatarKey))
            }
        }
        ivAvatarRecyclerView.run {
            // Three columns, with vertical scrolling of the grid itself turned off.
            layoutManager = object : GridLayoutManager(context, 3) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            avatarAdapter = AvatarAdapter().apply {
                setOnItemClickListener { _, _, position ->
                    selectIndex(position)
                    // Only a preview; nothing is stored until the save button is pressed.
                    GlideUtil.loadImage(
                            this@MineAvatarActivity.getContext(), getSelectedAvatarUrl(),
                            ivUserAvatar
                    )
                }
            }
            adapter = avatarAdapter
        }
        // Created after the adapter is set, since loadAvatars leads to showAvatars, which writes
        // into avatarAdapter.
        presenter = XdMinePresenter(this, CompanionUserTask())
        presenter?.loadAvatars()
    }


    override fun showAvatars(avatars: AvatarsRespData) {
        this.avatarsData = avatars
        // URLs go to the adapter in server order, so an index in the adapter matches the same
        // index in avatarsData.avatars.
        val list = avatars.avatars.map { e -> e.url }.toMutableList()
        avatarAdapter.setAvatars(list, UserInfoSPCache.getAvatar())
    }

    class AvatarAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_user_avatar) {
        private var selectedIndex: Int = -1
        private var hasSelection: Boolean = false
        fun selectIndex(index: Int) {
            selectedIndex = index
            hasSelection = true
            notifyDataSetChanged()
        }

        fun getSelectedAvatarUrl(): String {
            // Any out-of-range index yields an empty string, which the save button treats as
            // nothing chosen. For example, it stays -1 until the cached avatar is found in the
            // list or an item is tapped.
            return if (selectedIndex < 0 || selectedIndex >= data.size) "" else data[selectedIndex]
        }

        fun setAvatars(list: List<String>, curAvatar: String) {
            // If the current avatar is absent, selectedIndex keeps its previous value rather than
            // being reset.
            if (list.contains(curAvatar)) {
                selectedIndex = list.indexOf(curAvatar)
            }
            setNewData(list)
        }

        override fun convert(helper: BaseViewHolder, item: String) {
            // selectIndex calls notifyDataSetChanged, so every row is rebound and the old
            // highlight is cleared through the else branch.
            if (selectedIndex == helper.adapterPosition) {
                helper.setBackgroundRes(R.id.ivSelected, R.drawable.mine_icon_selected)
            } else {
                // Reset explicitly because recycled views may still carry the selected background.
                helper.setBackgroundColor(R.id.ivSelected, ContextCompat.getColor(mContext,R.color.transparent))
            }
            GlideUtil.loadGridImage(mContext, item, helper.getView(R.id.avatarImageView))
        }
    }
}
