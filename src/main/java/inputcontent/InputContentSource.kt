/*
 * Wraps an InputContentInfo and forwards each call to it; unwrap returns the wrapped platform
 * object itself.
 */
package inputcontent

import android.view.inputmethod.InputContentInfo

class InputContentSource(private val info: InputContentInfo) {
    fun requestPermission() = info.requestPermission()

    fun unwrap(): Any = info

    fun getDescription() = info.description

    fun getContentUri() = info.contentUri

    fun getLinkUri() = info.linkUri
}
