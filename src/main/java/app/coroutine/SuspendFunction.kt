package app.coroutine

/**
 * Marks a function object as a suspending function.
 */
interface SuspendFunction
