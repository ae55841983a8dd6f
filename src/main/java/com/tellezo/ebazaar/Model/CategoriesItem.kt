/*
 * Holds a category name and id; hasColor is typed Any, so its value's type follows the JSON.
 */
package com.tellezo.ebazaar.Model

data class CategoriesItem(

	val hasColor: Any? = null,

	val name: String? = null,

	val id: Int? = null
)
