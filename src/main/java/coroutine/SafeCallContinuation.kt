/*
 * Makes one connection attempt through the session and turns any thrown error into a failure
 * outcome; the returned flag is always true.
 */
package coroutine

// Connects through the owner; a failure becomes an outcome carrying the owner's current code.
suspend fun safeCall(owner: NfcSession): Pair<Outcome, Boolean> {
    return try {
        owner.connect(true) to true
    } catch (t: Throwable) {
        FailureOutcome(t, owner.reply().awaitCode()) to true
    }
}
