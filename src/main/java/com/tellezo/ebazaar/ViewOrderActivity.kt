/*
 * Shows the signed-in user's orders in a list. onCreate reads the stored mobile number from the
 * "ebazar" preferences and asks ViewOrderModel for that user's orders. When the LiveData emits, it
 * hides the progress bar and fills a ViewOrderAdapter, or shows the no-data text. Failures come
 * back through the ResponseHandler callbacks, which hide the progress bar and show an alert whose
 * button opens HomeActivity. Back and the action-bar up arrow both start HomeActivity and finish
 * this screen.
 */
package com.tellezo.ebazaar

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellezo.ebazaar.Activity.HomeActivity
import com.tellezo.ebazaar.Model.OrdersItem
import com.tellezo.ebazaar.Model.ViewOrderResponse
import com.tellezo.ebazaar.ViewModel.ViewOrderModel

class ViewOrderActivity : AppCompatActivity() , ResponseHandler{



    var prefs: SharedPreferences? = null
    private var viewOrderModel: ViewOrderModel? = null
    var viewOrderArray:ArrayList<OrdersItem> = ArrayList()
    val PREFS_FILENAME = "ebazar"

    var phone:String = ""
    var editor: SharedPreferences.Editor? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_order)
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        viewOrderModel = ViewModelProviders.of(this).get(ViewOrderModel::class.java)
        prefs = applicationContext.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
        // If no number is stored, phone stays empty and the request below is still made with it.
        if (prefs?.getString("mobile", "") !="")
        {
            phone = prefs?.getString("mobile", "").toString()
        }

        findViewById<RecyclerView>(R.id.recycler_vieworder).setHasFixedSize(true)

        findViewById<RecyclerView>(R.id.recycler_vieworder).layoutManager = LinearLayoutManager(this)

        // Passes this activity as the ResponseHandler, so the model can report failures through
        // onInternalError and onError.
        viewOrderModel?.getViewOrder(responseHandler = this, user_phone = phone)?.observe(this, Observer<ViewOrderResponse>{response ->

            findViewById<ProgressBar>(R.id.progress).visibility=View.GONE


            // With zero orders the list is hidden and the empty-state text is shown. The loop
            // below then runs over 0..-1, adds nothing, and an empty adapter is still set.
            if (response.orders?.size == 0)
            {
                findViewById<RecyclerView>(R.id.recycler_vieworder).visibility=View.GONE
                findViewById<TextView>(R.id.txt_nodata).visibility=View.VISIBLE
            }


            // A null orders list or a null item throws here through the !! operators.
            for (i in 0 .. response.orders!!.size-1)
            {
                viewOrderArray.add(response.orders!!.get(i)!!)

            }

            findViewById<RecyclerView>(R.id.recycler_vieworder).adapter = ViewOrderAdapter(viewOrderArray,this)

        })

    }

    /**
     * Opens HomeActivity instead of popping the back stack, then finishes so this screen is not
     * left behind it.
     */
    override fun onBackPressed() {
        val intent = Intent(this, HomeActivity ::class.java)
        startActivity(intent)

        finish()
    }




    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {

                val intent = Intent(this, HomeActivity ::class.java)
                startActivity(intent)

                finish()
            }

        }

        return super.onOptionsItemSelected(item)
    }


    /**
     * Hides the spinner so it does not keep turning behind the dialog.
     */
    override fun onInternalError() {
        findViewById<ProgressBar>(R.id.progress).visibility=View.GONE
        Singleton.getInstance().showCommonAlertDialog(this,getString(R.string.INTERNAL_ERROR),"Ok")
    }

    override fun onError(message: String?) {
        findViewById<ProgressBar>(R.id.progress).visibility=View.GONE
        Singleton.getInstance().showCommonAlertDialog(this,getString(R.string.NETWORK_ERROR),"Ok")
    }
}
