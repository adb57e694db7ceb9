/*
 * Maps each GameSound entry to the base name of a raw resource, which GameSoundPlayer.loadAll
 * passes to getIdentifier; a name with no matching file yields id 0, so that sound is never loaded
 * and play does nothing for it.
 */
package com.dordavex.ui.effects

/**
 * Being a when expression over the enum, it must cover every entry, so a new GameSound will not
 * compile until it gets a name here.
 */
internal fun GameSound.toResName(): String = when (this) {
    GameSound.CardPlace -> "card_place"
    GameSound.CardSlide -> "card_slide"
    GameSound.BidSelect -> "bid_select"
    GameSound.BidLock -> "bid_lock"
    GameSound.Cut -> "cut"
    GameSound.Overcut -> "overcut"
    GameSound.TrickWin -> "trick_win"
    GameSound.ScoreTick -> "score_tick"
    GameSound.BagWarning -> "bag_warning"
    GameSound.BagPenalty -> "bag_penalty"
    GameSound.RoundSuccess -> "round_success"
    GameSound.RoundFail -> "round_fail"
    GameSound.NilSuccess -> "nil_success"
    // Both nil outcomes share one file, so loadAll loads it twice under separate pool ids.
    GameSound.NilBroken, GameSound.NilFail -> "nil_broken"
    GameSound.GameWin -> "game_win"
    GameSound.GameLose -> "game_lose"
    GameSound.HumanTurn -> "human_turn"
    GameSound.ButtonTap -> "button_tap"
    GameSound.DealStart -> "deal_start"
    GameSound.BidReveal -> "bid_reveal"
    GameSound.LeadSuit -> "lead_suit"
    GameSound.Slough -> "slough"
    GameSound.ContractMade -> "contract_made"
    GameSound.NilAlive -> "nil_alive"
    GameSound.Boston -> "boston"
    GameSound.DealerPass -> "dealer_pass"
}
