/*
 * Callback that receives a tapped image's URL; imageClicked does nothing by default.
 */
package com.belrovex.viewpagerdemo

interface ImageClickListener {
    fun imageClicked(url:String) {}
}
