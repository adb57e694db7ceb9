/*
 * Declares two decision kinds as enum constants: BID and CARD_PLAY.
 */
package com.dordavex.viewmodel

enum class GradedDecisionKind { BID, CARD_PLAY }
