/*
 * Tests whether a given view meets some condition, returning true on a match.
 */
package viewtools

import android.view.View

interface ViewMatcher {
    fun matches(view: View): Boolean
}
