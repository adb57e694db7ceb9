/*
 * Holds a single empty ColumnScope composable lambda, created once and handed out unchanged by its
 * getter.
 */
package com.dordavex.ui.gamekit

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

public object ComposableSingletonsGameDialog {
  private val emptyContent: @Composable ColumnScope.() -> Unit = {
  }

  public fun getEmptyContent(): @Composable ColumnScope.() -> Unit =
      emptyContent
}
