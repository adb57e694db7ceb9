/*
 * Builds random invite codes from a 32-character alphabet that leaves out I, O, 0 and 1.
 */
package com.dordavex.online

import kotlin.random.Random

object InviteCodeGenerator {
    private const val Alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"

    fun generate(length: Int = 6): String =
        buildString(length) {
            repeat(length) {
                // Each character is drawn uniformly and independently, so the default length gives
                // 32^6 possible codes.
                append(Alphabet[Random.nextInt(Alphabet.length)])
            }
        }
}
