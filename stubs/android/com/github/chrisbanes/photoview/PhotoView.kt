// Stand-in for the PhotoView library (not served by any registry here): an ImageView that the
// layout can hold and Glide can load into, without pinch zoom.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Only the layout constructor exists here; PhotoView also has a constructor that takes a Context
 * alone.
 */
class PhotoView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs)
