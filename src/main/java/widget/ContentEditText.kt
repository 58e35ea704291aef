package widget

import android.content.ClipData
import android.content.Context
import android.view.ContentInfo
import android.widget.EditText
import contentinfo.LegacyContentInfoBuilder

/**
 * An EditText that takes keyboard content: each clip item's text, or its URI,
 * is inserted and nothing is left.
 */
class ContentEditText(context: Context) : EditText(context) {
    override fun onReceiveContent(payload: ContentInfo): ContentInfo? = take(payload.clip)

    fun receiveLegacy(payload: LegacyContentInfoBuilder): Any? = take(payload.clip)

    private fun take(clip: ClipData): ContentInfo? {
        for (i in 0 until clip.itemCount) {
            val item = clip.getItemAt(i)
            append(item.text ?: item.uri.toString())
        }
        return null
    }
}
