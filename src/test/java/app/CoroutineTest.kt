/*
 * Checks two helpers. The custom runBlocking must block its caller until a block suspended
 * elsewhere is resumed. castOrThrow must cast a matching value, rethrow a plain mismatch, and name
 * both loaders when the same class comes from another loader.
 */
package app

import app.coroutine.runBlocking
import app.deprecation.castOrThrow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.URLClassLoader
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class CoroutineTest {
    @Test
    fun runBlockingWaitsForABlockResumedFromAnotherThread() {
        val steps = ArrayList<String>()
        runBlocking {
            steps.add("before")
            // The value is resumed from a new thread after 100 ms; if runBlocking returned before
            // that, steps would lack it.
            val value = suspendCoroutine<String> { cont -> Thread { Thread.sleep(100); cont.resume("resumed") }.start() }
            steps.add(value)
            steps.add(Thread.currentThread().name)
        }
        // The last step records the thread the block continued on, which is the caller's own, so
        // the code after resumption runs back on the blocked thread.
        assertEquals(listOf("before", "resumed", Thread.currentThread().name), steps)
    }

    @Test
    fun castOrThrowCastsRethrowsOrNamesBothLoaders() {
        assertEquals("text", castOrThrow<String>("text"))
        try {
            castOrThrow<Int>("text")
            throw AssertionError("no exception")
        } catch (e: ClassCastException) {
        }
        // The same class loaded by a second loader is another class: the loaders are named.
        val location = CoroutineTest::class.java.protectionDomain.codeSource.location
        // With a null parent the loader defines the class itself from the same location instead of
        // delegating, which makes it a distinct class.
        val other = URLClassLoader(arrayOf(location), null).loadClass(CoroutineTest::class.java.name)
            .getDeclaredConstructor().newInstance()
        try {
            castOrThrow<CoroutineTest>(other)
            throw AssertionError("no exception")
        } catch (e: ClassNotFoundException) {
            assertTrue(e.message!!.contains("different classloader"))
        }
    }
}
