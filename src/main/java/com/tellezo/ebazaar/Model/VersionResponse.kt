/*
 * Pairs a nullable version number with a nullable force-update flag.
 */
package com.tellezo.ebazaar.Model

data class VersionResponse(
	val forceUpdate: Boolean? = null,
	val version: Int? = null
)
