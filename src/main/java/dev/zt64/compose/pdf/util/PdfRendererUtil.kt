/*
 * Renders one PDF page, scaled by display density, into a bitmap and wraps it as a Compose
 * painter.
 */
package dev.zt64.compose.pdf.util

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter

internal fun PdfRenderer.renderPage(index: Int): BitmapPainter {
    require(index in 0..<pageCount) {
        "Page index out of bounds"
    }

    // use closes the page after rendering, while the filled bitmap outlives it.
    val bitmap = openPage(index).use { page ->
        Bitmap.createBitmap(page.width.dp, page.height.dp, Bitmap.Config.ARGB_8888)
            .apply { page.render(this, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY) }
    }

    return BitmapPainter(bitmap.asImageBitmap())
}
