/*
 * Wraps a list of ProductsItem, where the list and each entry may be null.
 */
package com.tellezo.ebazaar.Model

data class ProductListResponse(
    val products: List<ProductsItem?>? = null
)
