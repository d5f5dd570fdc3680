/*
 * Finds the code-entry layout's views on any Activity; verifyCodeEt is cast to SeparatedEditText,
 * so another view class under that id fails on read.
 */
package kotlinx.android.synthetic.main.activity_verification_code

import android.app.Activity
import android.widget.TextView
import com.allalix.user.R
import com.allalix.user.view.verify.SeparatedEditText

// The views of layout activity_verification_code, as the Kotlin Android Extensions named them.
val Activity.remainTv: TextView get() = findViewById(R.id.remainTv)
val Activity.verifyCodeEt: SeparatedEditText get() = findViewById(R.id.verifyCodeEt)
val Activity.retryGetCodeTv: TextView get() = findViewById(R.id.retryGetCodeTv)
