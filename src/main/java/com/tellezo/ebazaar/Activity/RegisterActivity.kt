/*
 * Registers a new user in three steps: local checks on the form, a registration request through
 * RegisterViewModel, then an Account Kit phone check that ends with a verify call to the server
 * before HomeActivity opens. The register button's listener checks the fields and observes the
 * LiveData reply. A status of 200 starts phoneLogin. onActivityResult receives that result and
 * calls userVerify, whose success writes the login state and finishes. The messaging token is read
 * from or saved to the same preferences file and is sent with the registration as whatever value
 * the field holds at tap time. Every failure is reported through showAlertDialog.
 */
package com.tellezo.ebazaar.Activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders

import com.facebook.accountkit.AccountKitLoginResult
import com.facebook.accountkit.ui.AccountKitActivity
import com.facebook.accountkit.ui.AccountKitConfiguration
import com.facebook.accountkit.ui.LoginType
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.iid.FirebaseInstanceId
import com.tellezo.ebazaar.APIInterface
import com.tellezo.ebazaar.R
import com.tellezo.ebazaar.ViewModel.RegisterViewModel
import com.tellezo.schoolproject.network.APIClient

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterActivity : AppCompatActivity() {
    var registerViewModel: RegisterViewModel? = null
    var btn_register: MaterialButton? = null
    var edittext_username: TextInputEditText? = null
    var edittext_email: TextInputEditText? = null
    var edittext_phone: TextInputEditText? = null
    var edittext_password: TextInputEditText? = null
    var edittext_confirm_password: TextInputEditText? = null
    lateinit var progressBar: ProgressBar
    /**
     * Request code passed to startActivityForResult in phoneLogin and matched in onActivityResult,
     * so only the Account Kit result triggers verification.
     */
    var APP_REQUEST_CODE = 99
    var txt_error: TextView? = null
    var txt_login: TextView? = null
    var prefs: SharedPreferences? = null
    /**
     * Stays empty until onCreate reads a stored value or the generateToken listener fills it.
     */
    var token: String  = ""
    /**
     * Preferences file holding the messaging token and, after verification, the mobile and
     * isLoggedIn entries.
     */
    val PREFS_FILENAME = "ebazar"
    var editor: SharedPreferences.Editor? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        title = "Register"
        prefs= applicationContext.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
        // The default of "" means a missing key and an empty stored value both lead to a new token
        // request.
        if(prefs!!.getString(getString(R.string.fcm_token),"").equals("")){
            generateToken()
        }
        else{
            token = prefs!!.getString(getString(R.string.fcm_token),"")!!
        }
        registerViewModel = ViewModelProviders.of(this).get(RegisterViewModel::class.java)
        btn_register = findViewById(R.id.button_register)
        edittext_username = findViewById(R.id.edittext_username)
        edittext_email = findViewById(R.id.edittext_email)
        edittext_phone = findViewById(R.id.edittext_phone)
        edittext_password = findViewById(R.id.edittext_password)
        edittext_confirm_password = findViewById(R.id.edittext_confirm_password)
        progressBar = findViewById(R.id.progress)
        txt_error = findViewById(R.id.txt_error)
        txt_login = findViewById(R.id.txt_login)
        txt_login?.setOnClickListener {
            startActivity(Intent(this,LoginActivity::class.java))
            // Finishing here removes this screen, so Back from the login screen does not return to
            // it.
            finish()
        }
        findViewById<TextView>(R.id.txt_reg_policy).setOnClickListener{
            var intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.shop-portal.example/privacy"))
            startActivity(intent)
        }
        btn_register!!.setOnClickListener {
            // The emptiness check runs first; if any of the five fields is blank, none of the
            // format checks below are reached.
            if (!TextUtils.isEmpty(edittext_username!!.text.toString()) && !TextUtils.isEmpty(edittext_email!!.text.toString())
                && !TextUtils.isEmpty(edittext_phone!!.text.toString()) && !TextUtils.isEmpty(edittext_password!!.text.toString())
                && !TextUtils.isEmpty(edittext_confirm_password!!.text.toString())
            ) {
                // Only the first failing check shows its message. For example, "abcd" is 4
                // characters, so the username message appears even when the email is also invalid.
                if (edittext_username!!.text.toString().length < 5) {
                    txt_error?.visibility = View.VISIBLE
                    txt_error?.text = "Username should be minimum 5 characters"
                } else if (!Patterns.EMAIL_ADDRESS.matcher(edittext_email!!.text.toString())
                        .matches()
                ) {
                    txt_error?.visibility = View.VISIBLE
                    txt_error!!.text = "Email is not Valid"
                } else if (edittext_phone!!.text.toString().length < 10 || edittext_phone!!.text.toString()
                        .contains("+")
                ) {
                    txt_error?.visibility = View.VISIBLE
                    txt_error!!.text = "Phone Number is not Valid"
                } else if (edittext_password!!.text.toString().length < 6) {
                    txt_error?.visibility = View.VISIBLE
                    txt_error!!.text = "Password should be minimum 6 characters"
                } else if (edittext_password!!.text.toString() != edittext_confirm_password!!.text.toString()) {
                    txt_error?.visibility = View.VISIBLE
                    txt_error!!.text = "Password and Confirm password should be same"
                } else {
                    // The spinner stays up until the observer hides it in a failure branch.
                    progressBar.visibility = View.VISIBLE


                    if (registerViewModel != null) {
                        // Each valid tap calls getResponse and attaches an observer, tied to this
                        // activity's lifecycle, to the LiveData it returns.
                        val response: MutableLiveData<String>? = registerViewModel!!.getResponse(
                            edittext_username!!.text.toString(),
                            edittext_email!!.text.toString(),
                            edittext_phone!!.text.toString(),
                            edittext_password!!.text.toString(),
                            token
                        )
                        if (response != null) {
                            response.observe(this,  androidx.lifecycle.Observer {
                                // Null, for a failed request or an error status, shows the network
                                // error.
                                val jsonObject = try {
                                    JSONObject(it ?: "")
                                } catch (e: JSONException) {
                                    // Any reply text that is not a JSON object also ends up here,
                                    // not only a null reply.
                                    progressBar.visibility = View.GONE
                                    showAlertDialog(getString(R.string.app_name), getString(R.string.NETWORK_ERROR), "Ok", "")
                                    return@Observer
                                }
                                val status = jsonObject.getInt("status")
                                val message = jsonObject.getString("message")
                                // On success the spinner stays up and the button is disabled, so
                                // the registration cannot be sent again while the phone check
                                // runs.
                                if (status == 200) {
                                    progressBar.visibility = View.VISIBLE
                                    btn_register?.isEnabled = false
                                    phoneLogin()
                                } else {
                                    progressBar.visibility = View.GONE
                                    showAlertDialog(
                                        getString(R.string.app_name),
                                        "" + message,
                                        "Ok",
                                        ""
                                    )
                                }
                            })
                        }
                    }
                }
            } else {
                txt_error?.visibility = View.VISIBLE
                txt_error?.text = "All Fields Are Mandatory!!!"
            }
        }
    }

    /**
     * Opens the Account Kit screen set up for phone login with the CODE response type. Its result
     * arrives in onActivityResult under APP_REQUEST_CODE.
     */
    fun phoneLogin() {
        val intent = Intent(this, AccountKitActivity::class.java)
        val configurationBuilder = AccountKitConfiguration.AccountKitConfigurationBuilder(
            LoginType.PHONE,
            AccountKitActivity.ResponseType.CODE )
        intent.putExtra(
            AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
            configurationBuilder.build()
        )
        startActivityForResult(intent, APP_REQUEST_CODE)
    }

    /**
     * Any touch or key press hides the error text, so an error message lasts only until the user's
     * next interaction.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        if (txt_error!!.visibility == View.VISIBLE) {
            txt_error!!.visibility = View.GONE
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through the positive button. That button
     * also clears all five fields and focuses the username, so after any reported failure the form
     * starts empty.
     */
    fun showAlertDialog(
        title: String,
        message: String,
        positiveButton: String,
        negativeButton: String
    ) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title).setMessage(message)
            .setPositiveButton(positiveButton, { dialog, which ->
                dialog.dismiss()
                edittext_username!!.setText("")
                edittext_email!!.setText("")
                edittext_phone!!.setText("")
                edittext_password!!.setText("")
                edittext_confirm_password!!.setText("")
                edittext_username!!.requestFocus()

            })
            .setCancelable(false)

        val dialog = builder.create()
        dialog.show()
    }



    /**
     * The error and cancelled branches show a dialog and return early. Only the remaining branch
     * reaches the toast and userVerify.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == APP_REQUEST_CODE) { // confirm that this response matches your request
            val loginResult: AccountKitLoginResult? = data!!.getParcelableExtra(AccountKitLoginResult.RESULT_KEY)
            var toastMessage: String
            if (loginResult!!.error != null) {
                showAlertDialog(
                    this.getString(R.string.app_name),
                    loginResult.error?.errorType?.message!!,
                    "Ok",
                    "OK"
                )
                return
            } else if (loginResult.wasCancelled()) {
                showAlertDialog(
                    this.getString(R.string.app_name),
                    "Login was canclled",
                    "Ok",
                    "OK"
                )
                return
            } else {
                // With the CODE response type, either an access token or an authorization code is
                // present. Both are only printed and neither is passed to userVerify.
                if (loginResult.accessToken != null) {
                    toastMessage = "Success:" + loginResult.accessToken?.accountId
                    println(toastMessage)
                } else {
                    toastMessage = "Robin " + String.format(
                        "Success:%s...",
                        loginResult.authorizationCode?.substring(0, 10)
                    )
                    println(toastMessage)
                }
            }
            Toast.makeText(
                this,
                "Please Wait for few seconds...Your number is verifying",
                Toast.LENGTH_SHORT
            ).show()
            // Verification sends the phone field's current text, which is the number entered at
            // registration unless the user changed it meanwhile.
            userVerify()

        }
    }
    /**
     * Calls the verify endpoint through APIClient asynchronously with the phone text and "true".
     * Only a 200 response writes the login state and moves to HomeActivity.
     */
    private fun userVerify(){
        val api = APIClient.getClient().create(APIInterface::class.java)
        api.userVerify(edittext_phone?.text.toString(),"true").enqueue(object : Callback<ResponseBody>{
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showAlertDialog(this@RegisterActivity.getString(R.string.app_name),t.message.toString(),"Ok","OK")
            }
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Any other status shows the internal error and leaves isLoggedIn unset, so the
                // user stays on this screen.
                if (response.code() != 200) {
                    showAlertDialog(this@RegisterActivity.getString(R.string.app_name),getString(R.string.INTERNAL_ERROR),"Ok","OK")
                    return
                }
                editor = prefs!!.edit()
                editor?.putString("mobile", edittext_phone?.text.toString())
                editor?.putBoolean("isLoggedIn", true)
                // commit writes synchronously, so the login flags are stored before the next
                // activity starts.
                editor?.commit()
                startActivity(Intent(this@RegisterActivity,HomeActivity::class.java))
                finish()
            }

        })
    }
    /**
     * Requests the instance ID asynchronously; onCreate ignores the return value and relies on the
     * listener updating the field. On failure nothing is stored, so the next onCreate requests a
     * token again.
     */
    fun generateToken(): String {
        val firebaseInstanceId: FirebaseInstanceId = FirebaseInstanceId.getInstance();
        firebaseInstanceId.getInstanceId().addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@addOnCompleteListener
            }
            token = task.result?.token.toString()
            println("Robin "+token)
            editor = prefs!!.edit()
            // Saved under the same key onCreate reads, so later launches reuse this token instead
            // of requesting a new one.
            editor?.putString(getString(R.string.fcm_token), token)
            editor?.commit()
        }
        return token
    }
}
