/*
 * Each property finds a view of layout activity_companion_learning_logins on any Activity, with
 * ids from com.allalix.user.R. Nothing is cached, so every read runs findViewById again.
 */
package kotlinx.android.synthetic.main.activity_companion_learning_logins

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.allalix.user.R
import com.allalix.yxdnaui.YxTitleBar1b

// The views of layout activity_companion_learning_logins, as the Kotlin Android Extensions named them.
val Activity.getSmsCodeBtn: TextView get() = findViewById(R.id.getSmsCodeBtn)
val Activity.et_login_account: EditText get() = findViewById(R.id.et_login_account)
val Activity.debugLayout: View get() = findViewById(R.id.debugLayout)
val Activity.cb_release: CheckBox get() = findViewById(R.id.cb_release)
val Activity.cb_prerelease: CheckBox get() = findViewById(R.id.cb_prerelease)
val Activity.btn_test_account: View get() = findViewById(R.id.btn_test_account)
val Activity.tv_version_info: TextView get() = findViewById(R.id.tv_version_info)
/**
 * findViewById's type argument is inferred from the declared type, so a view of another class
 * under this id throws ClassCastException on the read.
 */
val Activity.titleBar: YxTitleBar1b get() = findViewById(R.id.titleBar)
val Activity.iconClearIv: ImageView get() = findViewById(R.id.iconClearIv)
val Activity.agreementIv: ImageView get() = findViewById(R.id.agreementIv)
val Activity.agreementTv: TextView get() = findViewById(R.id.agreementTv)
