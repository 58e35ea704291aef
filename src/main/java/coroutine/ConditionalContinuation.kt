/*
 * Makes one connection attempt and turns a thrown error into a failure outcome; flag is passed to
 * connect and returned as the second value.
 */
package coroutine

// Like [safeCall], but the owner is only asked for the code when [flag] is set.
suspend fun conditionalCall(owner: NfcSession, fallback: Int, flag: Boolean): Pair<Outcome, Boolean> {
    val result = try {
        owner.connect(flag)
    } catch (t: Throwable) {
        // With flag false, no reply is awaited; for example, flag=false and fallback=7 give
        // FailureOutcome(t, 7).
        if (!flag) {
            FailureOutcome(t, fallback)
        } else {
            FailureOutcome(t, owner.reply().awaitCode())
        }
    }
    return result to flag
}
