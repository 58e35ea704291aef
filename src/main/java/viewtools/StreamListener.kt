package viewtools

import android.view.View

interface StreamListener {
    fun visit(view: View): Boolean
}
