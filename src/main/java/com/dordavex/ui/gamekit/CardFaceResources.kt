/*
 * Maps a card to the drawable resource id of its face image through an extension on Card that
 * switches first on suit and then on rank. Each of the four suit branches holds one entry per
 * rank, thirteen in all, so every suit-rank pair resolves to its own image. Only the Int id is
 * returned, and loading or drawing the image is left to the caller.
 */
package com.dordavex.ui.gamekit

import androidx.annotation.DrawableRes
import com.dordavex.R
import com.dordavex.engine.Card
import com.dordavex.engine.Rank
import com.dordavex.engine.Suit

/**
 * The annotation lets Android lint flag callers that use the returned Int where a drawable id is
 * not expected, since the value is a resource id and not an image.
 */
@DrawableRes
fun Card.faceDrawableRes(): Int = when (suit) {
    // Both whens are expressions without an else, so the compiler requires them to cover every
    // suit and every rank, and adding an entry to either type stops the build until a branch is
    // added here.
    Suit.SPADES -> when (rank) {
        Rank.TWO -> R.drawable.card_face_2_spades
        Rank.THREE -> R.drawable.card_face_3_spades
        Rank.FOUR -> R.drawable.card_face_4_spades
        Rank.FIVE -> R.drawable.card_face_5_spades
        Rank.SIX -> R.drawable.card_face_6_spades
        Rank.SEVEN -> R.drawable.card_face_7_spades
        Rank.EIGHT -> R.drawable.card_face_8_spades
        Rank.NINE -> R.drawable.card_face_9_spades
        Rank.TEN -> R.drawable.card_face_10_spades
        // Number ranks put digits in the resource name while jacks, queens, kings and aces put
        // words, so each name follows card_face_<rank>_<suit>.
        Rank.JACK -> R.drawable.card_face_jack_spades
        Rank.QUEEN -> R.drawable.card_face_queen_spades
        Rank.KING -> R.drawable.card_face_king_spades
        Rank.ACE -> R.drawable.card_face_ace_spades
    }
    // For example, a card with suit HEARTS and rank QUEEN goes through this branch and resolves to
    // card_face_queen_hearts.
    Suit.HEARTS -> when (rank) {
        Rank.TWO -> R.drawable.card_face_2_hearts
        Rank.THREE -> R.drawable.card_face_3_hearts
        Rank.FOUR -> R.drawable.card_face_4_hearts
        Rank.FIVE -> R.drawable.card_face_5_hearts
        Rank.SIX -> R.drawable.card_face_6_hearts
        Rank.SEVEN -> R.drawable.card_face_7_hearts
        Rank.EIGHT -> R.drawable.card_face_8_hearts
        Rank.NINE -> R.drawable.card_face_9_hearts
        Rank.TEN -> R.drawable.card_face_10_hearts
        Rank.JACK -> R.drawable.card_face_jack_hearts
        Rank.QUEEN -> R.drawable.card_face_queen_hearts
        Rank.KING -> R.drawable.card_face_king_hearts
        Rank.ACE -> R.drawable.card_face_ace_hearts
    }
    Suit.DIAMONDS -> when (rank) {
        Rank.TWO -> R.drawable.card_face_2_diamonds
        Rank.THREE -> R.drawable.card_face_3_diamonds
        Rank.FOUR -> R.drawable.card_face_4_diamonds
        Rank.FIVE -> R.drawable.card_face_5_diamonds
        Rank.SIX -> R.drawable.card_face_6_diamonds
        Rank.SEVEN -> R.drawable.card_face_7_diamonds
        Rank.EIGHT -> R.drawable.card_face_8_diamonds
        Rank.NINE -> R.drawable.card_face_9_diamonds
        Rank.TEN -> R.drawable.card_face_10_diamonds
        Rank.JACK -> R.drawable.card_face_jack_diamonds
        Rank.QUEEN -> R.drawable.card_face_queen_diamonds
        Rank.KING -> R.drawable.card_face_king_diamonds
        Rank.ACE -> R.drawable.card_face_ace_diamonds
    }
    Suit.CLUBS -> when (rank) {
        Rank.TWO -> R.drawable.card_face_2_clubs
        Rank.THREE -> R.drawable.card_face_3_clubs
        Rank.FOUR -> R.drawable.card_face_4_clubs
        Rank.FIVE -> R.drawable.card_face_5_clubs
        Rank.SIX -> R.drawable.card_face_6_clubs
        Rank.SEVEN -> R.drawable.card_face_7_clubs
        Rank.EIGHT -> R.drawable.card_face_8_clubs
        Rank.NINE -> R.drawable.card_face_9_clubs
        Rank.TEN -> R.drawable.card_face_10_clubs
        Rank.JACK -> R.drawable.card_face_jack_clubs
        Rank.QUEEN -> R.drawable.card_face_queen_clubs
        Rank.KING -> R.drawable.card_face_king_clubs
        Rank.ACE -> R.drawable.card_face_ace_clubs
    }
}
