/*
 * Callback an adapter uses to report whether its data is empty.
 */
package com.tellezo.ebazaar

interface AdapterListener {
    fun onNodataChanged(isEmpty: Boolean)
}
