/*
 * Bundles one bot play decision: the chosen card and intent, per-card scores and traces, memory,
 * signal read and reasons.
 */
package com.dordavex.engine

data class BotPlayEvaluation(
    val selectedCard: Card,
    val intent: BotPlayIntent,
    val cardScores: Map<Card, Double>,
    val traces: List<CardScoreTrace>,
    val publicMemory: PublicCardMemory,
    val signalRead: PartnershipSignalRead,
    val reasons: List<String>,
)
