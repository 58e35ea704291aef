/*
 * Checks ChannelBridge's pigeon roles: reading a newInstance reply into a Result, naming each
 * class in channel errors, and keeping a new instance in the registrar.
 */
package app.plugin.bridge

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PigeonBridgeTest {
    private val results = mutableListOf<Result<Unit>>()
    /**
     * Every reply the bridge delivers lands in results, in order.
     */
    private val pending = PendingReply { results += it }

    @Test
    fun errorListFailsAndOneElementListSucceeds() {
        // A three-element reply is read as the code, message and details of a failure; a
        // one-element list means success.
        ChannelBridge(pending, 0).handleNewInstance(listOf("code", "message", "details"))
        val error = results.single().exceptionOrNull() as PigeonMessage
        assertEquals(listOf("code", "message", "details"), listOf(error.code, error.message, error.details))
        ChannelBridge(pending, 0).handleNewInstance(listOf(null))
        assertTrue(results.last().isSuccess)
    }

    @Test
    fun unreachableChannelReportsEachKindsClassName() {
        // A null reply means the channel could not be reached; each kind's message names its own
        // class.
        for ((kind, name) in listOf(0 to "WebView", 1 to "WebViewClient", 3 to "WebViewPoint", 2 to "X509Certificate")) {
            ChannelBridge(pending, kind).handleNewInstance(null)
            val error = results.removeLast().exceptionOrNull() as PigeonMessage
            assertEquals("channel-error", error.code)
            assertTrue(error.message!!.contains("webview_flutter_android.$name.pigeon_newInstance"))
        }
    }

    @Test
    fun callKeepsTheInstanceUnderItsIdentifier() {
        val api = PigeonApi(PigeonRegistrar())
        val recorder = Recorder()
        // The reply to a fresh identifier is a one-element list holding null.
        ChannelBridge(api, 0).onMessage(listOf(7L), recorder)
        assertEquals(listOf("reply" to listOf(null)), recorder.got)
        assertEquals(api, (api.registrar.instanceApi.instances[7L] as InstanceCallback).api)
        // Reusing identifier 7 trips InstanceApi's duplicate check. The reply then carries
        // IllegalArgumentException's simple name and its message text instead.
        ChannelBridge(api, 0).onMessage(listOf(7L), recorder)
        val wrapped = recorder.got.last().second as List<*>
        assertEquals("IllegalArgumentException", wrapped[0])
        assertTrue((wrapped[1] as String).contains("already been added: 7"))
    }

    @Test(expected = ClassCastException::class)
    fun identifierThatIsNotALongThrowsBeforeTheReply() {
        // An Int 7 is not a Long, so the cast throws before any reply is sent.
        ChannelBridge(PigeonApi(PigeonRegistrar()), 0).onMessage(listOf(7), Recorder())
    }
}
