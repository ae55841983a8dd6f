/*
 * Pairs a device name with its numeric id; both default to null.
 */
package com.tellezo.ebazaar.Model

data class DevicesItem(
    val name: String? = null,
    val id: Int? = null
)
