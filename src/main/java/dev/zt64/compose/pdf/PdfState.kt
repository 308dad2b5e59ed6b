package dev.zt64.compose.pdf

import androidx.compose.ui.graphics.painter.Painter

/** A PDF document whose pages PdfPage draws. */
interface PdfState {
    /**
     * index is zero-based, and an index past the last page throws.
     */
    fun renderPage(index: Int): Painter
}
