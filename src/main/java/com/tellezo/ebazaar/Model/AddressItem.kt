/*
 * Holds one address record read by Gson; only addressLine is renamed, from the JSON key
 * address_line, and each nullable field stays null when its key is absent.
 */
package com.tellezo.ebazaar.Model

import com.google.gson.annotations.SerializedName

data class AddressItem(

	val area: String? = null,

	val pincode: String? = null,

	@field:SerializedName("address_line")
	val addressLine: String? = null,

	val jsonMemberDefault: String? = null,

	val updatedAt: String? = null,

	val city: String? = null,

	val appUserId: String? = null,

	val createdAt: String? = null,

	val id: Int? = null,

	val addressPhone: String? = null
)
