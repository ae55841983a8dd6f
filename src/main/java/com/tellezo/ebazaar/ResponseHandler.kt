/*
 * Declares two error callbacks, which ProductList answers with alert dialogs.
 */
package com.tellezo.ebazaar

public interface ResponseHandler {
    fun onError(message: String?)
    fun onInternalError()

}
