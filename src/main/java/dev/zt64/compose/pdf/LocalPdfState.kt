package dev.zt64.compose.pdf

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.ui.graphics.painter.Painter
import dev.zt64.compose.pdf.util.renderPage
import java.io.File

/** A PDF document read from a local [file]; it is opened at once, so it is always loaded. */
class LocalPdfState(file: File) : PdfState {
    /**
     * PdfRenderer gets the read-only descriptor; a file that is not a PDF throws IOException here.
     */
    private val renderer = PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))

    override fun renderPage(index: Int): Painter = renderer.renderPage(index)
}
