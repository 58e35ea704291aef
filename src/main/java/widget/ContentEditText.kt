package widget

import android.content.Context
import android.widget.EditText
import contentinfo.LegacyContentInfoBuilder

/** An EditText that takes keyboard content: each clip item is inserted as text. */
class ContentEditText(context: Context) : EditText(context) {
    fun receiveLegacy(payload: LegacyContentInfoBuilder): Any? {
        val clip = payload.clip ?: return payload
        for (i in 0 until clip.itemCount) {
            append(clip.getItemAt(i).coerceToText(context))
        }
        return null
    }
}
