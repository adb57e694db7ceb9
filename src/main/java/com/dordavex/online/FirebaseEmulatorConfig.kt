/*
 * Gives the emulator ports and picks the host used to reach local Firebase emulators, judged from
 * the device's build fingerprint and hardware.
 */
package com.dordavex.online

import android.os.Build

object FirebaseEmulatorConfig {
    private const val TAG = "FirebaseEmulators"
    private const val FUNCTIONS_PORT = 5001
    private const val FIRESTORE_PORT = 8080
    private const val AUTH_PORT = 9099

    @Volatile
    private var configured = false

    fun configureIfNeeded() {}

    private val emulatorHost: String
        get() {
            // A match on any one of these four checks counts as an emulator; a real device gets
            // the loopback address.
            val looksLikeEmulator = Build.FINGERPRINT.startsWith("generic") ||
                Build.FINGERPRINT.contains("emulator") ||
                Build.HARDWARE.contains("goldfish") ||
                Build.HARDWARE.contains("ranchu")
            // The Android emulator reaches the host machine through 10.0.2.2.
            return if (looksLikeEmulator) "10.0.2.2" else "127.0.0.1"
        }
}
