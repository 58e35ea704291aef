/*
 * Runs the NFC plug-in API inside Robolectric the way the engine would call it and prints each
 * reply. NFC is switched on, an NfcHostApi is built on a started activity and a tag is dispatched.
 * Four indexed messages then go through ApiCallHandler. After that, ChannelBridge is driven with a
 * StreamMetadata, a Recorder and a PendingReply, and what each gives back is printed too.
 */
package example

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.nfc.NdefRecord
import app.plugin.bridge.ChannelBridge
import app.plugin.bridge.PendingReply
import app.plugin.bridge.Recorder
import common.ReplyWrapper
import extractor.StreamMetadata
import nfc.ApiCallHandler
import nfc.NdefMessagePigeon
import nfc.NfcHostApi
import nfc.device.TagDevice
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Sets the plug-in going as Flutter's engine would and prints what comes back. */
@RunWith(RobolectricTestRunner::class)
class Example {
    /**
     * Renders replies readably: byte arrays as two-digit hex, lists recursively, and pairs as
     * first: second. Since %02x formats a Byte as unsigned, 0xa4.toByte() prints as a4.
     */
    private fun show(value: Any?): String = when (value) {
        is ByteArray -> value.joinToString(" ") { "%02x".format(it) }
        is List<*> -> value.joinToString(", ", "[", "]") { show(it) }
        is Pair<*, *> -> "${value.first}: ${show(value.second)}"
        is NdefMessagePigeon -> "NDEF " + show(value.records)
        else -> value.toString()
    }

    @Test
    fun run() {
        // This is set before NfcHostApi is built, so the API finds a device that has NFC.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val api = NfcHostApi(Robolectric.buildActivity(Activity::class.java).setup().get())
        // The tag's id is 04 1a, so every call below names it as "041a"; "ffff" names no
        // dispatched tag.
        shadowOf(api.nfcAdapter()).dispatchTagDiscovered(TagDevice(byteArrayOf(0x04, 0x1a), 128).tag())
        val text = NdefRecord.createTextRecord("en", "hello").toByteArray()
        val calls = listOf(
            3 to listOf("041a", NdefMessagePigeon(listOf(text))),
            8 to listOf("041a"),
            1 to listOf("041a", byteArrayOf(0x00, 0xa4.toByte(), 0x04, 0x00)),
            6 to listOf("ffff"),
        )
        for ((index, message) in calls) {
            ApiCallHandler(api, index).onMessage(message, object : ReplyWrapper {
                // Only the first line of the rendered reply is printed.
                override fun reply(reply: Any?) = println("nfc $index ${show(message)} -> ${show(reply).lines().first()}")
            })
        }
        val recorder = Recorder()
        println("timestamp of 100000 ns -> ${ChannelBridge(StreamMetadata(30, 10), 0).timestampFrom(100_000)}")
        ChannelBridge(recorder, 0).onSnapshotTaken(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888))
        println("map snapshot -> ${(recorder.got.last().second as ByteArray).size} PNG bytes")
        ChannelBridge(PendingReply { println("WebView newInstance -> $it") }, 0).handleNewInstance(null)
        ChannelBridge(recorder, 6).onError(null)
        println("camera error -> ${show(recorder.got.last())}")
    }
}
