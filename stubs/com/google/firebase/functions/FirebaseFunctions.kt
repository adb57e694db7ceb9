// Stand-in for Cloud Functions for Firebase (firebase-functions is not served here): written from this
// project's calls only. A call runs the callable of that name from CallableRegistry at once, as the signed-in
// user of the FirebaseAuth stand-in; no server is reached.
package com.google.firebase.functions

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth

class FirebaseFunctions private constructor() {
    fun getHttpsCallable(name: String): HttpsCallableReference = HttpsCallableReference(name)

    companion object {
        private val instance = FirebaseFunctions()

        @JvmStatic
        fun getInstance(): FirebaseFunctions = instance
    }
}

class HttpsCallableReference internal constructor(private val name: String) {
    /** A refusal arrives as a FirebaseFunctionsException; any other failure of a callable as INTERNAL. */
    fun call(data: Any?): Task<HttpsCallableResult> =
        try {
            val uid = FirebaseAuth.getInstance().currentUser?.uid
                ?: throw FirebaseFunctionsException("Sign in first.", FirebaseFunctionsException.Code.UNAUTHENTICATED)
            val callable = CallableRegistry.find(name)
                ?: throw FirebaseFunctionsException("No callable named $name.", FirebaseFunctionsException.Code.NOT_FOUND)
            Tasks.forResult(HttpsCallableResult(callable.call(uid, data as? Map<*, *> ?: emptyMap<String, Any?>())))
        } catch (e: FirebaseFunctionsException) {
            Tasks.forException(e)
        } catch (e: Exception) {
            Tasks.forException(FirebaseFunctionsException(e.message ?: "INTERNAL", FirebaseFunctionsException.Code.INTERNAL))
        }
}

class HttpsCallableResult internal constructor(val data: Any?)

class FirebaseFunctionsException(message: String, val code: Code) : FirebaseException(message) {
    enum class Code {
        INVALID_ARGUMENT,
        NOT_FOUND,
        PERMISSION_DENIED,
        FAILED_PRECONDITION,
        INTERNAL,
        UNAVAILABLE,
        UNAUTHENTICATED,
    }
}

/** One callable of the stand-in server: the caller's uid and the call's data in, the answer's data out. */
fun interface CallableHandler {
    fun call(uid: String, data: Map<*, *>): Any?
}

/**
 * The stand-in server's callables by name. Each set of callables is an object in its own file of this package
 * (WalletCallables, OnlineCallables) that registers its callables in its init block; the sets are loaded by
 * class name on the first call, and a set whose file is absent is skipped.
 */
object CallableRegistry {
    private val callables = HashMap<String, CallableHandler>()
    private val callableSets: Unit by lazy {
        for (set in listOf("WalletCallables", "OnlineCallables")) {
            try {
                Class.forName("com.google.firebase.functions.$set", true, CallableRegistry::class.java.classLoader)
            } catch (_: ClassNotFoundException) {
            }
        }
    }

    fun register(name: String, callable: CallableHandler) {
        synchronized(callables) { callables[name] = callable }
    }

    internal fun find(name: String): CallableHandler? {
        callableSets
        return synchronized(callables) { callables[name] }
    }
}
