/*
 * Renders a bot evaluation as text: a header with the selected card and intent, then every traced
 * card by descending final score, each followed by its signed adjustments. JvmName places this
 * extension in the BotPlayEvaluatorKt class for Java callers.
 */
@file:JvmName("BotPlayEvaluatorKt")

package com.dordavex.engine

fun BotPlayEvaluation.toDebugString(): String {
    // An empty trace list returns this fixed text, so no header is printed.
    if (traces.isEmpty()) return "Bot trace disabled"
    return buildString {
        appendLine("Selected: ${selectedCard.rank.label}${selectedCard.suit.symbol} (${intent})")
        traces
            .sortedByDescending { it.finalScore }
            .forEach { trace ->
                appendLine("- ${trace.card.rank.label}${trace.card.suit.symbol}: ${"%.2f".format(trace.finalScore)}")
                // Deltas print with an explicit sign, so 1.5 shows as +1.50.
                trace.adjustments.forEach { adj ->
                    appendLine("    * ${adj.key}: ${"%+.2f".format(adj.delta)} (${adj.reason})")
                }
            }
    }
}
