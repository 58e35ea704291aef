package coroutine

/** What one connection attempt gave. */
interface Outcome

data class FailureOutcome(@JvmField val error: Throwable, @JvmField val code: Int) : Outcome

data class ValueResult(@JvmField val hash: Int, @JvmField val code: Int, @JvmField val value: Any?)

interface SessionReply {
    suspend fun awaitCode(): Int
}

/** A session with a tag, handed in by the helpers' caller. */
interface NfcSession {
    fun connect(flag: Boolean): Outcome

    fun reply(): SessionReply

    fun poll(): Any?
}
