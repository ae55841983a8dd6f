/*
 * Wraps a brand list together with an order count; either may be null.
 */
package com.tellezo.ebazaar.Model

data class BrandResponse(

	val brands: List<BrandsItem>? = null,

	val orderCount: Int? = null
)
