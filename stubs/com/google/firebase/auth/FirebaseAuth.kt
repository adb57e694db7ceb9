// Stand-in for Firebase Auth (firebase-auth is not served here): written from this project's calls only.
// It signs in one anonymous user per process, with a generated uid; no sign-in service is reached.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {
    private val anonymousUser = FirebaseUser(UUID.randomUUID().toString().replace("-", "").take(28))

    /** The signed-in user, null until signInAnonymously. Tests set it to act as another user. */
    @Volatile
    var currentUser: FirebaseUser? = null

    @Synchronized
    fun signInAnonymously(): Task<AuthResult> {
        val user = currentUser ?: anonymousUser
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseUser(val uid: String)

class AuthResult(val user: FirebaseUser?)
