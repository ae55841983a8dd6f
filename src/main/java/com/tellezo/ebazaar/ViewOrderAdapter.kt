/*
 * Shows a list of orders in a RecyclerView. onCreateViewHolder inflates a view_order_list row, and
 * onBindViewHolder hands the order at that position to ViewHolder.bindItems. bindItems fills in
 * the name, image, status and order time, and makes the row open ViewOrderDetailsActivity for that
 * order.
 */
package com.tellezo.ebazaar

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.tellezo.ebazaar.Activity.ViewOrderDetailsActivity
import com.tellezo.ebazaar.Model.OrdersItem

/**
 * One row per OrdersItem. orders is read directly, so changes to it appear only after a notify
 * call.
 */
class ViewOrderAdapter(
    var orders: ArrayList<OrdersItem>,
    context: Context
) : RecyclerView.Adapter<ViewOrderAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // attachToRoot is false because the RecyclerView adds the row itself. The parent is still
        // passed so the layout params of the row's root are applied.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.view_order_list, parent, false)

        return ViewHolder(v)
    }

    override fun getItemCount(): Int {

        return orders.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val ordersItem = orders.get(position)
        holder.bindItems(ordersItem)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * This runs on every bind, including recycled rows, so each field and the click listener
         * are set again for the current item.
         */
        fun bindItems(ordersItem: OrdersItem) {
            // The views are looked up again on every bind rather than kept in the holder.
            val textViewName =itemView.findViewById<TextView>(R.id.txt_name)
            textViewName.text =ordersItem.productName

            // The placeholder shows until the product image loads.
            Glide.with(itemView.context)
                .load(ordersItem.productImage)
                .placeholder(R.drawable.place)
                .into(itemView.findViewById<ImageView>(R.id.img_productlist))
            val txtStatus =itemView.findViewById<TextView>(R.id.txt_status)
            txtStatus.text = ordersItem.orderStatus

            val txtStock =itemView.findViewById<TextView>(R.id.txt_stock)
            // The label and the time are joined with no space: "Ordered Time :" directly followed
            // by whatever orderTime holds.
            txtStock.text ="Ordered Time :"+ordersItem.orderTime


            itemView.setOnClickListener {

                // The lambda captures this bind's ordersItem and replaces the previous listener,
                // so a recycled row opens the order it now shows.
                val intent = Intent(itemView.context, ViewOrderDetailsActivity::class.java)
                // ViewOrderDetailsActivity reads the order id from the "id" extra.
                intent.putExtra("id",ordersItem.orderId)
                itemView.context.startActivity(intent)

            }


        }

    }

}
