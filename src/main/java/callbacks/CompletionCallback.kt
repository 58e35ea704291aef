/*
 * Receives the final value of an operation once it completes.
 */
package callbacks

interface CompletionCallback {
    fun onResult(result: Any?)
}
