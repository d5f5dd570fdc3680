/*
 * Extends the shared login screen with a version label and a test-account picker. The picker is
 * opened for a result, and the chosen account is copied into the account field.
 */
package com.zenbelor.aicoach.homepage

import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.allalix.hfs.HfsApp
import com.allalix.user.start.activity.BaseLoginActivity
import com.allalix.user.start.test.AccountFactory
import com.allalix.user.start.test.TestAccountActivity
import com.allalix.yxrequest.ConfigUtils
import kotlinx.android.synthetic.main.activity_companion_learning_logins.*

/**
 * The phone login screen: phone and SMS code; its debug area picks the environment and a test
 * account.
 */
@Route(path = "/app/companionLoginActivity")
class CompanionLoginActivity : BaseLoginActivity() {
    override fun initData() {
        // Shows the app's version name prefixed with V.
        tv_version_info.text = "V" + HfsApp.getInstance().versionName
        btn_test_account.setOnClickListener {
            // Passes whether the release environment is in use as EXTRA_IS_RELEASE.
            startActivityForResult(
                Intent(this, TestAccountActivity::class.java)
                    .putExtra(TestAccountActivity.EXTRA_IS_RELEASE, ConfigUtils.isUseRelease()),
                REQUEST_TEST_ACCOUNT
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Read before the request code is checked; as? yields null for a missing extra or one of
        // another type.
        val account = data?.getSerializableExtra(TestAccountActivity.EXTRA_CUR_ACCOUNT) as? AccountFactory.Account
        // Only an OK result from the picker that carries an account fills the field; a cancel
        // leaves the field as typed.
        if (requestCode == REQUEST_TEST_ACCOUNT && resultCode == RESULT_OK && account != null) {
            et_login_account.setText(account.account)
        }
    }

    companion object {
        /**
         * Request code that marks results coming back from the test-account picker.
         */
        private const val REQUEST_TEST_ACCOUNT = 1
    }
}
