// Stand-in for Cloud Firestore (firebase-firestore is not served here): written from this project's calls only.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import kotlin.random.Random

class CollectionReference internal constructor(
    private val firestore: FirebaseFirestore,
    internal val path: String,
) {
    /** A new document with a generated id of 20 letters and digits. */
    fun document(): DocumentReference =
        document(String(CharArray(20) { ID_CHARS[Random.nextInt(ID_CHARS.length)] }))

    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, "$path/$documentPath")

    /** Called at once, then after each change to a document of this collection. */
    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.listen({ it.substringBeforeLast('/') == path }) {
            listener.onEvent(QuerySnapshot(firestore.readCollection(path)), null)
        }

    private companion object {
        const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    }
}

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    internal val path: String,
) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String): CollectionReference = CollectionReference(firestore, "$path/$collectionPath")

    fun get(): Task<DocumentSnapshot> = completedTask { firestore.read(this) }

    fun set(data: Map<String, Any?>): Task<Void?> = firestore.write(listOf(Write.set(path, data)))

    fun set(data: Map<String, Any?>, options: SetOptions): Task<Void?> =
        firestore.write(listOf(Write.merge(path, data)))

    /** Keys are field paths ("a.b" sets b inside the map a); fails with NOT_FOUND when the document is missing. */
    fun update(data: Map<String, Any?>): Task<Void?> = firestore.write(listOf(Write.update(path, data)))

    fun delete(): Task<Void?> = firestore.write(listOf(Write.delete(path)))

    /** Called at once, then after each change to this document. */
    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.listen({ it == path }) { listener.onEvent(firestore.read(this), null) }
}
