package com.dordavex.ui.gamekit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

public object ComposableSingletonsGameDialog {
  /**
   * Kept as one stored instance so every caller gets the same empty content lambda.
   */
  private val `lambda-655257453`: @Composable ColumnScope.() -> Unit = {
  }

  public fun `getLambda-655257453`(): @Composable ColumnScope.() -> Unit =
      `lambda-655257453`
}
