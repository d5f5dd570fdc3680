/*
 * Separates having no plan, a plan with no tasks, and a plan whose tasks are open or all done.
 */
package com.allalix.yxrequest.enums

/**
 * The states of today's study plan on the home screen.
 */
enum class HomePlanType {
    NO_PLAN,
    PLAN_TODAY_NO_TASK,
    PLAN_TODAY_HAS_TASK_NO_COMPLETE,
    PLAN_TODAY_HAS_TASK_COMPLETED
}
