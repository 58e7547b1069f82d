package app.chat

/**
 * Read by a running request to learn that it should stop.
 */
interface CancelToken {
    val isCancelled: Boolean
}
