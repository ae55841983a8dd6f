/*
 * Carries an optional message and numeric status, both null by default.
 */
package com.tellezo.ebazaar.Model

data class ResponseError(val message:String? = null, val status:Int? = null)
