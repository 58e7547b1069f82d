package app.coroutine

import java.util.concurrent.LinkedBlockingQueue
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/**
 * Completion of a coroutine that the thread which made it waits for: [await] blocks until
 * [resumeWith] is called and then rethrows the coroutine's failure if it failed. A resumption from
 * another thread is handed to the waiting thread, so the whole block runs on that thread.
 */
class BlockingCoroutine : Continuation<Unit> {
    private val owner = Thread.currentThread()
    private val queue = LinkedBlockingQueue<Runnable>()

    @Volatile
    private var result: Result<Unit>? = null

    override val context: CoroutineContext = object : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {
        override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> = object : Continuation<T> {
            override val context get() = continuation.context

            override fun resumeWith(result: Result<T>) {
                if (Thread.currentThread() == owner) continuation.resumeWith(result)
                else queue.put(Runnable { continuation.resumeWith(result) })
            }
        }
    }

    override fun resumeWith(result: Result<Unit>) {
        this.result = result
        queue.put(Runnable {})
    }

    @Throws(InterruptedException::class)
    fun await() {
        while (result == null) {
            queue.take().run()
        }
        result!!.getOrThrow()
    }
}
