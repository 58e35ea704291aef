/*
 * Checks ApiCallHandler's replies against a TagDevice. Before each test, NFC is enabled, an
 * NfcHostApi is built on an activity and the tag with id 04 1a is dispatched. call() sends
 * arguments to the handler at one index and returns the list it replied with. The tests check both
 * that list and the message, read-only flag and timeout left on the device.
 */
package nfc

import android.app.Activity
import android.content.pm.PackageManager
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import common.ReplyWrapper
import nfc.device.TagDevice
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ApiCallHandlerTest {
    /**
     * JUnit makes a fresh instance for each test, so each test starts with no message, a writable
     * tag and timeout 0. The maxSize of 64 is what index 9 reports.
     */
    private val device = TagDevice(byteArrayOf(0x04, 0x1a), 64)
    private lateinit var api: NfcHostApi

    @Before
    fun discoverTag() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        api = NfcHostApi(Robolectric.buildActivity(Activity::class.java).setup().get())
        shadowOf(api.nfcAdapter()).dispatchTagDiscovered(device.tag())
    }

    private fun call(index: Int, vararg args: Any?): List<Any?> {
        var replied: List<Any?>? = null
        ApiCallHandler(api, index).onMessage(args.toList(), object : ReplyWrapper {
            override fun reply(reply: Any?) {
                replied = reply as List<Any?>
            }
        })
        // The reply must arrive before onMessage returns; otherwise the !! throws.
        return replied!!
    }

    @Test
    fun rawExchangesReturnTheTagsAnswer() {
        // TagDevice echoes the sent bytes and appends 90 00, so sending 01 02 gives back 01 02 90
        // 00.
        val answer = byteArrayOf(1, 2, 0x90.toByte(), 0)
        for (index in listOf(1, 2, 12, -1)) {
            assertArrayEquals(answer, call(index, "041a", byteArrayOf(1, 2))[0] as ByteArray)
        }
        // Index 0 carries a Long timeout and data, replies [null] and leaves 250 on the device.
        assertEquals(listOf(null), call(0, "041a", 250L, byteArrayOf(1)))
        assertEquals(250, device.timeout)
    }

    @Test
    fun setTimeoutReachesTheTag() {
        assertEquals(listOf(null), call(15, "041a", 300L))
        call(2, "041a", byteArrayOf(1))
        assertEquals(300, device.timeout)
    }

    @Test
    fun ndefWriteThenRead() {
        val record = NdefRecord.createTextRecord("en", "hi")
        assertEquals(listOf(null), call(3, "041a", NdefMessagePigeon(listOf(record.toByteArray()))))
        assertEquals(NdefMessage(record), device.message)
        // The tag is dispatched again so the Tag is rebuilt with the message now held by the
        // device.
        shadowOf(api.nfcAdapter()).dispatchTagDiscovered(device.tag())
        assertArrayEquals(record.toByteArray(), (call(8, "041a")[0] as List<*>)[0] as ByteArray)
    }

    @Test
    fun writeOnceLeavesTheTagReadOnly() {
        val message = NdefMessagePigeon(listOf(NdefRecord.createUri("https://example.org").toByteArray()))
        assertEquals(listOf(null), call(4, "041a", message))
        assertTrue(device.readOnly)
        // The tag is now read-only, so TagDevice.formatNdef returns ERROR_IO and the reply's first
        // item is the exception's name.
        assertEquals("IOException", call(7, "041a", message)[0])
    }

    @Test
    fun legacyWriteFormatsTheTag() {
        val record = NdefRecord.createMime("text/plain", byteArrayOf(7))
        assertEquals(listOf(null), call(7, "041a", NdefMessagePigeon(listOf(record.toByteArray()))))
        assertEquals(NdefMessage(record), device.message)
    }

    @Test
    fun tagFacts() {
        assertEquals(listOf(64L), call(9, "041a"))
        assertEquals(listOf(true), call(10, "041a"))
        assertEquals(listOf("org.nfcforum.ndef.type4"), call(13, "041a"))
        assertArrayEquals(byteArrayOf(0x04, 0x1a), call(14, "041a")[0] as ByteArray)
        assertTrue((call(11, "041a")[0] as List<*>).contains("android.nfc.tech.IsoDep"))
        assertTrue((call(6, "041a")[0] as String).contains("android.nfc.tech.Ndef"))
    }

    @Test
    fun stopSessionClearsPendingTags() {
        assertEquals(listOf(null), call(5))
        assertTrue(api.pendingTags.isEmpty())
    }

    @Test
    fun unknownTagGivesTheWrappedError() {
        val reply = call(6, "ffff")
        // An error reply holds the exception's simple name, then a message naming the unknown
        // handle.
        assertEquals("IllegalArgumentException", reply[0])
        assertTrue((reply[1] as String).contains("Unknown tag: ffff"))
    }

    @Test(expected = ClassCastException::class)
    fun intTimeoutFailsBeforeAnyCall() {
        // Passing Int 250 in place of the Long 250L used above makes the call throw
        // ClassCastException.
        call(0, "041a", 250, byteArrayOf(1))
    }
}
