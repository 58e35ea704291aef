/*
 * Checks the coroutine helpers safeCall, conditionalCall and valueCall against a fake NfcSession.
 * Its connect either succeeds or throws, and its reply code is always 42.
 */
package coroutine

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class HelpersTest {
    private object Connected : Outcome

    private class Session(private val error: Throwable?, private val polled: Any?) : NfcSession {
        var awaited = 0

        /**
         * Throws the given error, or returns Connected when there is none.
         */
        override fun connect(flag: Boolean) = error?.let { throw it } ?: Connected

        override fun reply() = object : SessionReply {
            override suspend fun awaitCode() = 42.also { awaited++ }
        }

        override fun poll() = polled
    }

    private val lost = IllegalStateException("tag lost")

    @Test
    fun safeCallConnectsOrCarriesTheCurrentCode() = runBlocking {
        assertEquals(Connected to true, safeCall(Session(null, null)))
        // A thrown error becomes a FailureOutcome carrying the awaited code 42.
        assertEquals(FailureOutcome(lost, 42) to true, safeCall(Session(lost, null)))
    }

    @Test
    fun conditionalCallAwaitsTheCodeOnlyWhenFlagged() = runBlocking {
        val session = Session(lost, null)
        // With the flag off, the given code 7 is used and awaitCode is never called; with it on,
        // 42 replaces 7.
        assertEquals(FailureOutcome(lost, 7) to false, conditionalCall(session, 7, false))
        assertEquals(0, session.awaited)
        assertEquals(FailureOutcome(lost, 42) to true, conditionalCall(session, 7, true))
        assertEquals(Connected to true, conditionalCall(Session(null, null), 7, true))
    }

    @Test
    fun valueCallPackagesThePolledValue() = runBlocking {
        assertEquals(ValueResult("uid".hashCode(), 42, "uid"), valueCall(Session(null, "uid"), 7, true))
        // A null poll gives hash 0, and without the flag the given code 7 stays.
        assertEquals(ValueResult(0, 7, null), valueCall(Session(null, null), 7, false))
    }
}
