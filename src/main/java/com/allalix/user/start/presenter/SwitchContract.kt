/*
 * Declares the child-switch contract: the presenter loads user info and switches the child, and
 * the view hears onSwitchSuccess.
 */
package com.allalix.user.start.presenter

import com.allalix.hfs.base.BaseView
import com.allalix.yxrequest.companionUser.entity.ChildrenInfo

interface SwitchContract {
    interface View: BaseView{

        fun onSwitchSuccess()
    }

    interface Presenter{

        fun getUserInfo()

        fun switchChild(childrenInfo: ChildrenInfo)
    }
}
