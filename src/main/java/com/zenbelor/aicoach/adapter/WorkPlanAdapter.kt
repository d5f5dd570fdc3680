/*
 * Binds each ScheduleBean to an item_work_plan row showing its title and a start-end time.
 */
package com.zenbelor.aicoach.adapter

import com.allalix.yxrequest.workplan.entity.ScheduleBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenbelor.aicoach.R

/**
 * Today's open tasks on the home screen: title and time.
 */
class WorkPlanAdapter : BaseQuickAdapter<ScheduleBean, BaseViewHolder>(R.layout.item_work_plan) {
    override fun convert(helper: BaseViewHolder, item: ScheduleBean) {
        helper.setText(R.id.tvPlanTitle, item.title)
        // A missing time becomes empty, so a task with only a start of 08:00 shows as "08:00-".
        helper.setText(R.id.tvPlanTime, "${item.startTime ?: ""}-${item.endTime ?: ""}")
    }
}
