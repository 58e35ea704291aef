package contentinfo

import android.content.ClipData
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ContentInfo
import widget.ContentEditText

interface ContentInfoBuilder {
    fun setLinkUri(uri: Uri?)

    fun setExtras(extras: Bundle?)

    fun build(): Any
}

/** Builder for API levels below 31, where android.view.ContentInfo does not exist. */
class LegacyContentInfoBuilder : ContentInfoBuilder {
    lateinit var clip: ClipData
    @JvmField var source = 0
    @JvmField var linkUri: Uri? = null
    @JvmField var extras: Bundle? = null

    override fun setLinkUri(uri: Uri?) {
        linkUri = uri
    }

    override fun setExtras(extras: Bundle?) {
        this.extras = extras
    }

    override fun build(): Any = this
}

object ViewContentHelper {
    // Returns the part of the payload that the view did not take, or null when it took it all.
    fun performReceiveContent(view: ContentEditText, payload: Any): Any? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                view.performReceiveContent(payload as ContentInfo)
            } else {
                view.receiveLegacy(payload as LegacyContentInfoBuilder)
            }
}
