/*
 * Shows one product for purchase and places an order for it. onCreate reads pincode and id from
 * the launching intent and the saved mobile number, then observes the view model's response. With
 * no saved address it hands off to AddAddressActivity and closes; otherwise it fills the product,
 * first-address and price views and stores the limits the quantity buttons check. The plus and
 * minus buttons step the quantity in txt_stock and recompute the total from the unit amount.
 * Placing an order goes through a confirmation dialog, then orderPlaced sends phone, id, quantity
 * and addressId and reports the outcome through Singleton's dialogs.
 */
package com.tellezo.ebazaar

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.tellezo.ebazaar.Activity.AddAddressActivity
import com.tellezo.ebazaar.Activity.HomeActivity
import com.tellezo.ebazaar.ViewModel.BuyNowViewModel
import com.tellezo.schoolproject.network.APIClient
import kotlinx.android.synthetic.main.activity_buy_now.*
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements ResponseHandler through onError and onInternalError, and the activity itself is
 * passed as the first argument to the view model's request.
 */
class BuyNowActivity : AppCompatActivity(), ResponseHandler {
    private lateinit var model: BuyNowViewModel

    val PREFS_FILENAME = "ebazar"
    var prefs: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null

    /**
     * pincode and id are forwarded unchanged to AddAddressActivity by both the Change button and
     * the no-address branch.
     */
    var pincode = ""
    /**
     * While maxQty and availableQty are still zero, before any response, any positive quantity
     * fails the first check and the plus button only shows the available-quantity toast.
     */
    var maxQty = 0
    var availableQty = 0
    /**
     * Unit price as an integer; every shown total is amount times the quantity in txt_stock.
     */
    var amount = 0
    var id = ""
    /**
     * Id of the first address in the response, sent as a string with the order.
     */
    var addressId = 0
    /**
     * Stays empty when no mobile number is saved.
     */
    var phone = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_now)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        prefs = applicationContext.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
        // The !! makes a missing pincode or id extra throw, so the launching intent must carry
        // both.
        pincode = intent.getStringExtra("pincode")!!
        id = intent.getStringExtra("id")!!
        // The empty default means a missing key and a stored empty string both leave phone as "".
        if (prefs?.getString("mobile", "") != "") {
            phone = prefs?.getString("mobile", "").toString()
        }
        model = ViewModelProviders.of(this).get(BuyNowViewModel::class.java)
        btn_change.setOnClickListener {
            val intent = Intent(this, AddAddressActivity::class.java)
            intent.putExtra("pincode", pincode)
            intent.putExtra("id", id)
            startActivity(intent)
            finish()


        }


        btn_place_order.setOnClickListener {
            showInterestedAlert()

        }




        model.getBuyNowResponse(this, phone, id).observe(this, Observer {
            progress_buy.visibility = View.INVISIBLE
            // A null addressExists throws here rather than counting as false.
            if (!it.addressExists!!) {
                val intent = Intent(this, AddAddressActivity::class.java)
                intent.putExtra("pincode", pincode)
                intent.putExtra("id", id)
                startActivity(intent)
                finish()
            } else {
                master_layout.visibility = View.VISIBLE

                // Only the first address is used; an empty list makes get(0) throw.
                addressId = it.address?.get(0)?.id!!


                Glide.with(this).load(it?.product?.image).into(img_productlist)
                txt_name.text = it?.product?.name
                txt_price.text = "Price :" + it?.product?.price

                text_address.text =
                    it?.address?.get(0)?.addressLine + "\n" + it.address?.get(0)?.area + "\n" + it.address?.get(0)?.city + "\n" + it.address?.get(0)?.pincode
                maxQty = it.maxQuantity!!
                // stock and price arrive as strings; Integer.parseInt throws NumberFormatException
                // for values such as "99.50".
                availableQty = Integer.parseInt(it?.product?.stock)
                text_amount.text =
                    "Price : " + getString(R.string.RsSymbol) + it.product?.price
                text_total_amount.text =
                    "Total Amount : " + getString(R.string.RsSymbol) + it.product?.price
                // Both amount labels start at one unit price, before any plus or minus tap.
                amount=Integer.parseInt(it.product?.price)
            }
        })


        btn_plus.setOnClickListener {
            var qty_i = Integer.parseInt(txt_stock.text.toString())
            // Stock is checked before the per-order limit: with availableQty 5, maxQty 3 and
            // quantity 3, the max-quantity toast shows; with amount 200 and quantity 2, the new
            // quantity is 3 and both labels show 600.
            if (qty_i < availableQty) {
                if (qty_i < maxQty) {
                    var newQty = qty_i + 1
                    txt_stock.text = newQty.toString()
                    var amt = amount * newQty

                    text_amount.text = "Price : " + getString(R.string.RsSymbol) + amt.toString()
                    text_total_amount.text =
                        "Total Amount : " + getString(R.string.RsSymbol) + amt.toString()

                } else
                    Toast.makeText(
                        this,
                        "You exceeds the max quantity",
                        Toast.LENGTH_LONG
                    ).show()
            } else
                Toast.makeText(
                    this,
                    "You exceeds the Available quantity",
                    Toast.LENGTH_LONG
                ).show()

        }

        btn_minus.setOnClickListener {
            var qty_i = txt_stock.text.toString().toInt()
            // The quantity never goes below 1; a tap at 1 changes nothing.
            if (qty_i != 1) {
                var newQty = qty_i - 1

                txt_stock.text = newQty.toString()
                var amt = amount * newQty
                text_amount.text = "Price : " + getString(R.string.RsSymbol) + amt.toString()
                text_total_amount.text =
                    "Total Amount : " + getString(R.string.RsSymbol) + amt.toString()

            }

        }


    }

    private fun orderPlaced() {
        // Disabled so a second order cannot be sent while this request is pending; it is
        // re-enabled on every failure path and stays disabled after status 200.
        btn_place_order.isEnabled = false
        val api_interface = APIClient.getClient().create(APIInterface::class.java)
        api_interface.placeOrder(
            phone,
            id,
            txt_stock.text.toString(),
            addressId.toString()
        ).enqueue(object : Callback<ResponseBody> {
            // Network failures hide the spinner, re-enable the button and show the throwable's
            // message.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progress_buy.visibility = View.INVISIBLE
                btn_place_order.isEnabled = true
                Singleton.instance.showCommonAlertDialogNoIntent(
                    this@BuyNowActivity,
                    t.message.toString(),
                    "OK"
                )
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                progress_buy.visibility = View.INVISIBLE
                // Success is read from the "status" field in the JSON body, not from the HTTP
                // code. An error status comes with no body and shows the internal error.
                val json_object = try {
                    // A null body becomes "", which JSONObject rejects with a JSONException,
                    // caught below.
                    JSONObject(response.body()?.string() ?: "")
                } catch (e: JSONException) {
                    btn_place_order.isEnabled = true
                    Singleton.instance.showCommonAlertDialogNoIntent(
                        this@BuyNowActivity,
                        getString(R.string.INTERNAL_ERROR),
                        "OK"
                    )
                    return
                }
                val status = json_object.getInt("status")
                val message = json_object.getString("message")
                // Only the 200 status uses showCommonAlertDialog; every other outcome in this
                // class uses the NoIntent variant.
                if (status == 200) {
                    Singleton.instance.showCommonAlertDialog(
                        this@BuyNowActivity,
                        message,
                        "Ok"
                    )
                } else {
                    btn_place_order.isEnabled = true
                    Singleton.instance.showCommonAlertDialogNoIntent(
                        this@BuyNowActivity,
                        message,
                        "OK"
                    )
                }
            }

        })
    }

    override fun onError(message: String?) {
        // The !! throws if the handler is given a null message.
        Singleton.instance.showCommonAlertDialogNoIntent(this, message!!, "Ok")
    }

    override fun onInternalError() {
        val message = getString(R.string.INTERNAL_ERROR)
        Singleton.instance.showCommonAlertDialogNoIntent(this, message, "Ok")
    }

    /**
     * The Up arrow goes to HomeActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen;
     * other items fall through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            val intent = Intent(this, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)

            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The dialog cannot be cancelled, so only Yes or No closes it. Yes shows the spinner before
     * orderPlaced, whose two callbacks hide it again.
     */
    private fun showInterestedAlert() {
        val dialogBuilder =
            AlertDialog.Builder(this).setTitle(R.string.app_name)
                .setMessage("Are you sure to Place order for this product ?")
                .setPositiveButton(
                    "Yes"
                ) { paramDialogInterface, i ->
                    paramDialogInterface.dismiss()
                    progress_buy.visibility = View.VISIBLE
                    orderPlaced()
                }
                .setNegativeButton(
                    "No"
                ) { paramDialogInterface, i -> paramDialogInterface.dismiss() }
        dialogBuilder.setCancelable(false).create().show()
    }
}
