/*
 * Immutable holder of a category's and device's color data; every field may be null.
 */
package com.tellezo.ebazaar.Model

data class ColorResponse(
    val hasColor: Boolean? = null,
    val category: String? = null,
    val device: String? = null,
    val colors: List<ColorsItem>? = null
)
