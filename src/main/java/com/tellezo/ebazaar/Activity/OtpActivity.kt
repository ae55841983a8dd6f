/*
 * Starts Account Kit phone verification as soon as the screen is created and reports the outcome
 * only by printing it to standard output. phoneLogin launches AccountKitActivity for a result
 * under APP_REQUEST_CODE. onActivityResult matches that code before reading the login result, and
 * the screen does not navigate anywhere afterwards.
 */
package com.tellezo.ebazaar.Activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.facebook.accountkit.AccountKitLoginResult
import com.facebook.accountkit.ui.AccountKitActivity
import com.facebook.accountkit.ui.AccountKitConfiguration
import com.facebook.accountkit.ui.LoginType
import com.tellezo.ebazaar.R

class OtpActivity : AppCompatActivity() {
    /**
     * Tags the launch so onActivityResult can tell this result apart from others; both the launch
     * and the check read this field.
     */
    var APP_REQUEST_CODE = 99

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)

        phoneLogin()


    }

    fun phoneLogin(){

        val intent = Intent(this, AccountKitActivity::class.java)
        val configurationBuilder = AccountKitConfiguration.AccountKitConfigurationBuilder(
            LoginType.PHONE,
            AccountKitActivity.ResponseType.CODE
        )
        intent.putExtra(
            AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
            configurationBuilder.build()
        )
        startActivityForResult(
            intent,
            APP_REQUEST_CODE
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == APP_REQUEST_CODE) { // confirm that this response matches your request

        // Reads the login result extra. The returned Intent must not be null here, or the !!
        // throws.
        val loginResult = data!!.getParcelableExtra<AccountKitLoginResult>(AccountKitLoginResult.RESULT_KEY)

            // The outcomes are checked in order: error first, then cancellation, then success with
            // either an access token or an authorization code.
            if (loginResult.error != null) {
                val msg = "Marek ${loginResult.error?.errorType?.message}"
                println(msg)
            } else if (loginResult.wasCancelled()) {
                println("Marek Login Cancelled")

            } else {
                if (loginResult.accessToken != null) {
                    val msg = "Success:" + loginResult.accessToken?.getAccountId()
                    println(msg)

                } else {

                    // Prints only the first 10 characters of the authorization code, followed by
                    // three dots.
                    val msg = "Marek ${String.format(
                        "Success:%s...",
                        loginResult.authorizationCode?.substring(0, 10)
                    )}"
                    println(msg)
                }
            }

            // Printed for every result with the matching request code, after whichever branch ran.
            println("Marek OkKKKK    ")

        }
    }

}
