/*
 * Carries a product, a maximum quantity and an address list whose entries may themselves be null;
 * two fields map from snake_case JSON keys.
 */
package com.tellezo.ebazaar.Model

import com.google.gson.annotations.SerializedName

data class BuyNowResponse(

	val product: Product? = null,

	@field:SerializedName("max_quantity")
	val maxQuantity: Int? = null,

	val address: List<AddressItem?>? = null,

	@field:SerializedName("address_exists")
	val addressExists: Boolean? = null
)
