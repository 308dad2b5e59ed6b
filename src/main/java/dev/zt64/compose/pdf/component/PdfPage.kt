/*
 * Shows one page of a PdfState as an image, or an indicator while a remote document is still
 * loading or has failed. Only a RemotePdfState has a load state; every other state is drawn as if
 * loaded.
 */
package dev.zt64.compose.pdf.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dev.zt64.compose.pdf.LoadState
import dev.zt64.compose.pdf.PdfState
import dev.zt64.compose.pdf.RemotePdfState

/**
 * The index picks the page handed to state.renderPage. The modifier and contentScale apply only to
 * the loaded page, not to either indicator.
 */
@Composable
fun PdfPage(
    state: PdfState,
    index: Int,
    modifier: Modifier = Modifier,
    loadingIconTint: Color = Color.Gray,
    errorIconTint: Color = Color.Red,
    iconSize: Dp = 40.dp,
    loadingIndicator: @Composable () -> Unit = {
        Image(
            painter = state.renderPage(index),
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            colorFilter = if (loadingIconTint == Color.Unspecified) null else ColorFilter.tint(loadingIconTint)
        )
    },
    errorIndicator: @Composable () -> Unit = {
        Image(
            painter = state.renderPage(index),
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            colorFilter = if (errorIconTint == Color.Unspecified) null else ColorFilter.tint(errorIconTint)
        )
    },
    contentScale: ContentScale = ContentScale.Fit
) {
    // A state that is not a RemotePdfState counts as Success, so it renders at once.
    val loadState = (state as? RemotePdfState)?.loadState ?: LoadState.Success

    when (loadState) {
        // The white background shows through any transparent parts of the rendered page.
        LoadState.Success -> {
            Image(
                painter = state.renderPage(index),
                contentDescription = null,
                modifier = modifier.background(color = Color.White),
                contentScale = contentScale
            )
        }

        // Either indicator takes the page's place. With the default indicators, a tint of
        // Color.Unspecified draws the image with no colour filter.
        LoadState.Loading -> loadingIndicator()
        LoadState.Error -> errorIndicator()
    }
}
