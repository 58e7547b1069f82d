package chat

import app.chat.CancelToken

/**
 * One chat request; it is the token its stream checks, so cancelling it stops the stream at the
 * next line it reads.
 */
class ChatRequest : CancelToken {
    @Volatile
    private var cancelled = false

    override val isCancelled: Boolean
        get() = cancelled

    fun cancel(cancelled: Boolean) {
        this.cancelled = cancelled
    }
}
