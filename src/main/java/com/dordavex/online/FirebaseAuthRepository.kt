/*
 * Gives the current Firebase user id, and signs in anonymously only when no user is signed in yet.
 */
package com.dordavex.online

import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.tasks.await

class FirebaseAuthRepository(
    private val auth: FirebaseAuth = FirebaseAuth.getInstance(),
) {
    val currentUid: String?
        get() = auth.currentUser?.uid

    suspend fun signInAnonymouslyIfNeeded(): String {
        auth.currentUser?.uid?.let { return it }
        // Throws an IllegalStateException when the sign-in result has no user.
        return auth.signInAnonymously().await().user?.uid
            ?: error("Anonymous sign-in did not return a user.")
    }
}
