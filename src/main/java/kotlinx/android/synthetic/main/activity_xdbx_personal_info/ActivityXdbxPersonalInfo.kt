/*
 * Finds the personal-info layout's views on any Activity. The rl_ rows and backIv come back as
 * plain View, enough for click listeners, while the iv_ and tv_ views are typed for setting the
 * avatar and text. Every read runs findViewById again.
 */
package kotlinx.android.synthetic.main.activity_xdbx_personal_info

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zenbelor.aicoach.R

// The views of layout activity_xdbx_personal_info, as the Kotlin Android Extensions named them.
val Activity.backIv: View get() = findViewById(R.id.backIv)
val Activity.rl_personal_avatar: View get() = findViewById(R.id.rl_personal_avatar)
val Activity.rl_personal_name: View get() = findViewById(R.id.rl_personal_name)
val Activity.rl_student_grade: View get() = findViewById(R.id.rl_student_grade)
val Activity.rl_student_region: View get() = findViewById(R.id.rl_student_region)
/**
 * rl_my_qrcode is the one row with no matching display view here.
 */
val Activity.rl_my_qrcode: View get() = findViewById(R.id.rl_my_qrcode)
val Activity.iv_personal_avatar: ImageView get() = findViewById(R.id.iv_personal_avatar)
val Activity.tv_personal_name: TextView get() = findViewById(R.id.tv_personal_name)
val Activity.tv_student_grade: TextView get() = findViewById(R.id.tv_student_grade)
val Activity.tv_student_region: TextView get() = findViewById(R.id.tv_student_region)
