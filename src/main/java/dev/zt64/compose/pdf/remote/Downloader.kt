package dev.zt64.compose.pdf.remote

import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Utility responsible for downloading remote PDF files.
 *
 * All work is executed on [Dispatchers.IO].
 */
object Downloader {
    /**
     * Download the resource located at [url] and store it at [dest].
     *
     * The [dest] file is overwritten if it already exists.
     *
     * @throws IOException if a network or file-system error occurs.
     * @return the number of bytes written.
     */
    suspend fun download(
        url: URL,
        dest: File
    ): Long = withContext(Dispatchers.IO) {
        // The block's value is the byte count from saveToFile; any non-success status ends in an
        // exception instead.
        with(url) {
            val conn = (openConnection() as HttpURLConnection).apply {
                connectTimeout = 30_000
                readTimeout = 30_000
                requestMethod = "GET"
            }

            // Reading responseCode sends the request, so the timeouts and method above must be set
            // first.
            when (val status = conn.responseCode) {
                HttpURLConnection.HTTP_OK -> saveToFile(conn, dest)

                // Only one redirect hop is followed; the second connection's status is not checked
                // and uses default timeouts.
                HttpURLConnection.HTTP_MOVED_TEMP,
                HttpURLConnection.HTTP_MOVED_PERM,
                HttpURLConnection.HTTP_SEE_OTHER -> {
                    // A missing Location header leaves null here, so URL construction throws
                    // instead of downloading.
                    val location = URL(url, conn.getHeaderField("Location"))
                    saveToFile(location.openConnection() as HttpURLConnection, dest)
                }

                else -> throw HttpException(status, conn.responseMessage.orEmpty())
            }
        }
    }

    /*─────────── internal helpers ───────────*/
    private suspend fun saveToFile(
        conn: HttpURLConnection,
        dest: File
    ): Long = withContext(Dispatchers.IO) {
        // absoluteFile gives a relative dest such as "doc.pdf" a real parent, so mkdirs sees the
        // working directory.
        val parentDir = dest.absoluteFile.parentFile
        if (parentDir?.exists() == false) {
            parentDir.mkdirs()
        }

        // Write to a temporary file first to avoid leaving a partial PDF on failure.
        val tmp = File(dest.parentFile, "${dest.name}.tmp")
        var bytesWritten: Long

        // bytesWritten is assigned inside the use blocks; a failed read or write throws before
        // dest is touched.
        conn.inputStream.use { input ->
            tmp.outputStream().use { output ->
                bytesWritten = input.copyTo(output)
            }
        }

        // renameTo may fail onto an existing file on some platforms, so the old dest is removed
        // first.
        if (dest.exists()) {
            dest.delete()
        }

        // If rename fails, for example across file systems, copy then delete the temporary file.
        if (!tmp.renameTo(dest)) {
            tmp.copyTo(dest, overwrite = true)
            tmp.delete()
        }

        bytesWritten
    }
}
