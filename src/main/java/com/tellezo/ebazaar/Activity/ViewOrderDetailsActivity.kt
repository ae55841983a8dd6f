/*
 * Loads one order's details from the server by the id passed in the launching intent, fills the
 * screen with them, and lets the user cancel the order when the server marks it cancellable.
 * getOrderDetails runs once from onCreate, and a confirmed cancel in showCancelAlert calls
 * cancelRequest, which on success replaces this screen with ViewOrderActivity. Both requests hide
 * the progress view and reveal master_layout when a response arrives, then read the body through
 * Singleton.readReply and stop when it yields null. The up button and a successful cancel both
 * start ViewOrderActivity afresh, while back returns to whatever screen came before.
 */
package com.tellezo.ebazaar.Activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.tellezo.ebazaar.APIInterface
import com.tellezo.ebazaar.R
import com.tellezo.ebazaar.Singleton
import com.tellezo.ebazaar.ViewOrderActivity
import com.tellezo.schoolproject.network.APIClient

import kotlinx.android.synthetic.main.activity_view_order_details.*

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ViewOrderDetailsActivity : AppCompatActivity() {
    /**
     * Order id from the launching intent; both the detail request and the cancel request use it.
     */
    var id:String=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_order_details)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The caller must put the order id under the "id" extra.
        id=intent.getStringExtra("id")
        getOrderDetails(id)
        // A click only asks for confirmation; the request itself is sent from the dialog's Yes
        // button.
        btn_cancel.setOnClickListener {
            showCancelAlert()
        }


    }

    private fun cancelRequest(orderId: String) {
        val apiInterface = APIClient.getClient().create(APIInterface::class.java)

        val call = apiInterface.cancelOrder(orderId)

        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                // showCancelAlert made the progress view visible just before this request, and any
                // response hides it again.
                progress_vieworder.visibility=View.GONE
                master_layout.visibility=View.VISIBLE
                val obj = Singleton.getInstance().readReply(this@ViewOrderDetailsActivity, response.body()) ?: return
                // The body must hold both success and message, since org.json's getters throw when
                // a key is missing.
                val success = obj.getBoolean("success")
                val message = obj.getString("message")

                // On success the order list opens as a new screen and this one closes. Otherwise
                // the server's message is shown and the user stays here.
                if (success) {
                    startActivity(Intent(this@ViewOrderDetailsActivity,ViewOrderActivity::class.java))
                    finish()

                } else {
                    Singleton.getInstance().showCommonAlertDialogNoIntent(this@ViewOrderDetailsActivity,message,"Ok")

                }



            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Singleton.getInstance().showCommonAlertDialog(this@ViewOrderDetailsActivity,this@ViewOrderDetailsActivity.getString(R.string.NETWORK_ERROR),"Ok")

            }
        })
    }

    private fun getOrderDetails(orderId: String) {
        val apiInterface = APIClient.getClient().create(APIInterface::class.java)

        val call = apiInterface.viewOrderDetail(orderId)

        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {

                progress_vieworder.visibility=View.GONE
                master_layout.visibility=View.VISIBLE
                // An error status, such as an unknown order, comes with no body.
                val obj = Singleton.getInstance().readReply(this@ViewOrderDetailsActivity, response.body()) ?: return
                // Every field below is read with a throwing getter, so the reply must carry orders
                // with each of these keys.
                val orders=obj.getJSONObject("orders")

                // Glide loads the image URL asynchronously and ties the request to this activity's
                // lifecycle.
                Glide.with(this@ViewOrderDetailsActivity)
                    .load(orders.getString("productImage"))
                    .into(img_product)
                txt_name.text=orders.getString("productName")
                txt_price.text=orders.getString("productPrice")
                txt_status.text=orders.getString("orderStatus")
                txt_time.text=orders.getString("orderTime")
                txt_id.text=orders.getString("orderId")
                txt_qty.text=orders.getString("orderQuantity")
                txt_value.text=orders.getString("orderValue")
                txt_note.text=orders.getString("orderNote")
                // The cancel button is only ever made visible here and never hidden, so it shows
                // just for orders the server reports as cancellable.
                if (orders.getBoolean("cancellable")){

                    btn_cancel.visibility=View.VISIBLE
                }


            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Singleton.getInstance().showCommonAlertDialog(this@ViewOrderDetailsActivity,this@ViewOrderDetailsActivity.getString(R.string.NETWORK_ERROR),"Ok")
            }
        })
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if (item != null) {
            // Up starts ViewOrderActivity as a new screen and closes this one instead of popping
            // back; super is still called afterwards.
            if (item.itemId==android.R.id.home){
                startActivity(Intent(this,ViewOrderActivity::class.java))
                finish() }
        }


        return super.onOptionsItemSelected(item)
    }
    /**
     * Unlike up, back returns to the previous screen in the stack without starting
     * ViewOrderActivity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    private fun showCancelAlert() {
        AlertDialog.Builder(this)
            .setTitle(R.string.app_name)
            .setMessage("Are you sure to Cancel this order ?")
            .setPositiveButton("Yes", DialogInterface.OnClickListener { dialogInterface, _ ->

                dialogInterface.dismiss()
                // Yes is the only path to cancelRequest. The dialog is not cancelable, so back or
                // an outside tap cannot close it.
                progress_vieworder.visibility = View.VISIBLE
                cancelRequest(id)
            })
            .setNegativeButton("No", DialogInterface.OnClickListener { dialogInterface, _ ->
                dialogInterface.dismiss()
            })
            .setCancelable(false)
            .create()
            .show()
    }
}
