/*
 * Adapts the platform ContentInfo.Builder to ContentInfoBuilder for API 31 and up. The clip and
 * source are fixed when the builder is made, the setters forward to the platform builder, and
 * build returns a real ContentInfo.
 */
package io.flutter.plugin.editing

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import contentinfo.ContentInfoBuilder

/** The content builder for API 31 and up. */
class PlatformContentInfoBuilder(clip: ClipData, source: Int) : ContentInfoBuilder {
    private val builder = ContentInfo.Builder(clip, source)

    override fun setLinkUri(uri: Uri?) {
        builder.setLinkUri(uri)
    }

    override fun setExtras(extras: Bundle?) {
        builder.setExtras(extras)
    }

    override fun build(): Any = builder.build()
}
