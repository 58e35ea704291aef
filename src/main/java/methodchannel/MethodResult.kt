/*
 * Completes a method call with either a value or an error code, message and details.
 */
package methodchannel

interface MethodResult {
    fun success(result: Any?)

    fun error(code: String, message: String?, details: Any?)
}
