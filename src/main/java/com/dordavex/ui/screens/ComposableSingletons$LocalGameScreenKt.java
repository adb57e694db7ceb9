/*
 * Provides one column-content composable lambda, built once when the class loads and returned as
 * the same instance by its getter. It shows a "Next Hand" title in Fg1 with TitleMedium, a
 * BodySmall line in Fg2 about the dealer rotating, and a "Dealing..." button whose click handler
 * does nothing. The handler is stored in the composition, so every recomposition passes the
 * identical function object to GameButton.
 */
package com.dordavex.ui.screens;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import com.dordavex.ui.gamekit.GameButtonKt;
import com.dordavex.ui.gamekit.DordaVexColors;
import com.dordavex.ui.gamekit.DordaVexType;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import org.jetbrains.annotations.NotNull;

public final class ComposableSingletons$LocalGameScreenKt {
    @NotNull
    public static final ComposableSingletons$LocalGameScreenKt INSTANCE = new ComposableSingletons$LocalGameScreenKt();

    @NotNull
    private static Function3<ColumnScope, Composer, Integer, Unit> lambda_1528573775 = (Function3) ComposableLambdaKt.composableLambdaInstance(
        -1528573775,
        false,
        (Function3<ColumnScope, Composer, Integer, Unit>) (scope, _composer, _rcount) -> {
            ComposerKt.sourceInformation(_composer, "C1147@53959L136,1152@54104L161,1157@54317L2,1157@54274L81:LocalGameScreen.kt#nhyegi");
            // When the flags and the composer allow skipping, the method returns at once, before
            // any trace call, so no traceEventEnd is left unmatched.
            if ((_rcount & 17) == 16 && _composer.getSkipping()) {
                _composer.skipToGroupEnd();
                return Unit.INSTANCE;
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1528573775, _rcount, -1, "com.dordavex.ui.screens.ComposableSingletons$LocalGameScreenKt.lambda$-1528573775.<anonymous> (LocalGameScreen.kt:1147)");
            }
            TextKt.Text__4IGK_g("Next Hand", null, DordaVexColors.INSTANCE.getFg1_0d7_KjU(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, DordaVexType.INSTANCE.getTitleMedium(), _composer, 6, 0, 65530);
            TextKt.Text__4IGK_g("Dealer rotates and cards shuffle in.", null, DordaVexColors.INSTANCE.getFg2_0d7_KjU(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, DordaVexType.INSTANCE.getBodySmall(), _composer, 6, 0, 65530);
            // Remembered no-op click handler for the dealing button
            ComposerKt.sourceInformationMarkerStart(_composer, -80570765, "CC(remember):LocalGameScreen.kt#9igjgp");
            // On the first composition the slot holds Composer's empty marker, so a new handler is
            // made and saved. Later passes read back that saved handler.
            Object onClick = _composer.rememberedValue();
            if (onClick == Composer.Companion_2.getEmpty()) {
                onClick = (Function0<Unit>) () -> Unit.INSTANCE;
                _composer.updateRememberedValue(onClick);
            }
            // The end marker must follow the start marker on every path, including when the stored
            // handler is reused.
            ComposerKt.sourceInformationMarkerEnd(_composer);
            GameButtonKt.GameButton("Dealing...", (Function0) onClick, null, null, false, true, false, null, _composer, 221238, 204);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            return Unit.INSTANCE;
        }
    );

    @NotNull
    public final Function3<ColumnScope, Composer, Integer, Unit> getLambda$_1528573775$app_debug() {
        return lambda_1528573775;
    }
}
