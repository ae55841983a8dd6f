/*
 * Acts as the home screen: it sends users without a stored login flag to login, loads the brands
 * for the stored phone and token, and then walks a brand → category/device → optional colour
 * choice before opening ProductList with the chosen ids. A brand pick in searchList calls
 * getSelectedItem, which resolves the id and calls getModels to fill the category and device
 * lists. Submit then either opens ProductList straight away or fetches colours first. The name
 * lists shown in the picker dialogs and the item lists used to map names back to ids are shared
 * fields that these steps fill in turn. The options menu shows an order-count badge and handles
 * viewing orders, resetting and logging out.
 */
package com.tellezo.ebazaar.Activity

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.button.MaterialButton
import com.google.firebase.iid.FirebaseInstanceId
import com.tellezo.ebazaar.Model.BrandsItem
import com.tellezo.ebazaar.Model.CategoriesItem
import com.tellezo.ebazaar.Model.ColorsItem
import com.tellezo.ebazaar.Model.DevicesItem
import com.tellezo.ebazaar.ProductList
import com.tellezo.ebazaar.R
import com.tellezo.ebazaar.ResponseHandler
import com.tellezo.ebazaar.Singleton
import com.tellezo.ebazaar.ViewModel.BrandViewModel
import com.tellezo.ebazaar.ViewModel.HomeActivityModel
import com.tellezo.ebazaar.ViewOrderActivity

/**
 * Implementing ResponseHandler lets the view models report network and internal failures back
 * through onError and onInternalError.
 */
class HomeActivity : AppCompatActivity(), ResponseHandler {

    lateinit var progressBar: ProgressBar
    lateinit var linearLayout_master: LinearLayout

    val PREFS_FILENAME = "ebazar"
    var prefs: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null
    /**
     * Sent with the brand request; it is filled from prefs, or later by the generateToken listener
     * when none is stored.
     */
    var token: String = ""
    var phone: String = ""

    var arrayAdapter: ArrayAdapter<String>? = null
    var colorsArrayAdapter: ArrayAdapter<String>? = null
    var devicesArrayAdapter: ArrayAdapter<String>? = null

    /**
     * Fetched items whose ids getSelectedItem looks up by display name; the matching name-only
     * lists below feed the picker dialogs.
     */
    var arrCategories: List<CategoriesItem>? = null
    var arrDevices: List<DevicesItem>? = null
    var arrColors: List<ColorsItem>? = null
    var arrBrands: List<BrandsItem>? = null

    var categoryName: String? = ""
    var deviceName: String? = ""
    var colorName: String? = ""

    /**
     * Chosen ids all start at 0, so any level never picked is sent to ProductList as "0".
     */
    var categoriesItem: Int = 0
    var devicesItem: Int = 0
    var colorItem: Int = 0
    private var brandItem: Int = 0

    private var brandViewModel: BrandViewModel? = null
    private var homeActivityModel: HomeActivityModel? = null

    var arrayCategories: ArrayList<String>? = null
    var arrayDevices: ArrayList<String>? = null
    var arrayColors: ArrayList<String>? = null
    var arrayBrands: ArrayList<String>? = null

    var categories_spinner: TextView? = null
    var devices_spinner: TextView? = null
    var color_spinner: TextView? = null
    var brand_spinner: TextView? = null
    lateinit var txt_please: TextView
    lateinit var txt_color_select: TextView
    lateinit var relativeLayout_colors: RelativeLayout
    var btn_submit: MaterialButton? = null
    var btn_submit_two: MaterialButton? = null

    /**
     * Set from the brand response and read by setupBadge each time the menu is rebuilt.
     */
    var orderCount: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        prefs = applicationContext.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

        if (prefs != null) {
            // finish() only schedules the close, so the rest of onCreate still runs on this pass.
            if (!prefs!!.getBoolean("isLoggedIn", false)) {
                startActivity(Intent(this@HomeActivity, LoginActivity::class.java))
                finish()
            }
        }
        // An empty stored token starts an async fetch; the value generateToken returns is not used
        // here, and the listener writes token and prefs when the fetch completes.
        if (prefs?.getString(getString(R.string.fcm_token), "") == "") {
            generateToken()
        } else {
            token = prefs?.getString(getString(R.string.fcm_token), "")!!
        }
        // phone keeps its "" default when no mobile number is stored.
        if (prefs?.getString("mobile", "") != "") {
            phone = prefs?.getString("mobile", "").toString()
        }
        categories_spinner = findViewById(R.id.categories_spinner)
        devices_spinner = findViewById(R.id.devices_spinner)
        color_spinner = findViewById(R.id.color_spinner)
        brand_spinner = findViewById(R.id.brand_spinner)
        txt_please = findViewById(R.id.txt_please)
        txt_color_select = findViewById(R.id.txt_color_select)
        btn_submit = findViewById(R.id.button_submit)
        btn_submit_two = findViewById(R.id.button_submittwo)
        progressBar = findViewById(R.id.progress)
        relativeLayout_colors = findViewById(R.id.layout_color)

        linearLayout_master = findViewById(R.id.layout_master)

        brandViewModel = ViewModelProviders.of(this).get(BrandViewModel::class.java)
        homeActivityModel = ViewModelProviders.of(this).get(HomeActivityModel::class.java)

        // Category and device pickers start dimmed and disabled; getModels enables them once a
        // brand's data arrives.
        categories_spinner?.isEnabled = false
        categories_spinner?.alpha = .5f
        devices_spinner?.isEnabled = false
        devices_spinner?.alpha = .5f

        // Each picker opens searchList with its current name list; the category, device and colour
        // lists stay null until their responses arrive.
        categories_spinner!!.setOnClickListener {
            searchList(arrayCategories, categories_spinner!!)
        }
        devices_spinner!!.setOnClickListener {
            searchList(arrayDevices, devices_spinner!!)
        }
        color_spinner!!.setOnClickListener {
            searchList(arrayColors, color_spinner!!)
        }
        brand_spinner!!.setOnClickListener {
            searchList(arrayBrands, brand_spinner!!)
        }

        // invalidateOptionsMenu makes onCreateOptionsMenu run again, so setupBadge sees the new
        // orderCount.
        brandViewModel?.getBrandResponse(this@HomeActivity, phone, token)?.observe(this, Observer {
            progressBar.visibility = View.INVISIBLE
            orderCount = it.orderCount!!
            invalidateOptionsMenu()
            linearLayout_master.visibility = View.VISIBLE
            txt_please.visibility = View.INVISIBLE
            arrBrands = it.brands

            arrayBrands = ArrayList()
            for (item in arrBrands!!) {
                arrayBrands!!.add(item.name!!)
            }
        })

        btn_submit?.setOnClickListener {

            // Colours are only asked for when both a category and a device are chosen
            if (categories_spinner!!.text.toString().equals("ALL", ignoreCase = true) || devices_spinner!!.text.toString()
                    .equals("ALL", ignoreCase = true)
            ) {
                // Any picker reading "ALL" skips the colour step and opens ProductList with the
                // ids chosen so far, each sent as a string extra.
                val intent = Intent(this@HomeActivity, ProductList::class.java)
                intent.putExtra("brand", brandItem.toString())
                intent.putExtra("category", categoriesItem.toString())
                intent.putExtra("device", devicesItem.toString())
                intent.putExtra("color", colorItem.toString())
                startActivity(intent)
                finish()

            } else {
                // Category and device are locked while colours load so the ids sent cannot change;
                // nothing in this handler re-enables them.
                devices_spinner?.isEnabled = false
                categories_spinner?.isEnabled = false
                progressBar.visibility = View.VISIBLE

                homeActivityModel?.getFilterColorResponse(
                    devicesItem.toString(), categoriesItem.toString(), this@HomeActivity
                )?.observe(
                    this, Observer {
                        progressBar.visibility = View.INVISIBLE
                        arrColors = it.colors
                        // hasColor true swaps the first submit button for the second and reveals
                        // the colour picker. False goes straight on: with brand 4, category 2 and
                        // device 7, the extras are "4", "2", "7" and a colour of "0" unless one
                        // was picked before.
                        if (it.hasColor!!) {

                            // This is the same view already held in btn_submit.
                            var button = findViewById<MaterialButton>(R.id.button_submit)
                            button.visibility = View.GONE

                            btn_submit_two?.visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.layout_color)?.visibility = View.VISIBLE
                            txt_color_select.visibility = View.VISIBLE

                            arrayColors = ArrayList()

                            for (item in arrColors!!) {
                                arrayColors?.add(item.name!!)
                            }
                        } else {
                            //Intent to next
                            val intent = Intent(this@HomeActivity, ProductList::class.java)
                            intent.putExtra("brand", brandItem.toString())
                            intent.putExtra("category", categoriesItem.toString())
                            intent.putExtra("device", devicesItem.toString())
                            intent.putExtra("color", colorItem.toString())
                            startActivity(intent)
                            finish()

                        }
                    })
            }
        }

        // The second submit sends the colour id resolved from the colour picker, or 0 when none
        // was tapped.
        btn_submit_two?.setOnClickListener {
            //Intent to next activity
            val intent = Intent(this@HomeActivity, ProductList::class.java)
            intent.putExtra("brand", brandItem.toString())
            intent.putExtra("category", categoriesItem.toString())
            intent.putExtra("device", devicesItem.toString())
            intent.putExtra("color", colorItem.toString())
            startActivity(intent)
            finish()
        }
    }

    /**
     * This runs again after each invalidateOptionsMenu. The view-orders item uses a custom action
     * view, so its click is routed to onOptionsItemSelected by hand.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menu_main, menu)

        val menuItem = menu.findItem(R.id.action_vieworders)
        val actionView = menuItem.actionView
        setupBadge(actionView)
        actionView.setOnClickListener {
            onOptionsItemSelected(menuItem)
        }
        return true
    }

    /**
     * The badge is made visible only for a nonzero count; with orderCount 3 it shows "3". At zero
     * the view keeps the visibility set in its layout.
     */
    private fun setupBadge(view: View) {
        if (orderCount != 0) {
            val text: TextView = view.findViewById(R.id.cart_badge)
            text.visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.cart_badge).setText("" + orderCount)
        }
    }

    /**
     * Reset finishes and restarts with this activity's own intent, so the new instance starts
     * again with every id at 0 and must fetch brands again.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.action_vieworders -> {
                startActivity(Intent(this, ViewOrderActivity::class.java))
                finish()
                return true
            }
            R.id.action_reset -> {
                finish()
                startActivity(intent)
                return true
            }

            R.id.action_logout -> {
                val title = resources.getString(R.string.app_name)
                showAlertDialog(title, true, "Are you sure to Logout from App ?", "Yes", "No")
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * The message argument is ignored and a generic network error is shown; the isFinishing check
     * keeps the dialog off an activity that is closing.
     */
    override fun onError(message: String?) {
        if (!isFinishing) {
            Singleton.getInstance().showCommonAlertDialog(
                this@HomeActivity,
                resources.getString(R.string.NETWORK_ERROR), "OK"
            )
        }
    }

    /**
     * Uses the same isFinishing check and shared dialog helper as onError, but shows the
     * internal-error text.
     */
    override fun onInternalError() {
        if (!isFinishing) {
            Singleton.getInstance().showCommonAlertDialog(
                this@HomeActivity,
                resources.getString(R.string.INTERNAL_ERROR), "OK"
            )
        }
    }

    /**
     * Shows the names in a dialog list. A tap writes the chosen name into text_view, resolves its
     * id through getSelectedItem, and closes the dialog.
     */
    fun searchList(array: ArrayList<String>?, text_view: TextView) {
        val dialog = Dialog(this@HomeActivity)
        dialog.setContentView(R.layout.listview_item)
        dialog.setTitle("eBazaar")
        dialog.window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val listView: ListView = dialog.findViewById(R.id.list)
        dialog.show()
        val adapter = ArrayAdapter<String>(
            this@HomeActivity, android.R.layout.simple_list_item_1, android.R.id.text1, array
        )
        listView.setAdapter(adapter)

        listView.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->

                var obj: String = listView.getItemAtPosition(position) as String
                text_view.setText(obj)
                getSelectedItem(text_view)
                dialog.cancel()
            }

    }

    /**
     * Which picker was used is found by comparing view references. The id is found by exact name
     * match: with duplicate names the last match wins, and with no match the previous id stays.
     */
    fun getSelectedItem(text_view: TextView) {
        if (text_view == categories_spinner) {
            for (item in arrCategories!!) {
                if (item.name == categories_spinner?.text.toString()) {
                    categoriesItem = item.id!!
                }
            }
        } else if (text_view == devices_spinner) {
            for (item in arrDevices!!) {
                if (item.name == devices_spinner?.text.toString()) {
                    devicesItem = item.id!!
                }
            }
        } else if (text_view == color_spinner) {
            for (item in arrColors!!) {
                if (item.name == color_spinner!!.text.toString()) {
                    colorItem = item.id!!
                }
            }
        } else if (text_view == brand_spinner) {
            for (item in arrBrands!!) {
                if (item.name == brand_spinner!!.text.toString()) {
                    brandItem = item.id!!
                }
            }

            // Only a brand pick loads further data; getModels then disables the brand picker, so
            // the brand is chosen once per instance of this activity.
            getModels()

        }
    }

    /**
     * Fetches the categories and devices for brandItem. On response it enables both pickers and
     * rebuilds their lists; filterNotNull drops null entries so they cannot reach the name lists.
     */
    fun getModels() {
        brand_spinner?.isEnabled = false
        brand_spinner?.alpha = .5f
        progressBar.visibility = View.VISIBLE

        homeActivityModel?.getFilterResponse(
            this@HomeActivity,
            brandItem.toString()
        )?.observe(this, Observer {
            progressBar.visibility = View.INVISIBLE
            linearLayout_master.visibility = View.VISIBLE
            txt_please.visibility = View.INVISIBLE
            categories_spinner?.isEnabled = true
            categories_spinner?.alpha = 1f
            devices_spinner?.isEnabled = true
            devices_spinner?.alpha = 1f

            arrCategories = it.categories?.filterNotNull()
            arrayCategories = ArrayList()

            for (item in arrCategories!!) {
                arrayCategories?.add(item.name!!)
            }

            arrDevices = it.devices?.filterNotNull()
            arrayDevices = ArrayList()
            for (item in arrDevices!!) {
                arrayDevices?.add(item.name!!)
            }

        })
    }

    /**
     * Back press does not go back a screen; it asks whether to exit the app.
     */
    override fun onBackPressed() {
        val title = resources.getString(R.string.app_name)
        showAlertDialog(title, false, "Are you sure to exit from App ?", "Yes", "No")
    }

    /**
     * The dialog is not cancelable, so only its two buttons close it. Logout uses commit() so the
     * cleared "mobile" and "isLoggedIn" values are written before login opens; the stored FCM
     * token is left in place. Exit uses finishAffinity to close this task's activities.
     */
    fun showAlertDialog(
        title: String,
        isFromLogout: Boolean,
        message: String,
        positiveButton: String,
        negativeButton: String
    ) {
        AlertDialog.Builder(this@HomeActivity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveButton, DialogInterface.OnClickListener { di, _ ->
                if (isFromLogout) {
                    editor = prefs!!.edit()
                    editor?.putString("mobile", "")
                    editor?.putBoolean("isLoggedIn", false)
                    editor?.commit()
                    Toast.makeText(this@HomeActivity, "You are logged out successfully...", Toast.LENGTH_LONG).show()
                    startActivity(Intent(this@HomeActivity, LoginActivity::class.java))
                    finish()
                } else {
                    di.dismiss()
                    finishAffinity()
                }
            })
            .setNegativeButton(negativeButton, DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            })
            .setCancelable(false)
            .create()
            .show()
    }

    /**
     * The instance-ID request is async, so the returned token is whatever the field held at call
     * time, not the new value. On failure nothing is stored, so the next launch finds an empty
     * token and tries again.
     */
    fun generateToken() : String {
        var mFirebaseInstanceId = FirebaseInstanceId.getInstance()
        mFirebaseInstanceId.getInstanceId().addOnCompleteListener({ task ->
            if (!task.isSuccessful) {
                return@addOnCompleteListener
            }

            // Get new Instance ID token
            token = task.result?.token.toString()

            editor = prefs!!.edit()
            editor?.putString(getString(R.string.fcm_token), token)
            editor?.commit()
        })

        return token
    }

}
