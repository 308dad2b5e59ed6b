package dev.zt64.compose.pdf

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import dev.zt64.compose.pdf.remote.Downloader
import java.io.File
import java.io.IOException
import java.net.URL

/** A PDF document at [url], downloaded to [dest] by [load]; PdfPage recomposes as [loadState] changes. */
class RemotePdfState(
    private val url: URL,
    private val dest: File
) : PdfState {
    /**
     * This is Compose state, so composables that read it recompose when load sets it.
     */
    var loadState by mutableStateOf(LoadState.Loading)
        private set

    private var document: LocalPdfState? = null

    // A failed download, or a file that is not a PDF, ends in Error.
    suspend fun load() {
        // Only IOException is caught, so a 404 reaches Error, as remotePage expects, only if
        // Downloader reports it as an IOException.
        loadState = try {
            Downloader.download(url, dest)
            // document is set only after the download finishes, so renderPage shows the blank page
            // until then.
            document = LocalPdfState(dest)
            LoadState.Success
        } catch (e: IOException) {
            LoadState.Error
        }
    }

    // Until the document is loaded a blank page stands in, which the default indicators tint.
    override fun renderPage(index: Int): Painter = document?.renderPage(index) ?: ColorPainter(Color.White)
}
