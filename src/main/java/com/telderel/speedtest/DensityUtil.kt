package com.telderel.speedtest

import android.content.Context

object DensityUtil {
    /** Converts dp to pixels at the display's density. */
    fun dip2px(context: Context, dp: Float): Int = Math.round(dp * context.resources.displayMetrics.density)
}
