/*
 * Converts dp counts to rounded pixels using the system display density.
 */
package dev.zt64.compose.pdf.util

import android.content.res.Resources

internal val density: Float
    get() = Resources.getSystem().displayMetrics.density

/**
 * For example, 10 at density 2.75 gives 27.5 + 0.5, truncated to 28.
 */
internal val Int.dp: Int
    get() = (this * density + 0.5f).toInt()
