// Stand-in for Cloud Firestore (firebase-firestore is not served here): written from this project's calls only.
package com.google.firebase.firestore

/** A value that the store replaces when it writes; here only the server timestamp. */
class FieldValue private constructor() {
    companion object {
        private val serverTimestamp = FieldValue()

        @JvmStatic
        fun serverTimestamp(): FieldValue = serverTimestamp
    }
}

/** Only merge exists: a set with options merges into the stored document. */
class SetOptions private constructor() {
    companion object {
        private val merge = SetOptions()

        @JvmStatic
        fun merge(): SetOptions = merge
    }
}
