/*
 * Holds the product list whose list and items may both be null.
 */
package com.tellezo.ebazaar

import com.tellezo.ebazaar.Model.ProductsItem

data class ProductListResponse(
		val products: List<ProductsItem?>? = null
)
