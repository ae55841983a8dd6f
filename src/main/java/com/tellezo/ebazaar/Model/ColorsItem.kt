/*
 * Pairs a color name with its numeric id; both default to null.
 */
package com.tellezo.ebazaar.Model

data class ColorsItem(
    val name: String? = null,
    val id: Int? = null
)
