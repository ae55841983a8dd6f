/*
 * Shows one product's details taken from the launching Intent: an image pager with dot tabs, the
 * name, an HTML description, and a coloured price and stock line. Tapping an image opens a
 * full-screen zoom view. A pincode check against the availability endpoint gates the buy button:
 * only after a reply with "cod" true does btnBuyNowEnable become true and the buy button open
 * BuyNowActivity with the pincode and product id. The interest button asks for confirmation, then
 * shows a wait dialog held in the dialog field and sends the saved mobile number and product id;
 * the network callbacks dismiss that dialog before showing the server's reply.
 */
package com.tellezo.ebazaar.Activity

import android.content.Context
import android.content.SharedPreferences
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.belrovex.viewpagerdemo.ImageAdapter
import com.belrovex.viewpagerdemo.ImageClickListener
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.tellezo.ebazaar.APIInterface
import com.tellezo.ebazaar.BuyNowActivity
import com.tellezo.ebazaar.R
import com.tellezo.ebazaar.Singleton
import com.tellezo.schoolproject.network.APIClient

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements ImageClickListener so that imageClicked can be handed to ImageAdapter; it swaps the
 * details page for the zoom view.
 */
class ProductDetailsActivity : AppCompatActivity(), ImageClickListener {
    var prefs: SharedPreferences? = null
    val PREFS_FILENAME = "ebazar"
    lateinit var productArray: ArrayList<String>
    /**
     * Holds the most recent dialog built by showAlertDialog, so the updateInterest callbacks can
     * dismiss the wait message; each new call replaces it.
     */
    var dialog: AlertDialog? = null
    var phone = ""
    var id = ""
    /**
     * Becomes true only after a successful cash-on-delivery check and goes back to false when the
     * user presses Change, so a pincode that was never checked cannot reach BuyNowActivity.
     */
    private var btnBuyNowEnable: Boolean=false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_details)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        prefs = applicationContext.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
        var name=intent.getStringExtra("name")
        var image=intent.getStringExtra("image_url")
        var desc=intent.getStringExtra("desc")
        var price=intent.getStringExtra("price")
        var stock=intent.getStringExtra("stock")
         // getIntExtra falls back to 0, so a missing id becomes the string "0", not null.
         id=intent.getIntExtra("id",0).toString()
         // The !! throws if the launcher left out the image list, so this extra is required.
         productArray= intent.getStringArrayListExtra("image_array")!!
        // A missing "mobile" preference gives an empty string, which updateInterest still sends.
        phone = prefs!!.getString("mobile", "")!!
        // The comparison ignores case and is false for a null stock, so only a stock of exactly
        // "0" hides the pincode row and the buy button.
        if (stock.equals("0", true)){
            var pincode=findViewById<LinearLayout>(R.id.pincode_layout)
            pincode.visibility = View.GONE
            var interested=findViewById<MaterialButton>(R.id.btn_call)
            interested.visibility = View.GONE
        }
        var tabDots=findViewById<TabLayout>(R.id.tabDots)
        var pager=findViewById<ViewPager>(R.id.pager)
        var adapter=ImageAdapter(this,this,productArray)
        // The true argument lets the dots follow the adapter, so they match the number of pager
        // pages.
        tabDots.setupWithViewPager(pager,true)
        pager.adapter=adapter
        findViewById<TextView>(R.id.txt_detail_name).text= name
        findViewById<WebView>(R.id.txt_detail_desc).loadData(desc, "text/html", "UTF-8");

        // For price "499" this builds the Rs label in black, then the currency symbol and 499 in
        // #BD2128, which Html.fromHtml below turns into styled text.
        var formattedPrice="<font color=#000000>"+getString(R.string.Rs)+"</font> <font color=#BD2128>"+getString(R.string.RsSymbol)+ "</font> <font color=#BD2128>"+price+"</font>"
        var formattedStock="<font color=#000000>In Stock : </font> <font color=#BD2128> <font color=#BD2128>"+stock+"</font>"
        findViewById<TextView>(R.id.txt_detail_price).text= Html.fromHtml(formattedPrice)
        findViewById<TextView>(R.id.txt_detail_stock).text= Html.fromHtml(formattedStock)
        findViewById<MaterialButton>(R.id.btn_call).setOnClickListener{
            // Buy path: reached only after checkPincode has accepted the pincode now in the field.
            if (btnBuyNowEnable){
                var intent=Intent(this,BuyNowActivity::class.java)
               var pincode=findViewById<EditText>(R.id.edit_pincode)
                intent.putExtra("pincode", pincode.text.toString())
                intent.putExtra("id", id)
                startActivity(intent)
            }else{
                var editPincode=findViewById<EditText>(R.id.edit_pincode)
                // isShown is false when any parent is hidden, as when the stock is "0" and
                // pincode_layout is gone; that case gets the out-of-stock message.
                if (editPincode.isShown){
                    Singleton.getInstance().showCommonAlertDialogNoIntent(this,"Please Enter Pincode and Check COD Availability","Ok")
                    findViewById<EditText>(R.id.edit_pincode).requestFocus()

                }else{
                    Singleton.getInstance().showCommonAlertDialogNoIntent(this,"This Product is OUT OF STOCK","Ok")
                }
            }
        }
        // Leads to showInterestedAlert, which asks for confirmation before any request goes out.
        findViewById<MaterialButton>(R.id.btn_interested).setOnClickListener{
            showInterestedAlert()
        }
        // Reverses imageClicked: hides the zoom layout and brings back the details scroll view.
        findViewById<ImageButton>(R.id.img_close).setOnClickListener{
            findViewById<RelativeLayout>(R.id.layout).visibility=View.GONE
            findViewById<ScrollView>(R.id.total_layout).visibility=View.VISIBLE
        }
        // One button with two states: the text "Check" sends the pincode, and any other text (set
        // to "Change" after a successful check) reopens the field.
        findViewById<Button>(R.id.btn_check).setOnClickListener{
            var btn=findViewById<Button>(R.id.btn_check)
            if (btn.text.toString().equals("Check",true)){
                // Only the length is checked: "56001" (5 chars) gets a toast, while any entry of 6
                // or more chars is sent.
                if ((findViewById<EditText>(R.id.edit_pincode).text.toString()).length<6){
                    Toast.makeText(this,"Please Enter Valid Pincode",Toast.LENGTH_LONG).show()
                }else{
                    checkPincode(findViewById<EditText>(R.id.edit_pincode).text.toString())
                    // The spinner is hidden again in both checkPincode callbacks.
                    findViewById<ProgressBar>(R.id.progress).visibility=View.VISIBLE
                }
            }else{
                // Goes back to the entry state and turns the buy button off, so a changed pincode
                // must be checked again.
                findViewById<Button>(R.id.btn_check).text="Check"
                findViewById<TextView>(R.id.txt_pincode).visibility = View.GONE

                findViewById<EditText>(R.id.edit_pincode).visibility = View.VISIBLE
              btnBuyNowEnable=false

            }
        }

    }

    /**
     * The confirmation cannot be dismissed by tapping outside; Yes shows the wait dialog and then
     * calls updateInterest(false).
     */
    private fun showInterestedAlert() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.app_name)
        builder.setMessage("Are you sure to send interest on this product ?")
        builder.setPositiveButton("Yes") { dialog, which ->
            dialog.dismiss()
            // The empty positive-button text leaves the wait dialog with no usable button, so it
            // closes only when the callback dismisses it.
            showAlertDialog(
                "Please Wait...\n\nYour Request is being updated",
                ""
            )
            updateInterest(false)
        }
        builder.setNegativeButton("No") { dialog, which ->
            dialog.dismiss()
        }
        builder.setCancelable(false)
        builder.create().show()

    }

    /**
     * Builds a titled dialog that cannot be cancelled and stores it in the dialog field before
     * showing it.
     */
    fun showAlertDialog(
        message: String,
        positiveButton: String
    ) {

        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.app_name))
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton(positiveButton) { dialog, id ->
            dialog.dismiss()
        }
        dialog = builder.create()
        dialog!!.show()
    }

    /**
     * addCall picks the result on both success and failure replies: false shows the server message
     * in a dialog, true opens the dialer. The only caller here passes false.
     */
    fun updateInterest(addCall: Boolean) {
        APIClient.getClient().create(APIInterface::class.java).updateInterest(phone, id)
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Singleton.getInstance()
                        .showCommonAlertDialog(this@ProductDetailsActivity, getString(R.string.NETWORK_ERROR), "Ok")
                    // The error dialog is shown first, then the wait dialog is dismissed.
                    dialog?.dismiss()
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                    dialog?.dismiss()
                    // The wait dialog is already dismissed, so a null result from readReply ends
                    // the call with nothing more on screen.
                    val responses = Singleton.getInstance().readReply(this@ProductDetailsActivity, response.body()) ?: return
                    // JSONObject.getString throws if the key is absent, so the reply must contain
                    // both "success" and "message".
                    val success = responses.getString("success")
                    val message = responses.getString("message")

                    // success is compared as text, so only the exact string "true" counts as
                    // success.
                    if (success == "true") {
                        if (!addCall) {
                            showAlertDialog(
                               message,
                                "Ok"
                            )
                        } else {
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call.
                            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100100"))
                            startActivity(intent)
                        }

                    } else {
                        if (!addCall) {
                            showAlertDialog(message, "Ok")
                        }else {
                            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100100"))
                            startActivity(intent)
                        }
                    }
                }
            })
    }
    /**
     * The home arrow enabled in onCreate closes this screen.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            if (item.itemId == android.R.id.home) {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the zoom layout, hides the details, and loads the tapped URL into the PhotoView with
     * Glide.
     */
    override fun imageClicked(url: String) {
        findViewById<RelativeLayout>(R.id.layout).visibility = View.VISIBLE
        findViewById<ScrollView>(R.id.total_layout).visibility = View.GONE
        Glide.with(this).load(url).into(findViewById<PhotoView>(R.id.photo_view))
    }

    /**
     * Sends the pincode to the availability endpoint; the reply decides whether btnBuyNowEnable is
     * set.
     */
    private fun checkPincode(pincode: String){
        APIClient.getClient().create(APIInterface::class.java).getAvailability(pincode)
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
                    Singleton.getInstance()
                        .showCommonAlertDialog(
                            this@ProductDetailsActivity,
                            getString(R.string.NETWORK_ERROR),
                            "Ok"
                        )
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
                    // Any status other than 200 only hides the spinner, so the button and field
                    // stay as they were.
                    if (response.code() == 200) {

                        // The body is read into a string and parsed; the reply must contain "cod"
                        // and "message" or the getters throw.
                        val responses = JSONObject(response.body()?.string())
                        val availability = responses.getBoolean("cod")
                        val msg = responses.getString("message")
                        if (availability) {
                            findViewById<Button>(R.id.btn_check).text="Change"
                            btnBuyNowEnable=true
                            findViewById<EditText>(R.id.edit_pincode).visibility=View.GONE
                            findViewById<TextView>(R.id.txt_pincode).visibility=View.VISIBLE
                            findViewById<TextView>(R.id.txt_pincode).text=msg

                        }else{
                            // Clears the field and leaves btnBuyNowEnable false, so the user must
                            // enter another pincode.
                            findViewById<EditText>(R.id.edit_pincode).setText("")
                            Singleton.getInstance()
                                .showCommonAlertDialogNoIntent(
                                    this@ProductDetailsActivity,
                                    msg,"OK"
                                )
                        }
                    }

                }
            })
    }
}
