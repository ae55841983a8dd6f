/*
 * Holds one product's fields, each nullable with a null default so any subset can be given; price
 * and stock are strings, while color, brandId and colorId accept any type.
 */
package com.tellezo.ebazaar.Model

data class Product(
    val image: String? = null,
    val deviceId: String? = null,
    val color: Any? = null,
    val description: String? = null,
    val createdAt: String? = null,
    val brandId: Any? = null,
    val colorId: Any? = null,
    val categoryId: String? = null,
    val updatedAt: String? = null,
    val price: String? = null,
    val name: String? = null,
    val id: Int? = null,
    val stock: String? = null,
    val category: Category? = null,
    val device: Device? = null
)
