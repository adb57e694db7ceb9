/*
 * Stateless singleton usable as an (Enum<*>) -> String, delegating to enumLabel.
 */
package com.dordavex.ui.screens

internal object PartnerBotEnumLabel4 : (Enum<*>) -> String {
    override fun invoke(p1: Enum<*>): String = enumLabel(p1)
}
