/*
 * Exercises Downloader, LocalPdfState, RemotePdfState and PdfPage under Robolectric, against a
 * loopback HTTP server serving files from a temporary folder. Test PDFs are written with PDFBox,
 * so page 1 measures 200 by 100 points. Content is hosted in a fresh activity, and the main looper
 * is idled so composition and layout run before the assertions.
 */
package dev.zt64.compose.pdf

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.IntSize
import com.sun.net.httpserver.HttpServer
import dev.zt64.compose.pdf.component.PdfPage
import dev.zt64.compose.pdf.remote.Downloader
import dev.zt64.compose.pdf.remote.HttpException
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PdfPageTest {
    @get:Rule
    val tmp = TemporaryFolder()

    // Serves the files in tmp; "r" redirects to a.pdf, any other path is a 404.
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") {
            // The request path starts with a slash, so a.pdf resolves to a child of the temporary
            // folder.
            val file = File(tmp.root, it.requestURI.path)
            // This header is sent with every response but is only acted on for the 302, where it
            // resolves to /a.pdf.
            it.responseHeaders.add("Location", "a.pdf")
            // For example, b is no file and is not named r, so it gets a 404; a missing file has
            // length 0, which HttpServer treats as a chunked, empty body.
            it.sendResponseHeaders(if (file.isFile) 200 else if (file.name == "r") 302 else 404, file.length())
            if (file.isFile) it.responseBody.write(file.readBytes())
            it.close()
        }
        start()
    }

    /**
     * Port 0 at creation picks a free port, so the real one is read back here.
     */
    private fun url(name: String) = URL("http://127.0.0.1:${server.address.port}/$name")

    // Two pages of different sizes, in points.
    private fun pdf(name: String) = tmp.newFile(name).apply {
        PDDocument().use {
            it.addPage(PDPage(PDRectangle(100f, 50f)))
            it.addPage(PDPage(PDRectangle(200f, 100f)))
            it.save(this)
        }
    }

    private fun show(content: @Composable () -> Unit) {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContentView(ComposeView(activity).apply { setContent(content) })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun download() = runBlocking {
        val source = pdf("a.pdf")
        // The new directory does not exist yet, so the download has to create it.
        val dest = File(tmp.root, "new/a.pdf")
        // Turns off the JDK's default redirect following, so reaching a.pdf through r rests on
        // Downloader handling the 302 itself.
        HttpURLConnection.setFollowRedirects(false)
        assertEquals(source.length(), Downloader.download(url("r"), dest))
        assertEquals(source.readText(), dest.readText())

        val error = assertThrows(HttpException::class.java) { runBlocking { Downloader.download(url("b"), dest) } }
        assertEquals("404: Not Found", error.message)
    }

    @Test
    fun localPage() {
        val state = LocalPdfState(pdf("a.pdf"))
        assertEquals(Size(200f, 100f), state.renderPage(1).intrinsicSize)
        // Only indices 0 and 1 exist in the two-page file.
        assertEquals("Page index out of bounds", assertThrows(IllegalArgumentException::class.java) { state.renderPage(2) }.message)

        var size = IntSize.Zero
        show { Box { PdfPage(state, 1, Modifier.onSizeChanged { size = it }) } }
        assertEquals(IntSize(200, 100), size)
    }

    @Test
    fun remotePage() {
        pdf("a.pdf")
        tmp.newFile("text.pdf").writeText("not a PDF")
        // a.pdf succeeds, b gets a 404, and text.pdf downloads but fails to open as a PDF.
        val states = listOf("a.pdf", "b", "text.pdf").map { RemotePdfState(url(it), File(tmp.root, "dl/$it")) }
        val shown = arrayOfNulls<String>(3)
        show {
            states.forEachIndexed { i, state ->
                PdfPage(state, 1, Modifier.onSizeChanged { shown[i] = "page" }, loadingIndicator = {
                    shown[i] = "loading"
                }, errorIndicator = { shown[i] = "error" })
                PdfPage(state, 0) // default indicators
            }
        }
        // Before load every state is Loading, so each custom loading indicator has run.
        assertEquals(listOf("loading", "loading", "loading"), shown.toList())

        runBlocking { states.forEach { it.load() } }
        // Lets the state changes from load recompose the pages before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(LoadState.Success, LoadState.Error, LoadState.Error), states.map { it.loadState })
        assertEquals(listOf("page", "error", "error"), shown.toList())
    }
}
