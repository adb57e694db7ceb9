/*
 * Enumerates three toast tones, declared in order Success, Warning, Info.
 */
package com.dordavex.ui.mockups

enum class ToastTone { Success, Warning, Info }
