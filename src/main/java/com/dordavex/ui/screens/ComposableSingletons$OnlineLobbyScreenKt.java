/*
 * Holds two composable lambdas, built once in the static initializer and returned unchanged by
 * their getters. One has no receiver and shows a plain "Room code" text. The other is column
 * content that shows a "Connecting" title in TitleLarge with Black weight, followed by a BodySmall
 * line about signing in and opening the online lobby. Because their receivers differ, the first
 * takes two parameters and the second takes three, and each uses its own skip mask.
 */
package com.dordavex.ui.screens;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.text.font.FontWeight;
import com.dordavex.ui.gamekit.DordaVexColors;
import com.dordavex.ui.gamekit.DordaVexType;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import org.jetbrains.annotations.NotNull;

public final class ComposableSingletons$OnlineLobbyScreenKt {
  @NotNull
  public static final ComposableSingletons$OnlineLobbyScreenKt INSTANCE;

  /**
   * Stored as a two-argument function because this content has no layout-scope receiver.
   */
  @NotNull
  private static Function2<Composer, Integer, Unit> lambda_1859920408;

  @NotNull
  private static Function3<ColumnScope, Composer, Integer, Unit> lambda_2058273140;

  private ComposableSingletons$OnlineLobbyScreenKt() {
    super();
  }

  static {
    INSTANCE = new ComposableSingletons$OnlineLobbyScreenKt();
    lambda_1859920408 = (Function2) ComposableLambdaKt.composableLambdaInstance(
      1859920408,
      false,
      (Function2<Composer, Integer, Unit>) (_composer, _rcount) -> {
        ComposerKt.sourceInformation(_composer, "C122@5162L17:OnlineLobbyScreen.kt#nhyegi");
        // Without a scope argument the test masks with 3 rather than 17. Flags of 2 can skip when
        // the composer is skipping, while flags of 3 always compose the text.
        if ((_rcount & 3) == 2 && _composer.getSkipping()) {
          _composer.skipToGroupEnd();
          return Unit.INSTANCE;
        }
        if (ComposerKt.isTraceInProgress()) {
          ComposerKt.traceEventStart(1859920408, _rcount, -1, "com.dordavex.ui.screens.ComposableSingletons$OnlineLobbyScreenKt.lambda$1859920408.<anonymous> (OnlineLobbyScreen.kt:122)");
        }
        // Only the string is supplied: the colour is passed as 0L and the style as null, so this
        // text does not use the DordaVex palette or type scale applied elsewhere in this file.
        TextKt.Text__4IGK_g("Room code", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, _composer, 6, 0, 131070);
        if (ComposerKt.isTraceInProgress()) {
          ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
      }
    );
    lambda_2058273140 = (Function3) ComposableLambdaKt.composableLambdaInstance(
      -2058273140,
      false,
      (Function3<ColumnScope, Composer, Integer, Unit>) (scope, _composer, _rcount) -> {
        ComposerKt.sourceInformation(_composer, "C139@5967L114,140@6106L112:OnlineLobbyScreen.kt#nhyegi");
        // Column content uses the wider mask of 17, matching the other three-argument lambdas in
        // these screens.
        if ((_rcount & 17) == 16 && _composer.getSkipping()) {
          _composer.skipToGroupEnd();
          return Unit.INSTANCE;
        }
        if (ComposerKt.isTraceInProgress()) {
          ComposerKt.traceEventStart(-2058273140, _rcount, -1, "com.dordavex.ui.screens.ComposableSingletons$OnlineLobbyScreenKt.lambda$-2058273140.<anonymous> (OnlineLobbyScreen.kt:139)");
        }
        TextKt.Text__4IGK_g("Connecting", null, DordaVexColors.INSTANCE.getFg1_0d7_KjU(), 0L, null, FontWeight.Companion.getBlack(), null, 0L, null, null, 0L, 0, false, 0, 0, null, DordaVexType.INSTANCE.getTitleLarge(), _composer, 196614, 0, 65498);
        TextKt.Text__4IGK_g("Signing in and opening the online lobby.", null, DordaVexColors.INSTANCE.getFg2_0d7_KjU(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, DordaVexType.INSTANCE.getBodySmall(), _composer, 6, 0, 65530);
        if (ComposerKt.isTraceInProgress()) {
          ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
      }
    );
  }

  /**
   * Returns the same instance on every call, since the field is assigned only in the static
   * initializer.
   */
  @NotNull
  public final Function3<ColumnScope, Composer, Integer, Unit> getLambda$_2058273140$app_debug() {
    return lambda_2058273140;
  }

  @NotNull
  public final Function2<Composer, Integer, Unit> getLambda$1859920408$app_debug() {
    return lambda_1859920408;
  }
}
