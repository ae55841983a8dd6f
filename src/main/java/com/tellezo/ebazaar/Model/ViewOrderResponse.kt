/*
 * Wraps a nullable list of OrdersItem entries that defaults to null.
 */
package com.tellezo.ebazaar.Model

data class ViewOrderResponse(

	val orders: List<OrdersItem>? = null
)
