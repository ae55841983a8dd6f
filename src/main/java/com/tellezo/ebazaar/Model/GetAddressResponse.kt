/*
 * Bundles a product, maximum quantity, address list and an address-exists flag, all nullable.
 */
package com.tellezo.ebazaar.Model

data class GetAddressResponse(
    val product: Product? = null,
    val maxQuantity: Int? = null,
    val address: List<AddressItem?>? = null,
    val addressExists: Boolean? = null
)
