/*
 * Writes camera error messages to the Android log at error level under the given tag.
 */
package logging

import android.util.Log

object CameraLogger {
    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }
}
