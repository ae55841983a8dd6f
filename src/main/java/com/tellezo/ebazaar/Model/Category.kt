/*
 * Holds a fuller category record; here hasColor is a String, unlike in CategoriesItem.
 */
package com.tellezo.ebazaar.Model

data class Category(

	val hasColor: String? = null,

	val updatedAt: String? = null,

	val name: String? = null,

	val createdAt: String? = null,

	val id: Int? = null,

	val enabled: String? = null
)
