/*
 * Shows the products that match the brand, category, device and color values passed in the
 * launching intent. onCreate reads those values and calls addProducts, which observes the LiveData
 * from ProductListViewModel; each emission fills productsArray and installs a new
 * ProductListAdapter. The search view in the action bar filters that adapter by text, and the
 * adapter reports back through onNodataChanged to show or hide the no-data text. The activity is
 * passed to the request as its handler and implements ResponseHandler, whose two callbacks show
 * alert dialogs. Back and up navigation both open HomeActivity and finish this screen.
 */
package com.tellezo.ebazaar

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellezo.ebazaar.Activity.HomeActivity
import com.tellezo.ebazaar.Model.ProductsItem
import com.tellezo.ebazaar.ViewModel.ProductListViewModel

class ProductList : AppCompatActivity(),ResponseHandler,AdapterListener{
    /**
     * Filled in onChanged and handed to the adapter as its starting list; it is not cleared
     * between emissions.
     */
    var productsArray : ArrayList<ProductsItem>? = null
    lateinit var progress : ProgressBar
    lateinit var recyclerView_productList : RecyclerView
    private var productListViewModel : ProductListViewModel? = null
    /**
     * An empty string means no filter for that field; the value "0" from the intent is turned into
     * "" in onCreate.
     */
    var brand : String = ""
    var category : String = ""
    var device : String = ""
    var color : String = ""
    lateinit var txt_nodata : TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_list)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        progress = findViewById(R.id.progress)
        txt_nodata = findViewById(R.id.txt_nodata)
        productListViewModel = ViewModelProviders.of(this).get(ProductListViewModel::class.java)
        productsArray = ArrayList()
        // Each of the four extras must be present, because a missing one makes the cast to String
        // fail and the activity crashes.
        brand = intent!!.getStringExtra("brand") as String
        category = intent!!.getStringExtra("category") as String
        device = intent!!.getStringExtra("device") as String
        color= intent!!.getStringExtra("color") as String
        // For example, a color extra of "0" is sent to the request as "", the same as no color
        // filter.
        if (color == "0") color = ""
        if (device == "0") device = ""
        if (category == "0") category = ""
        if (brand == "0") brand = ""
        println("Alex $brand $category $device $color")
        // The observer runs only once the activity is started, which is after onCreate has
        // assigned recyclerView_productList below.
        addProducts()

        recyclerView_productList = findViewById(R.id.recycler_product_list)
        recyclerView_productList.layoutManager = LinearLayoutManager(this)

    }

    private fun addProducts() {
        // If the view model is null the call yields null, nothing is observed, and the progress
        // bar stays visible.
        var productList = productListViewModel?.getProductListResponse(brand,category,device,color,this)
        if (productList != null) {
            productList.observe(this, object : Observer<ProductListResponse> {
                override fun onChanged(response: ProductListResponse?) {
                    // The progress bar is hidden on every emission, whether or not it has items.
                    progress.visibility = View.GONE
                    // An empty list shows the no-data text, but the adapter is still installed
                    // below with no rows.
                    if(response?.products !=null && response?.products?.size == 0){
                        txt_nodata.visibility= View.VISIBLE
                    }
                    // The response, its products list and each item must be non-null, or the !!
                    // throws.
                    response!!.products!!.forEach {
                        productsArray?.add(it!!)

                    }
                    // A new adapter is built on each emission, with this activity as its
                    // AdapterListener.
                    recyclerView_productList.adapter =
                        ProductListAdapter(productsArray!!, this@ProductList)

                }

            })
        }
    }

    /**
     * Back always leads to HomeActivity rather than to whatever screen launched this one.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(
            Intent(
                this,
                HomeActivity::class.java
            )
        )
        finish()


    }

    /**
     * The message is ignored; the user always sees the fixed network error string.
     */
    override fun onError(message: String?) {
        Singleton.getInstance().showCommonAlertDialog(this,getString(R.string.NETWORK_ERROR),"Ok")
    }

    override fun onInternalError() {
        Singleton.getInstance().showCommonAlertDialog(this,getString(R.string.INTERNAL_ERROR),"Ok")
    }

    /**
     * Inflates the search menu and ties its query text to the adapter's filter.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        val menuItem = menu?.findItem(R.id.search)
        val searchView = menuItem?.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit to the SearchView's default handling, since filtering
            // already happens as the user types.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Filters the current adapter, if the list has loaded, on every keystroke; returning
                // true marks the change as handled.
                var newsAdapter = recyclerView_productList.adapter as ProductListAdapter?
                newsAdapter?.getFilter()?.filter(newText)

                return true
            }

        })
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Called by the adapter after each filter pass, so the no-data text follows the search result.
     */
    override fun onNodataChanged(isEmpty: Boolean) {
        if(isEmpty){
            txt_nodata.visibility = View.VISIBLE
        }
        else{
            txt_nodata.visibility = View.GONE
        }
    }

    /**
     * The up arrow behaves like back: it opens HomeActivity and finishes, then falls through to
     * the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                startActivity(
                    Intent(
                        this,
                        HomeActivity::class.java
                    )
                )
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
