/*
 * Groups device, category and color lists; both lists and their elements may be null.
 */
package com.tellezo.ebazaar.Model

data class FilterResponse(
    val devices: List<DevicesItem?>? = null,
    val categories: List<CategoriesItem?>? = null,
    val colors: List<ColorsItem?>? = null
)
