package com.tellezo.ebazaar.Model

/**
 * Model representing a single order item.
 */
data class OrdersItem(
    val productImage: String? = null,
    val orderNote: String? = null,
    val orderId: String? = null,
    val orderStatus: String? = null,
    val orderValue: String? = null,
    val productName: String? = null,
    val productPrice: String? = null,
    val orderQuantity: String? = null,
    val orderTime: String? = null
)
