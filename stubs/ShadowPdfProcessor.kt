// Stand-in for Android's PDF renderer on the Robolectric host: a shadow of the hidden class under
// PdfRenderer, which on a device hands the work to native pdfium; here Apache PDFBox does it.
package dev.zt64.compose.pdf.stubs

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.LoadParams
import android.graphics.pdf.RenderParams
import android.os.ParcelFileDescriptor
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.FileInputStream
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false, minSdk = 35)
class ShadowPdfProcessor {
    private lateinit var document: PDDocument

    // PdfRenderer closes the descriptor itself.
    @Implementation
    fun create(input: ParcelFileDescriptor, params: LoadParams?) {
        document = Loader.loadPDF(FileInputStream(input.fileDescriptor).readBytes())
    }

    @Implementation
    fun getNumPages() = document.numberOfPages

    @Implementation
    fun getPageWidth(index: Int) = document.getPage(index).cropBox.width.toInt()

    @Implementation
    fun getPageHeight(index: Int) = document.getPage(index).cropBox.height.toInt()

    @Implementation
    fun retainPage(index: Int) = Unit

    @Implementation
    fun releasePage(index: Int) = Unit

    // The library passes no clip or transform, which means the page fills the bitmap.
    @Implementation
    fun renderPage(index: Int, bitmap: Bitmap, clip: Rect?, transform: Matrix?, params: RenderParams, forms: Boolean) {
        // Clip and transform are ignored here, unlike on a device, where PdfRenderer applies them.
        val (w, h) = bitmap.width to bitmap.height
        val image = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
        val graphics = image.createGraphics()
        graphics.background = Color(0, 0, 0, 0) // PDFBox clears to it: transparent pages
        PDFRenderer(document).renderPageToGraphics(index, graphics, w / getPageWidth(index).toFloat(), h / getPageHeight(index).toFloat())
        bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h)
    }
}
