/*
 * Holds one product's details; every field is nullable and defaults to null, so any subset may be
 * supplied.
 */
package com.tellezo.ebazaar.Model

data class ProductsItem(
	val image: String? = null,
	val colorName: String? = null,
	val productImages: List<String>? = null,
	val price: String? = null,
	val colorId: String? = null,
	val name: String? = null,
	val description: String? = null,
	val id: Int? = null,
	val stock: String? = null,
	val deviceId: String? = null,
	val categoryId: String? = null
)
