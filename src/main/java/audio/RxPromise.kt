package audio

import android.os.Handler
import android.os.Looper

/**
 * The promise every async call returns. The body runs on [Schedulers.io]; success and failure
 * listeners are called on the main thread, also when they are added after the promise settled.
 * The first resolve or reject settles it, later ones are ignored, and an exception thrown by the
 * body rejects it.
 */
class RxPromise<T, E>(body: (resolve: (T) -> Unit, reject: (E) -> Unit) -> Unit) {

    companion object {
        private fun onMainThread(block: () -> Unit) {
            Handler(Looper.getMainLooper()).post { block() }
        }

        fun <T, E> create(body: (resolve: (T) -> Unit, reject: (E) -> Unit) -> Unit) = RxPromise(body)

        fun <T, E> creator(body: (resolve: (T) -> Unit, reject: (E) -> Unit) -> Unit) = RxPromise(body)

        fun <T, E> deferred(body: (resolve: (T) -> Unit, reject: (E) -> Unit) -> Unit) = RxPromise(body)
    }

    private val lock = Any()
    private var settled = false
    private var resolved = false
    private var value: T? = null
    private var error: E? = null
    private val successListeners = ArrayList<(T) -> Unit>()
    private val failureListeners = ArrayList<(E) -> Unit>()

    init {
        Schedulers.io().execute {
            try {
                body(::resolve, ::reject)
            } catch (e: Throwable) {
                @Suppress("UNCHECKED_CAST")
                reject(e as E)
            }
        }
    }

    private fun resolve(value: T) {
        val listeners = synchronized(lock) {
            if (settled) return
            settled = true
            resolved = true
            this.value = value
            successListeners.toList()
        }
        listeners.forEach { listener -> onMainThread { listener(value) } }
    }

    private fun reject(error: E) {
        val listeners = synchronized(lock) {
            if (settled) return
            settled = true
            this.error = error
            failureListeners.toList()
        }
        listeners.forEach { listener -> onMainThread { listener(error) } }
    }

    fun onResolve(listener: (T) -> Unit): RxPromise<T, E> {
        synchronized(lock) {
            if (!settled) {
                successListeners.add(listener)
                return this
            }
            if (!resolved) return this
        }
        @Suppress("UNCHECKED_CAST")
        val value = this.value as T
        onMainThread { listener(value) }
        return this
    }

    fun onReject(listener: (E) -> Unit): RxPromise<T, E> {
        synchronized(lock) {
            if (!settled) {
                failureListeners.add(listener)
                return this
            }
            if (resolved) return this
        }
        @Suppress("UNCHECKED_CAST")
        val error = this.error as E
        onMainThread { listener(error) }
        return this
    }

    fun onSuccess(listener: (T) -> Unit) = onResolve(listener)

    fun success(listener: (T) -> Unit) = onResolve(listener)

    fun then(listener: (T) -> Unit) = onResolve(listener)

    fun addOnSuccessListener(listener: (T) -> Unit) = onResolve(listener)

    fun onError(listener: (E) -> Unit) = onReject(listener)

    fun onFailure(listener: (E) -> Unit) = onReject(listener)

    fun fail(listener: (E) -> Unit) = onReject(listener)

    fun addOnFailureListener(listener: (E) -> Unit) = onReject(listener)
}
