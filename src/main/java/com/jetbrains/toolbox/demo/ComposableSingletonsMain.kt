package com.jetbrains.toolbox.demo

import androidx.compose.material.SnackbarData
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import compose.components.snackbars.DismissableSnackbar

internal object ComposableSingletonsMainKt {
  val lambda1: @Composable (SnackbarData) -> Unit = { data ->
    DismissableSnackbar(data)
  }

  val lambda2: @Composable (SnackbarHostState) -> Unit = { snackbarHostState ->
    val table = stringTable()
    SnackbarHost(snackbarHostState, snackbar = lambda1)
    if (table == null) {
      currentComposer.skipToGroupEnd()
    }
  }
}
