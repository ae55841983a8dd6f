/*
 * Runs a three-step password reset: the user enters a phone number, then a one-time code, then a
 * new password, and each step sends one asynchronous Retrofit request. Every button handler checks
 * its input, shows the shared progress bar and calls a send method. That method's callback hides
 * the bar and, only on a reply status of 200, hides the current step's views and reveals the next
 * step's, so the steps can only run in order. The phone number saved in the first step is sent
 * again with the code and with the new password.
 */
package com.tellezo.ebazaar.Activity

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.tellezo.ebazaar.APIInterface
import com.tellezo.ebazaar.R
import com.tellezo.ebazaar.Singleton
import com.tellezo.schoolproject.network.APIClient

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPasswordActivity : AppCompatActivity() {

    /**
     * Set when the first button is pressed and read later by sendOtp and sendPassword, which send
     * it along with their own value.
     */
    var phone: String = ""
    var otp: String = ""
    var password: String = ""
    /**
     * Only compared with password in the third click handler; it is never sent to the server.
     */
    var confirm_password: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        // Step one: an empty field shows an alert and sends nothing, so the progress bar stays
        // hidden.
        findViewById<MaterialButton>(R.id.button_phone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                phone = findViewById<TextInputEditText>(R.id.edittext_phone).text.toString()
                if (phone.isEmpty()) {
                    Singleton.getInstance().showCommonAlertDialogNoIntent(this@ForgotPasswordActivity,
                            "Phone Number Should Not Be Empty", "Ok")
                } else {
                    // The bar is shown before the request starts and is hidden only in the
                    // callbacks, and both onFailure and onResponse hide it first.
                    findViewById<ProgressBar>(R.id.progress).visibility= View.VISIBLE
                    sendPhoneNumber(phone)
                }
            }
        })

        findViewById<MaterialButton>(R.id.button_otp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                otp = findViewById<TextInputEditText>(R.id.edittext_otp).text.toString()
                // Only emptiness is checked; the code's length and format are left to the server,
                // which rejects a bad code through its status and message.
                if (otp.isEmpty()) {
                    Singleton.getInstance().showCommonAlertDialogNoIntent(this@ForgotPasswordActivity,
                            "Otp Should Not Be Empty", "Ok")
                } else {
                    findViewById<ProgressBar>(R.id.progress).visibility= View.VISIBLE
                    sendOtp(otp)
                }
            }
        })

        // The checks run in order and only the first one that fails shows an alert. For example,
        // "abc" with confirmation "xyz" reports the length rule, not the mismatch. Because the
        // test is length < 6, five characters are rejected and exactly six pass.
        findViewById<MaterialButton>(R.id.button_password).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                password = findViewById<TextInputEditText>(R.id.edittext_password).text.toString()
                confirm_password = findViewById<TextInputEditText>(R.id.edittext_confirmpassword).text.toString()
                if (password.isEmpty()) {
                    Singleton.getInstance().showCommonAlertDialogNoIntent(this@ForgotPasswordActivity,
                            "Password Should Not Be Empty", "Ok")
                } else if (password.length < 6) {
                    Singleton.getInstance().showCommonAlertDialogNoIntent(this@ForgotPasswordActivity,
                            "Password Should be More than Six Characters", "Ok")
                } else if (password != confirm_password) {
                    Singleton.getInstance().showCommonAlertDialogNoIntent(this@ForgotPasswordActivity,
                            "Password and Confirm Password Does not Match", "Ok")
                } else {
                    findViewById<ProgressBar>(R.id.progress).visibility= View.VISIBLE
                    sendPassword(password)
                }
            }
        })

    }

    /**
     * A new service is created from APIClient on each call, and enqueue returns at once. Retrofit
     * delivers the callbacks on the Android main thread, so they can change views directly.
     */
    private fun sendPhoneNumber(phone: String) {
        var apiInterface: APIInterface =
            APIClient.getClient().create(APIInterface::class.java)

        var call: Call<ResponseBody> =
                apiInterface.sendForgotPassword(phone)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
                // Transport failures, such as no connection or a timeout, use
                // showCommonAlertDialog, while replies the server rejects use
                // showCommonAlertDialogNoIntent.
                Singleton.getInstance().showCommonAlertDialog(this@ForgotPasswordActivity,
                    getString(R.string.NETWORK_ERROR), "Ok")
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
                // When readReply yields null the callback stops here, with the bar already hidden
                // and the phone step still on screen, so the user can try again.
                val jsonObject = Singleton.getInstance().readReply(this@ForgotPasswordActivity, response.body()) ?: return
                val status = jsonObject.getInt("status")
                val message = jsonObject.getString("message")
                // Any status other than 200 leaves the views as they are and shows the server's
                // message instead.
                if (status == 200) {
                    // On success the phone step is removed from the layout with GONE and the code
                    // step is shown in its place.
                    findViewById<TextInputLayout>(R.id.textinput_phone).visibility = View.GONE
                    findViewById<MaterialButton>(R.id.button_phone).visibility = View.GONE

                    findViewById<TextInputLayout>(R.id.textinput_otp).visibility = View.VISIBLE
                    findViewById<MaterialButton>(R.id.button_otp).visibility = View.VISIBLE
                } else {
                    Singleton.getInstance().showCommonAlertDialogNoIntent(this@ForgotPasswordActivity, message,
                        "OK")
                }
            }
        })
    }

    /**
     * The parameter otp hides the field of the same name, but both hold the same text because the
     * click handler assigns the field just before this call.
     */
    private fun sendOtp(otp: String) {
        var apiInterface: APIInterface =
            APIClient.getClient().create(APIInterface::class.java)

        var call: Call<ResponseBody> =
            apiInterface.sendOTP(phone, otp)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
                Singleton.getInstance().showCommonAlertDialog(this@ForgotPasswordActivity,
                    getString(R.string.NETWORK_ERROR), "Ok")
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
                val jsonObject = Singleton.getInstance().readReply(this@ForgotPasswordActivity, response.body()) ?: return
                val status = jsonObject.getInt("status")
                val message = jsonObject.getString("message")
                if (status == 200) {

                    // The phone views are hidden again even though step one already did so, which
                    // leaves only the password step on screen.
                    findViewById<TextInputLayout>(R.id.textinput_phone).visibility = View.GONE
                    findViewById<MaterialButton>(R.id.button_phone).visibility = View.GONE

                    findViewById<TextInputLayout>(R.id.textinput_otp).visibility = View.GONE
                    findViewById<MaterialButton>(R.id.button_otp).visibility = View.GONE

                    findViewById<TextInputLayout>(R.id.textinput_password).visibility = View.VISIBLE
                    findViewById<TextInputLayout>(R.id.textinput_confirmpassword).visibility = View.VISIBLE
                    findViewById<MaterialButton>(R.id.button_password).visibility = View.VISIBLE

                } else {
                    Singleton.getInstance().showCommonAlertDialogNoIntent(this@ForgotPasswordActivity, message, "OK")
                }
            }
        })
    }

    /**
     * This request carries the saved phone and the new password but not the code; the earlier code
     * step must succeed before this form is shown.
     */
    private fun sendPassword(password: String) {
        var apiInterface: APIInterface =
                APIClient.getClient().create(APIInterface::class.java)

        var call: Call<ResponseBody> =
                apiInterface.sendPassword(phone, password)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
                Singleton.getInstance().showCommonAlertDialog(this@ForgotPasswordActivity,
                        getString(R.string.NETWORK_ERROR), "Ok")
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
                val jsonObject = Singleton.getInstance().readReply(this@ForgotPasswordActivity, response.body()) ?: return
                val status = jsonObject.getInt("status")
                val message = jsonObject.getString("message")
                // On success a toast is shown and finish() closes this activity; the toast stays
                // visible after the screen has gone.
                if (status == 200) {
                    Toast.makeText(this@ForgotPasswordActivity, "Password Changed Successfully", Toast.LENGTH_LONG).show()
                    finish()
                } else {
                    Singleton.getInstance().showCommonAlertDialogNoIntent(this@ForgotPasswordActivity, message, "OK")
                }
            }
        })
    }

}
