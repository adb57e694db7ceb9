// Stand-in for Cloud Firestore (firebase-firestore is not served here): written from this project's calls only.
// One in-memory store per process. Writes take effect at once, listeners are called on the writing thread,
// and every Task it returns is already complete.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp

class FirebaseFirestore private constructor() {
    private val documents = HashMap<String, Map<String, Any?>>()
    private val listeners = mutableListOf<Listener>()

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    fun batch(): WriteBatch = WriteBatch(this)

    /** Runs the function and stores its writes under one lock, so no other write comes between. */
    fun <TResult> runTransaction(function: Transaction.Function<TResult>): Task<TResult> = completedTask {
        val transaction = Transaction(this)
        // The function runs once, on the calling thread and under this lock. The Android SDK runs
        // it on a background thread and may run it more than once when a document it read changes.
        val (result, changed) = synchronized(this) {
            val result = function.apply(transaction)
            result to store(transaction.writes)
        }
        notifyChanged(changed)
        result
    }

    internal fun write(writes: List<Write>): Task<Void?> = completedTask {
        notifyChanged(synchronized(this) { store(writes) })
        null
    }

    internal fun read(ref: DocumentReference): DocumentSnapshot =
        synchronized(this) { DocumentSnapshot(ref.id, documents[ref.path]) }

    internal fun readCollection(path: String): List<DocumentSnapshot> = synchronized(this) {
        documents.keys.filter { it.substringBeforeLast('/') == path }.sorted()
            .map { DocumentSnapshot(it.substringAfterLast('/'), documents[it]) }
    }

    internal fun listen(matches: (String) -> Boolean, fire: () -> Unit): ListenerRegistration {
        val listener = Listener(matches, fire)
        synchronized(this) { listeners += listener }
        // The first event fires on the calling thread before the registration is returned. The
        // Android SDK delivers it later, on the main thread by default.
        fire()
        return ListenerRegistration { synchronized(this) { listeners -= listener } }
    }

    /** Works every write out before storing any, so a failing write stores nothing. Returns the changed paths. */
    private fun store(writes: List<Write>): Set<String> {
        val next = LinkedHashMap<String, Map<String, Any?>?>()
        for (write in writes) {
            next[write.path] = write.change(if (write.path in next) next[write.path] else documents[write.path])
        }
        val changed = next.filter { (path, data) -> documents[path] != data }
        for ((path, data) in changed) {
            if (data == null) documents.remove(path) else documents[path] = data
        }
        return changed.keys
    }

    private fun notifyChanged(paths: Set<String>) {
        val due = synchronized(this) { listeners.filter { listener -> paths.any(listener.matches) } }
        due.forEach { it.fire() }
    }

    private class Listener(val matches: (String) -> Boolean, val fire: () -> Unit)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

class WriteBatch internal constructor(private val firestore: FirebaseFirestore) {
    private val writes = mutableListOf<Write>()

    fun set(documentRef: DocumentReference, data: Map<String, Any?>): WriteBatch =
        apply { writes += Write.set(documentRef.path, data) }

    /**
     * The batch stays usable after commit here. The Android SDK throws if a committed batch is
     * written to or committed again.
     */
    fun commit(): Task<Void?> = firestore.write(writes.toList())
}

/** Reads see the stored documents; the writes are stored together when the function returns. */
class Transaction internal constructor(private val firestore: FirebaseFirestore) {
    internal val writes = mutableListOf<Write>()

    /**
     * A read after a write is allowed here and sees only stored data. The Android SDK rejects a
     * transaction read that follows a write.
     */
    fun get(documentRef: DocumentReference): DocumentSnapshot = firestore.read(documentRef)

    fun set(documentRef: DocumentReference, data: Map<String, Any?>): Transaction =
        apply { writes += Write.set(documentRef.path, data) }

    fun set(documentRef: DocumentReference, data: Map<String, Any?>, options: SetOptions): Transaction =
        apply { writes += Write.merge(documentRef.path, data) }

    fun update(documentRef: DocumentReference, data: Map<String, Any?>): Transaction =
        apply { writes += Write.update(documentRef.path, data) }

    fun delete(documentRef: DocumentReference): Transaction = apply { writes += Write.delete(documentRef.path) }

    fun interface Function<TResult> {
        fun apply(transaction: Transaction): TResult
    }
}

/** One write: the document's next data from its current data (null: absent). */
internal class Write(val path: String, val change: (Map<String, Any?>?) -> Map<String, Any?>?) {
    companion object {
        fun set(path: String, data: Map<String, Any?>) = Write(path) { stored(data) }

        fun merge(path: String, data: Map<String, Any?>) = Write(path) { (it ?: emptyMap()).mergedWith(stored(data)) }

        fun update(path: String, data: Map<String, Any?>) = Write(path) { current ->
            current ?: throw FirebaseFirestoreException(
                "No document to update: $path",
                FirebaseFirestoreException.Code.NOT_FOUND,
            )
            data.entries.fold(current) { document, (field, value) ->
                document.withField(field.split('.'), storedValue(value))
            }
        }

        fun delete(path: String) = Write(path) { null }
    }
}

internal inline fun <T> completedTask(block: () -> T): Task<T> =
    try {
        Tasks.forResult(block())
    } catch (e: Exception) {
        Tasks.forException(e)
    }

@Suppress("UNCHECKED_CAST")
private fun stored(data: Map<String, Any?>): Map<String, Any?> = storedValue(data) as Map<String, Any?>

/** As Firestore keeps values: whole numbers as Long, decimals as Double, the server timestamp filled in. */
private fun storedValue(value: Any?): Any? = when (value) {
    is FieldValue -> Timestamp.now()
    is Int, is Long, is Short, is Byte -> (value as Number).toLong()
    is Float -> value.toDouble()
    is Map<*, *> -> value.entries.associate { (key, item) -> key.toString() to storedValue(item) }
    is List<*> -> value.map(::storedValue)
    else -> value
}

@Suppress("UNCHECKED_CAST")
private fun Map<String, Any?>.mergedWith(other: Map<String, Any?>): Map<String, Any?> {
    val result = LinkedHashMap(this)
    for ((key, value) in other) {
        val current = result[key]
        result[key] = if (current is Map<*, *> && value is Map<*, *>) {
            (current as Map<String, Any?>).mergedWith(value as Map<String, Any?>)
        } else {
            value
        }
    }
    return result
}

@Suppress("UNCHECKED_CAST")
private fun Map<String, Any?>.withField(path: List<String>, value: Any?): Map<String, Any?> {
    val result = LinkedHashMap(this)
    result[path[0]] = if (path.size == 1) {
        value
    } else {
        ((this[path[0]] as? Map<String, Any?>) ?: emptyMap()).withField(path.drop(1), value)
    }
    return result
}
