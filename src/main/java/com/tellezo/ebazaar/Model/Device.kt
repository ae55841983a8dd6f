/*
 * Immutable device record with timestamps, enabled flag and brand id, each nullable, defaulting to
 * null.
 */
package com.tellezo.ebazaar.Model

data class Device(
    val updatedAt: String? = null,
    val name: String? = null,
    val createdAt: String? = null,
    val id: Int? = null,
    val enabled: String? = null,
    val brandId: String? = null
)
