/*
 * Provides one row-content composable lambda, created once in the static initializer and returned
 * unchanged by its getter. It draws the auto-mirrored back arrow at 24 dp, tinted with the
 * DordaVex Fg1 colour and given no content description. The drawing call and its arguments match
 * the back-arrow lambda used for the game setup screen.
 */
package com.dordavex.ui.screens;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.automirrored.filled.ArrowBackKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.unit.Dp;
import com.dordavex.ui.gamekit.DordaVexColors;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import org.jetbrains.annotations.NotNull;

public final class ComposableSingletons$PartnerBotSettingsScreenKt {
  @NotNull
  public static final ComposableSingletons$PartnerBotSettingsScreenKt INSTANCE;

  @NotNull
  private static Function3<RowScope, Composer, Integer, Unit> lambda_842871845;

  private ComposableSingletons$PartnerBotSettingsScreenKt() {
    super();
  }

  static {
    INSTANCE = new ComposableSingletons$PartnerBotSettingsScreenKt();
    // The negative key is also passed unchanged to traceEventStart, so both calls identify the
    // same group.
    lambda_842871845 = (Function3) ComposableLambdaKt.composableLambdaInstance(
      -842871845,
      false,
      (Function3<RowScope, Composer, Integer, Unit>) (scope, _composer, _rcount) -> {
        ComposerKt.sourceInformation(_composer, "C100@4370L282:PartnerBotSettingsScreen.kt#nhyegi");
        // When the masked flags equal 16 and the composer can skip, the icon keeps its earlier
        // output instead of being drawn again.
        if ((_rcount & 17) == 16 && _composer.getSkipping()) {
          _composer.skipToGroupEnd();
        } else {
          if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-842871845, _rcount, -1, "com.dordavex.ui.screens.ComposableSingletons$PartnerBotSettingsScreenKt.lambda$-842871845.<anonymous> (PartnerBotSettingsScreen.kt:100)");
          }
          IconKt.Icon_ww6aTOc(ArrowBackKt.getArrowBack(Icons.AutoMirrored.Filled.INSTANCE), null, SizeKt.size_3ABfNKs((Modifier)Modifier.Companion_2, Dp.constructor_impl(((float)24))), DordaVexColors.INSTANCE.getFg1_0d7_KjU(), _composer, 432, 0);
          if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
          }
        }
        return Unit.INSTANCE;
      }
    );
  }

  /**
   * Every call returns the same stored lambda.
   */
  @NotNull
  public final Function3<RowScope, Composer, Integer, Unit> getLambda$_842871845$app_debug() {
    return lambda_842871845;
  }
}
