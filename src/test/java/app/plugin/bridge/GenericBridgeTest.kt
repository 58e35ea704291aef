/*
 * Checks ChannelBridge's general roles: matching views by class, routing a success by kind,
 * closing a resource on a location result, and reporting failures to an error sink.
 */
package app.plugin.bridge

import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GenericBridgeTest {
    private val recorder = Recorder()

    @Test
    fun matchesTheViewAgainstTheClasses() {
        val context = RuntimeEnvironment.getApplication()
        // Button extends TextView, so it matches; a plain View does not, and an empty class list
        // matches nothing.
        val bridge = ChannelBridge(arrayOf<Class<*>>(TextView::class.java), 0)
        assertTrue(bridge.matches(Button(context)))
        assertFalse(bridge.matches(View(context)))
        assertFalse(ChannelBridge(emptyArray<Class<*>>(), 0).matches(Button(context)))
    }

    @Test
    fun successGoesToTheForwarderOrTheCompletionCallback() {
        // Kind 25 forwards the value as an event, while kind 0 completes the callback.
        ChannelBridge(recorder, 25).onSuccess("event")
        ChannelBridge(recorder, 0).onSuccess("done")
        assertEquals(listOf("sendEvent" to "event", "onResult" to "done"), recorder.got)
    }

    @Test
    fun locationResultOfAnotherKindClosesTheResource() {
        // Kind 0 only closes the target; got holds nothing else.
        ChannelBridge(recorder, 0).onLocationResult(taskResult(true, null))
        assertEquals(listOf("close" to null), recorder.got)
    }

    @Test
    fun failureReportsTheMessageOrTheErrorItself() {
        ChannelBridge(recorder, 0).onFailure(Exception("denied"))
        // An exception with no message falls back to toString, which here is just the class name.
        ChannelBridge(recorder, 0).onFailure(IllegalStateException())
        assertEquals(listOf("report" to "denied", "report" to "java.lang.IllegalStateException"), recorder.got)
    }
}
