/*
 * Holds two composable row-content lambdas, each built once in the static initializer and then
 * handed out unchanged by its getter, so every caller and every recomposition reuses the same
 * instance. The first draws the auto-mirrored back arrow at 24 dp in the DordaVex Fg1 colour. The
 * second draws the auto-mirrored forward arrow at 24 dp in white. Both run the same sequence:
 * record source information, skip the body when allowed, and otherwise wrap the icon call in trace
 * start and end calls when tracing is on.
 */
package com.dordavex.ui.screens;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.automirrored.filled.ArrowBackKt;
import androidx.compose.material.icons.automirrored.filled.ArrowForwardKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.unit.Dp;
import com.dordavex.ui.gamekit.DordaVexColors;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import org.jetbrains.annotations.NotNull;

public final class ComposableSingletons$GameSetupScreenKt {
  @NotNull
  public static final ComposableSingletons$GameSetupScreenKt INSTANCE;

  @NotNull
  private static Function3<RowScope, Composer, Integer, Unit> lambda_1040440451;

  @NotNull
  private static Function3<RowScope, Composer, Integer, Unit> lambda_1367674709;

  private ComposableSingletons$GameSetupScreenKt() {
    super();
  }

  static {
    INSTANCE = new ComposableSingletons$GameSetupScreenKt();
    // The number given as the lambda's key is the same one passed to traceEventStart below, so
    // trace events line up with this group.
    lambda_1040440451 = (Function3) ComposableLambdaKt.composableLambdaInstance(
      1040440451,
      false,
      (Function3<RowScope, Composer, Integer, Unit>) (scope, _composer, _rcount) -> {
        ComposerKt.sourceInformation(_composer, "C138@6052L282:GameSetupScreen.kt#nhyegi");
        // Skipping happens only when the masked flags equal 16 and the composer reports that it
        // may skip. For example, _rcount 16 masks to 16 and can skip, while 17 masks to 17 and
        // always draws.
        if ((_rcount & 17) == 16 && _composer.getSkipping()) {
          _composer.skipToGroupEnd();
        } else {
          if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1040440451, _rcount, -1, "com.dordavex.ui.screens.ComposableSingletons$GameSetupScreenKt.lambda$1040440451.<anonymous> (GameSetupScreen.kt:138)");
          }
          // A null content description leaves the icon without its own accessibility label, so any
          // spoken description has to come from the surrounding control.
          IconKt.Icon_ww6aTOc(ArrowBackKt.getArrowBack(Icons.AutoMirrored.Filled.INSTANCE), null, SizeKt.size_3ABfNKs((Modifier)Modifier.Companion_2, Dp.constructor_impl(((float)24))), DordaVexColors.INSTANCE.getFg1_0d7_KjU(), _composer, 432, 0);
          if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
          }
        }
        return Unit.INSTANCE;
      }
    );
    lambda_1367674709 = (Function3) ComposableLambdaKt.composableLambdaInstance(
      1367674709,
      false,
      (Function3<RowScope, Composer, Integer, Unit>) (scope, _composer, _rcount) -> {
        ComposerKt.sourceInformation(_composer, "C691@28517L236:GameSetupScreen.kt#nhyegi");
        if ((_rcount & 17) == 16 && _composer.getSkipping()) {
          _composer.skipToGroupEnd();
        } else {
          if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1367674709, _rcount, -1, "com.dordavex.ui.screens.ComposableSingletons$GameSetupScreenKt.lambda$1367674709.<anonymous> (GameSetupScreen.kt:691)");
          }
          // Same size and layout as the back arrow, but tinted plain white rather than with the
          // theme's Fg1 colour.
          IconKt.Icon_ww6aTOc(ArrowForwardKt.getArrowForward(Icons.AutoMirrored.Filled.INSTANCE), null, SizeKt.size_3ABfNKs((Modifier)Modifier.Companion_2, Dp.constructor_impl(((float)24))), Color.Companion.getWhite_0d7_KjU(), _composer, 3504, 0);
          if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
          }
        }
        return Unit.INSTANCE;
      }
    );
  }

  @NotNull
  public final Function3<RowScope, Composer, Integer, Unit> getLambda$1040440451$app_debug() {
    return lambda_1040440451;
  }

  @NotNull
  public final Function3<RowScope, Composer, Integer, Unit> getLambda$1367674709$app_debug() {
    return lambda_1367674709;
  }
}
