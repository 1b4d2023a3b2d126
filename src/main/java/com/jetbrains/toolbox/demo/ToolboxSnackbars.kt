/*
 * Supplies the window's snackbar host, which draws each message of its host state as a
 * DismissableSnackbar.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.material.SnackbarData
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import compose.components.snackbars.DismissableSnackbar

internal object ToolboxSnackbars {
  /**
   * Passed to SnackbarHost as the renderer of every message.
   */
  val snackbar: @Composable (SnackbarData) -> Unit = { data ->
    DismissableSnackbar(data)
  }

  val host: @Composable (SnackbarHostState) -> Unit = { snackbarHostState ->
    val table = stringTable()
    SnackbarHost(snackbarHostState, snackbar = snackbar)
    if (table == null) {
      currentComposer.skipToGroupEnd()
    }
  }
}
