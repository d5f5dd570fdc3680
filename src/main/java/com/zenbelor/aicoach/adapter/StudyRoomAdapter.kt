/*
 * Binds each StudyRoomBean to an item_study_room row that shows only the room name.
 */
package com.zenbelor.aicoach.adapter

import com.allalix.yxrequest.studyRoom.entity.StudyRoomBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenbelor.aicoach.R

/**
 * The study rooms on the home screen, by name.
 */
class StudyRoomAdapter : BaseQuickAdapter<StudyRoomBean, BaseViewHolder>(R.layout.item_study_room) {
    /**
     * BaseQuickAdapter calls this for every row it binds.
     */
    override fun convert(helper: BaseViewHolder, item: StudyRoomBean) {
        helper.setText(R.id.tvRoomName, item.roomName)
    }
}
