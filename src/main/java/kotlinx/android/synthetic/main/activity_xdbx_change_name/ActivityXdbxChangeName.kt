package kotlinx.android.synthetic.main.activity_xdbx_change_name

import android.app.Activity
import com.allalix.ui.YxEditText
import com.zenbelor.aicoach.R

// The views of layout activity_xdbx_change_name, as the Kotlin Android Extensions named them.
val Activity.et_change_nick_name: YxEditText get() = findViewById(R.id.et_change_nick_name)
