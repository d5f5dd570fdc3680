/*
 * Fills one cell of the home feature grid per ModuleFunctionData. BaseQuickAdapter inflates
 * item_home_feature and calls convert for each item. convert sets the title, picks the icon
 * through ModuleEnum from the item's module, and installs a click listener.
 */
package com.zenbelor.aicoach.homepage

import android.content.Intent
import android.widget.ImageView
import com.allalix.hfs.Constants
import com.allalix.hfs.enum_.ModuleEnum
import com.allalix.hfs.h5.WebViewActivity
import com.allalix.yxrequest.system.entity.ModuleFunctionData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenbelor.aicoach.R

/**
 * The home screen's feature grid: each entry's icon and title; a tap opens its H5 page.
 */
class XdHomeFeatureAdapter : BaseQuickAdapter<ModuleFunctionData, BaseViewHolder>(R.layout.item_home_feature) {
    override fun convert(helper: BaseViewHolder, item: ModuleFunctionData) {
        helper.setText(R.id.tvFeatureTitle, item.title)
        helper.getView<ImageView>(R.id.ivFeatureIcon).setImageResource(ModuleEnum.findByModule(item.module).getIcon())
        helper.itemView.setOnClickListener {
            // An item with an empty url still gets a listener, but a tap on it starts nothing.
            if (item.url.isNotEmpty()) {
                mContext.startActivity(Intent(mContext, WebViewActivity::class.java)
                    .putExtra("url", Constants.getMobileHfs(item.url)).putExtra("IS_HIDE_TITLE", true))
            }
        }
    }
}
