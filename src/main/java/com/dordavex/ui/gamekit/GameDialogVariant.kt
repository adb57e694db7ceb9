/*
 * Names five dialog kinds: success, failure, warning, info and victory.
 */
package com.dordavex.ui.gamekit

enum class GameDialogVariant {
    Success,
    Failure,
    Warning,
    Info,
    Victory
}
