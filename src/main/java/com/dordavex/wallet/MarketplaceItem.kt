/*
 * Describes an item by id, display name and integer cost.
 */
package com.dordavex.wallet

interface MarketplaceItem {
    val id: String
    val displayName: String
    val cost: Int
}
