/*
 * Lists products in a RecyclerView, and each row shows the name, price, stock and a Glide-loaded
 * image. Tapping a row opens ProductDetailsActivity with that product's fields as extras. The
 * filter matches product names case-insensitively against the query text, searching the first list
 * the adapter held. publishResults then swaps in the matches, redraws and tells the listener
 * whether anything is left.
 */
package com.tellezo.ebazaar

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tellezo.ebazaar.Activity.ProductDetailsActivity
import com.tellezo.ebazaar.Model.ProductsItem
import kotlinx.android.synthetic.main.product_list_item.view.*
import java.io.Serializable

/**
 * products holds what is displayed and is replaced by each filter result; listener hears whether
 * the result is empty.
 */
class ProductListAdapter(
    var products: ArrayList<ProductsItem>,
    productList: ProductList
) :
    RecyclerView.Adapter<ProductListAdapter.ViewHolder>(), Filterable {
    /**
     * Assigned in init from the ProductList passed to the constructor, which receives
     * onNodataChanged calls.
     */
    var listener: AdapterListener
    /**
     * Null until the first filtering, after which it holds the full list that every query
     * searches.
     */
    var orig: ArrayList<ProductsItem>? = null

    init{
        this.listener = productList
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.product_list_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val productsItem = products[position]
        holder.bindItems(productsItem)
    }

    override fun getItemCount(): Int {
        return products.size
    }



    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(productsItem: ProductsItem) {
            itemView.txt_name.text = productsItem.name
            itemView.txt_price.text = "Rs : "+productsItem.price
            // Stock is compared as text, so 5 shows "Available Qty: 5" and 0 shows "Out Of Stock".
            if(!productsItem.stock.toString().equals("0", ignoreCase = true))
                itemView.txt_stock.text = "Available Qty: "+productsItem.stock
            else
                itemView.txt_stock.text = "Out Of Stock"
            // The placeholder drawable is shown until the image loads.
            Glide.with(itemView.context).load(productsItem.image).placeholder(R.drawable.place).into(itemView.img_productlist)

          // The click listener is set again on each bind, so a recycled row opens the product it
          // currently shows.
          itemView.relative_master.setOnClickListener(object : View.OnClickListener{
              override fun onClick(p0: View?) {
                  itemView.context.startActivity(Intent(itemView.context,ProductDetailsActivity::class.java).apply {
                      putExtra("image_url",productsItem.image)
                      putExtra("name",productsItem.name)
                      putExtra("desc",productsItem.description)
                      putExtra("price",productsItem.price)
                      putExtra("stock",productsItem.stock)
                      // The id and image list are cast to satisfy the Intent extra types; the
                      // image list must be an ArrayList or null.
                      putExtra("id",productsItem.id as Serializable)
                      putStringArrayListExtra("image_array",productsItem.productImages as ArrayList<String>?)
                  })
              }

          })

        }
    }
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults? {
                val results = FilterResults()
                val filteredArray = ArrayList<ProductsItem?>()
                // publishResults assigns a new list to products, so orig keeps the unfiltered
                // items.
                if (orig == null) orig = products


                // For example, the query "sh" keeps "Shirt" and "Brush", and an empty query keeps
                // every named item because every string contains "".
                if (constraint != null) {
                    // An empty or missing orig leaves filteredArray empty, so the result is an
                    // empty list.
                    if (orig != null && orig!!.size > 0) {
                        for (g in orig!!)
                            if (g?.name?.toLowerCase()?.contains(
                                    constraint.toString().toLowerCase()
                                ) == true
                            ) filteredArray.add(g)
                    }
                    results.values = filteredArray
                }
                return results
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // Only products is replaced; orig keeps the full list, so deleting letters widens
                // the result again.
                products = (results.values as ArrayList<ProductsItem>?)!!

                notifyDataSetChanged()

                // An empty result tells the listener to show its no-data text, and a non-empty one
                // hides it.
                if(products.size == 0){
                    listener.onNodataChanged(true)
                }
                else{
                    listener.onNodataChanged(false)

                }

            }
        }
    }

}
