// Stand-in for Account Kit's phone verification screen (the discontinued service no registry
// serves): when started it finishes at once with RESULT_OK and a login result carrying a freshly
// made authorization code.
package com.facebook.accountkit.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.facebook.accountkit.AccountKitLoginResult
import java.util.UUID

class AccountKitActivity : Activity() {

    enum class ResponseType { CODE }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val code = UUID.randomUUID().toString().replace("-", "")
        setResult(RESULT_OK, Intent().putExtra(AccountKitLoginResult.RESULT_KEY, AccountKitLoginResult(code, false)))
        finish()
    }

    companion object {
        const val ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitActivity.configuration"
    }
}
