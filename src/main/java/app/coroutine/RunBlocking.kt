package app.coroutine

import kotlin.coroutines.startCoroutine

// Starts the block with a blocking completion and waits on the current thread until it finishes
@SinceKotlin("1.3")
@Throws(InterruptedException::class)
fun runBlocking(
    block: suspend () -> Unit
) {
    val coroutine = BlockingCoroutine()
    // Runs the block until its first suspension, then blocks here.
    block.startCoroutine(coroutine)
    coroutine.await()
}
