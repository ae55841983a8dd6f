/*
 * Pairs a brand name with its numeric id; either may be null.
 */
package com.tellezo.ebazaar.Model

data class BrandsItem(

	val name: String? = null,

	val id: Int? = null
)
