package app.coroutine

import kotlin.coroutines.Continuation

/**
 * Base of a compiled suspend body: [completion] is the continuation it resumes when it finishes,
 * null while the body is an unbound lambda.
 */
abstract class ContinuationImpl(val completion: Continuation<Any?>?) {
    override fun toString(): String = "Continuation at ${javaClass.name}"
}
