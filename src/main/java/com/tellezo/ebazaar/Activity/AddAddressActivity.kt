/*
 * Collects a delivery address in a form, checks it locally, and sends it through
 * AddAddressViewModel together with the mobile number kept in the "ebazar" preferences. The
 * activity is passed as the ResponseHandler, so errors come back through onError or
 * onInternalError. The server's JSON reply decides the next screen: status 200 goes back to
 * BuyNowActivity with the entered pincode and the product id, 201 shows the server message, and
 * any other status goes to HomeActivity. The pincode and id arrive as intent extras and are handed
 * back when leaving.
 */
package com.tellezo.ebazaar.Activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tellezo.ebazaar.BuyNowActivity
import com.tellezo.ebazaar.R
import com.tellezo.ebazaar.ResponseHandler
import com.tellezo.ebazaar.Singleton
import com.tellezo.ebazaar.ViewModel.AddAddressViewModel
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.activity_add_address.*
import org.json.JSONObject

class AddAddressActivity : AppCompatActivity(), ResponseHandler{
    private var addAddressViewModel: AddAddressViewModel ?= null
    var editor: SharedPreferences.Editor?=null
    var  pincode: String = ""
    var id: String = ""
    var address: String = ""
    var area: String = ""
    var city: String = ""
    var address_phone: String = ""
    val PREFS_FILENAME = "ebazar"
    var prefs: SharedPreferences?=null
    var phone: String = ""
    var new_pincode: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_address)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        addAddressViewModel = ViewModelProviders.of(this).get(AddAddressViewModel ::class.java)

        prefs = applicationContext.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

        // The received pincode and id are kept so that the up button can return them to
        // BuyNowActivity unchanged.
        pincode = intent.getStringExtra("pincode")
        id = intent.getStringExtra("id")
        // When no mobile is stored, phone stays empty, and that empty value is what gets sent as
        // the account number.
        if (prefs?.getString("mobile", "") != "") {
            phone = prefs?.getString("mobile", "").toString()
        }
        edittext_pincode.setText(pincode)

        button_address.setOnClickListener {
             address = edittext_address.text.toString()
            area = edittext_area.text.toString()
             city = edittext_city.text.toString()
             address_phone = edittext_phone.text.toString()
            new_pincode = edittext_pincode.text.toString()
            // The address must contain at least one digit (door or flat number)
            val m = Pattern.compile("[0-9]").matcher(address)
            // find succeeds if a digit appears anywhere, so "12 Main St" passes and "Main St" is
            // rejected.
            val flag = m.find()
             // The pincode is not part of this check, so an empty pincode is still sent.
             if (
                !TextUtils.isEmpty(address) &&
                !TextUtils.isEmpty(area) &&
                !TextUtils.isEmpty(city) &&
                 !TextUtils.isEmpty(address_phone)

            ) {
                 if(!flag) {
                     setError("Please Enter Full Address Including Door or Flat Number")
                 }else if(address_phone.length != 10){
                    setError("Please Enter Valid Mobile Number")
                }else {
                    // The spinner stays visible until the observer in sendData receives a reply.
                    progress.visibility = View.VISIBLE
                    sendData(address , area , city , new_pincode , address_phone)
                }
            } else {
                setError("All Fields are Mandatory")
            }
        }
    }

    private fun setError(s: String){
        txt_error.visibility = View.VISIBLE
        txt_error.text = s
    }
    private fun sendData(address: String, area: String, city: String,  pincode: String, addressPhone: String) {

        // Each tap makes a new request and adds another observer on the returned data.
        addAddressViewModel?.getAddAddressResponse(this , address ,  area, city, pincode, addressPhone, phone)?.observe(this, Observer<String> {
            progress.visibility = View.INVISIBLE
            val jsonObject = JSONObject(it)
            val status: Int = jsonObject.getInt("status")
            val message: String = jsonObject.getString("message")

            if(status==200){

                val intent = Intent(this, BuyNowActivity::class.java)
                // new_pincode is the edited field value, not the pincode the screen was opened
                // with.
                intent.putExtra("pincode" , new_pincode)
                intent.putExtra("id" , id)
                startActivity(intent)
                finish()
            }else if (status==201){
                // On 201 the form stays open so the user can correct it after reading the server's
                // message.
                Singleton.getInstance().showCommonAlertDialogNoIntent(this, message, "Ok")
            }
            else {
                Toast.makeText(this, "Something Went Wrong.....Try again Later", Toast.LENGTH_LONG).show()
                val intent = Intent(this, HomeActivity :: class.java)
                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing HomeActivity
                // instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            }
        })
    }



    override fun onUserInteraction() {
        super.onUserInteraction()
        // Any touch hides the message, so an error stays visible only until the next interaction.
        txt_error.visibility = View.INVISIBLE
        txt_error.text = ""
    }

    /**
     * Called through the ResponseHandler passed to the view model, and a null message is ignored.
     */
    override fun onError(message: String?) {
        message?.let { setError(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            if(it.itemId == android.R.id.home) {
                val intent = Intent(this, BuyNowActivity :: class.java)
                // Returns the original pincode, so edits to the pincode field are dropped when
                // leaving this way.
                intent.putExtra("pincode" , pincode)
                intent.putExtra("id" , id)

                startActivity(intent)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)

    }

    override fun onInternalError() {
        Toast.makeText(this, "Something Went Wrong.....Try again Later", Toast.LENGTH_LONG).show()
        val intent = Intent(this, HomeActivity :: class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

}
