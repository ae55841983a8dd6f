/*
 * Feeds a ViewPager one ImageView per entry of sliderImageUrls. Each URL is loaded with Glide, and
 * a tap passes that page's URL to listener. Pages are added in instantiateItem and removed in
 * destroyItem.
 */
package com.belrovex.viewpagerdemo

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide

class
ImageAdapter(var context: Context, var listener: ImageClickListener, var sliderImageUrls: ArrayList<String>) : PagerAdapter() {
    // instantiateItem returns the ImageView itself as the page key, so equality with the view
    // identifies the page.
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        Glide.with(context).load(sliderImageUrls[position]).into(imageView)
        container.addView(imageView, 0)
        imageView.setOnClickListener {
            listener.imageClicked(sliderImageUrls[position])
        }
        return imageView

    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as ImageView)
    }

    override fun getCount(): Int {
        return sliderImageUrls.size
    }
}
