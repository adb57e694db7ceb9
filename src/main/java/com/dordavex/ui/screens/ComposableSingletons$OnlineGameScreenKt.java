/*
 * Provides one column-content composable lambda, created once during static field initialization
 * and returned unchanged by its getter. It draws a single "Game over" line in the Fg1 colour with
 * TitleMedium type and Black font weight. Apart from that it only handles skipping and optional
 * tracing.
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
import kotlin.jvm.functions.Function3;
import org.jetbrains.annotations.NotNull;

public final class ComposableSingletons$OnlineGameScreenKt {
    @NotNull
    public static final ComposableSingletons$OnlineGameScreenKt INSTANCE = new ComposableSingletons$OnlineGameScreenKt();

    @NotNull
    private static Function3<ColumnScope, Composer, Integer, Unit> lambda_940091614 = (Function3) ComposableLambdaKt.composableLambdaInstance(
        -940091614,
        false,
        (Function3<ColumnScope, Composer, Integer, Unit>) (scope, _composer, _rcount) -> {
            ComposerKt.sourceInformation(_composer, "C541@23882L212:OnlineGameScreen.kt#nhyegi");
            // Example of the skip test: flags of 16 mask to 16, so the body is skipped if the
            // composer is skipping. Flags of 1 or 17 mask to other values, and the text is drawn.
            if ((_rcount & 17) == 16 && _composer.getSkipping()) {
                _composer.skipToGroupEnd();
                return Unit.INSTANCE;
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-940091614, _rcount, -1, "com.dordavex.ui.screens.ComposableSingletons$OnlineGameScreenKt.lambda$-940091614.<anonymous> (OnlineGameScreen.kt:541)");
            }
            // The explicit Black weight takes precedence over any weight set in the TitleMedium
            // style.
            TextKt.Text__4IGK_g("Game over", null, DordaVexColors.INSTANCE.getFg1_0d7_KjU(), 0L, null, FontWeight.Companion.getBlack(), null, 0L, null, null, 0L, 0, false, 0, 0, null, DordaVexType.INSTANCE.getTitleMedium(), _composer, 196614, 0, 65498);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            return Unit.INSTANCE;
        }
    );

    @NotNull
    public final Function3<ColumnScope, Composer, Integer, Unit> getLambda$_940091614$app_debug() {
        return lambda_940091614;
    }
}
