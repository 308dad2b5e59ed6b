/*
 * Loading at first, then Success or Error once RemotePdfState.load ends.
 */
package dev.zt64.compose.pdf

enum class LoadState { Loading, Success, Error }
