/*
 * Flattens an exception into the code, message and details list that a channel reply carries.
 */
package util

import android.util.Log
import app.plugin.bridge.PigeonMessage

object ErrorWrapper {
    /**
     * A PigeonMessage keeps its own three parts; any other throwable gives its simple class name,
     * its toString, and a cause-plus-stack-trace string.
     */
    fun wrapError(exception: Throwable): List<Any?> =
            if (exception is PigeonMessage) {
                listOf(exception.code, exception.message, exception.details)
            } else {
                listOf(
                    exception.javaClass.simpleName,
                    exception.toString(),
                    "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}",
                )
            }
}
