/*
 * Polls the session once and packages the polled value, its hash and a status code.
 */
package coroutine

// Polls the owner and pairs the result's hash with a code chosen as in [conditionalCall].
suspend fun valueCall(owner: NfcSession, fallback: Int, flag: Boolean): ValueResult {
    val polled = owner.poll()

    val code = if (!flag) fallback else owner.reply().awaitCode()
    // A null poll gives hash 0 and a null value.
    return ValueResult(polled?.hashCode() ?: 0, code, polled)
}
