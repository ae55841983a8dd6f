/*
 * Signs a user in by phone number and password. onCreate loads the private preferences, makes sure
 * a push token is cached, wires up the links and the login button, and hands the credentials and
 * the token to LoginViewModel. The returned LiveData delivers a JSON reply. Status 200 saves the
 * number and a logged-in flag and opens HomeActivity, and any other status shows the server's
 * message in a dialog that clears the form. The prefs field must be set before generateToken or
 * any save runs, since both dereference it with !!.
 */
package com.tellezo.ebazaar.Activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.button.MaterialButton
import com.google.firebase.iid.FirebaseInstanceId
import com.tellezo.ebazaar.R
import com.tellezo.ebazaar.Singleton
import com.tellezo.ebazaar.ViewModel.LoginViewModel

import org.json.JSONException
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    var prefs: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null
    val PREFS_FILENAME = "ebazar"
    var edittext_phone: EditText? = null
    var edittext_password: EditText? = null
    var btn_login: MaterialButton? = null
    var txt_error: TextView ?= null
    var txt_register: TextView? = null
    lateinit var progressBar: ProgressBar
    private var loginViewModel: LoginViewModel? = null
    var token : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
       prefs = applicationContext.getSharedPreferences(
            PREFS_FILENAME,
            Context.MODE_PRIVATE
        )

        // An empty or absent cached token starts an asynchronous fetch. Until that fetch's
        // listener fills it, token stays empty, so a login made before then sends an empty token.
        if(prefs!!.getString(getString(R.string.fcm_token), "") == "")
        {
            generateToken()

        } else{

            token = prefs!!.getString(getString(R.string.fcm_token), "")!!
        }

        findViewById<TextView>(R.id.txt_forgot).setOnClickListener {

            startActivity(Intent(this,ForgotPasswordActivity::class.java))

        }

        findViewById<TextView>(R.id.txt_login_policy).setOnClickListener {

            val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.ebazaar.shop/privacy"))
            startActivity(i)
        }

        edittext_phone =findViewById(R.id.edit_phone_number)
        edittext_password =findViewById(R.id.edit_password)
        btn_login = findViewById(R.id.button_login)
        txt_error = findViewById(R.id.txt_error)
        progressBar = findViewById(R.id.progressBar)
        txt_register = findViewById(R.id.txt_register)

        txt_register?.setOnClickListener {

            startActivity(Intent(this,RegisterActivity::class.java))
            // finish removes the login screen from the back stack, so backing out of registration
            // does not return to this form.
            finish()
        }
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)

        btn_login?.setOnClickListener {
            val phone = edittext_phone?.text.toString()
            val password = edittext_password?.text.toString()

            // Any input containing +91, such as +919812345678, is rejected before the blank check,
            // so the number must be typed without that prefix.
            if(phone.contains("+91")){

                txt_error?.setVisibility(View.VISIBLE)
                txt_error?.setText("Please Provide Valid Mobile Number")
            } else {
                // TextUtils.isEmpty only rejects zero-length text, so a field holding just spaces
                // passes this check.
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {

                    // The spinner stays visible until the observer receives a value.
                    progressBar.setVisibility(View.VISIBLE)

                    // Each tap attaches a new observer, tied to this activity's lifecycle.
                    loginViewModel?.getLoginResponse(phone, password, token)
                        ?.observe(this, Observer<String>() {

                            progressBar.setVisibility(View.GONE)
                            // The reply must be JSON with an integer "status" and a string
                            // "message". getInt and getString throw if either key is missing.
                            // Null, for a failed request or an error status, shows the network
                            // error.
                            val obj = try {
                                JSONObject(it ?: "")
                            } catch (e: JSONException) {
                                Singleton.getInstance().showCommonAlertDialogNoIntent(this, getString(R.string.NETWORK_ERROR), "Ok")
                                return@Observer
                            }

                            val status = obj.getInt("status")
                            val message = obj.getString("message")

                            if (status == 200) {

                                // commit writes synchronously, so the mobile and isLoggedIn
                                // entries are saved before HomeActivity starts. finish then keeps
                                // Back from returning to the login form.
                                editor = prefs!!.edit()
                                editor?.putString("mobile", phone)
                                editor?.putBoolean("isLoggedIn", true)
                                editor?.commit()
                                val intent = Intent(this, HomeActivity::class.java)
                                startActivity(intent)
                                finish()

                            } else {
                                val appName = getString(R.string.app_name)
                                // Any status other than 200, for example 400, shows the server's
                                // message under the app name as title.
                                showAlertDialog(appName, message, "Ok", "")
                            }
                        })

                } else {
                    txt_error?.setVisibility(View.VISIBLE)
                    txt_error?.setText("All Fields Are Mandatory")
                }
            }
        }
    }

    /**
     * Builds a dialog that Back and outside taps cannot dismiss. Its one button, labelled with
     * positiveButton, closes it, clears both fields and puts the cursor back in the phone field.
     */
    fun showAlertDialog(
        title: String,
        message: String,
        positiveButton: String,
        negativeButton: String
    ) {


        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveButton, { dialogInterface: DialogInterface, i: Int ->
                dialogInterface.dismiss()
                edittext_phone!!.setText("")
                edittext_password!!.setText("")
                edittext_phone!!.requestFocus()
            }).setCancelable(false).create().show()

    }

    /**
     * Requests the Firebase instance ID. On success the listener stores the token in the field and
     * under the fcm_token key; on failure it changes nothing. Because the result arrives later,
     * the returned value is the token held at call time, and onCreate ignores it.
     */
    fun generateToken() : String{
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    return@OnCompleteListener
                }

                token = task.result?.token.toString()

                editor = prefs!!.edit()
                editor?.putString(getString(R.string.fcm_token),token)
                editor?.commit()

            })

        return token
    }


    override fun onUserInteraction() {
        super.onUserInteraction()

        // Any touch or key press hides the error text. INVISIBLE keeps its layout space, so the
        // form does not shift.
        txt_error?.setVisibility(View.INVISIBLE);
    }
}
