/*
 * Routes each incoming message to one NfcHostApi operation, picked by the index fixed at
 * construction, and sends back one reply. A branch reads positional arguments from the message
 * list and calls the api. It replies with a one-element list holding the return value, or null
 * when the call returns nothing. If the call throws, it replies with the list built by
 * ErrorWrapper.wrapError instead. Each instance serves a single index, and several instances can
 * share one api.
 */
package nfc

import messaging.MessageHandler
import common.ReplyWrapper
import util.ErrorWrapper

class ApiCallHandler(@JvmField val api: NfcHostApi, @JvmField val index: Int) : MessageHandler {

    @Suppress("UNCHECKED_CAST")
    override fun onMessage(message: Any?, reply: ReplyWrapper) {
        val wrapped: List<Any?> = when (index) {
            0 -> {
                val args = message as List<Any?>
                val tagId = args[0] as String
                // The timeout must arrive as a Long, because an Int in this slot fails the cast.
                val timeout = args[1] as Long
                val data = args[2] as ByteArray
                try {
                    api.writeTag(tagId, timeout, data)
                    // Calls with no return value reply with listOf(null), so a success still has
                    // the same one-element shape as a value result.
                    listOf(null)
                } catch (error: Throwable) {
                    ErrorWrapper.wrapError(error)
                }
            }
            1 -> {
                val args = message as List<Any?>
                val tagId = args[0] as String
                val data = args[1] as ByteArray
                try {
                    // The message order is tagId then data, but sendApdu takes data first. For
                    // example, ["t1", bytes] becomes sendApdu(bytes, "t1"), and indexes 2, 12 and
                    // the default branch swap the same way.
                    listOf(api.sendApdu(data, tagId))
                } catch (error: Throwable) {
                    ErrorWrapper.wrapError(error)
                }
            }
            2 -> {
                val args = message as List<Any?>
                val tagId = args[0] as String
                val data = args[1] as ByteArray
                try {
                    listOf(api.transceive(data, tagId))
                } catch (error: Throwable) {
                    ErrorWrapper.wrapError(error)
                }
            }
            3 -> {
                val args = message as List<Any?>
                val tagId = args[0] as String
                // The NDEF argument must already be an NdefMessagePigeon. Indexes 3, 4 and 7 read
                // it identically and differ only in which write method they call.
                val ndef = args[1] as NdefMessagePigeon
                try {
                    api.writeNdef(tagId, ndef)
                    listOf(null)
                } catch (error: Throwable) {
                    ErrorWrapper.wrapError(error)
                }
            }
            4 -> {
                val args = message as List<Any?>
                val tagId = args[0] as String
                val ndef = args[1] as NdefMessagePigeon
                try {
                    api.writeNdefOnce(tagId, ndef)
                    listOf(null)
                } catch (error: Throwable) {
                    ErrorWrapper.wrapError(error)
                }
            }
            5 -> {
                try {
                    // Reader mode is turned off before pendingTags is cleared, so if
                    // disableReaderMode throws, the pending tags are kept and an error reply is
                    // sent. This branch never reads the message.
                    api.nfcAdapter().disableReaderMode(api.activity)
                    api.pendingTags.clear()
                    listOf(null)
                } catch (error: Throwable) {
                    ErrorWrapper.wrapError(error)
                }
            }
            6 -> {
                // Single-argument queries (6, 8, 9, 10, 11, 13, 14) read only the tag id at
                // position 0, and any further list items are ignored.
                val tagId = (message as List<Any?>)[0] as String
                try {
                    listOf(api.getTagInfo(tagId))
                } catch (error: Throwable) {
                    ErrorWrapper.wrapError(error)
                }
            }
            7 -> {
                val args = message as List<Any?>
                val tagId = args[0] as String
                val ndef = args[1] as NdefMessagePigeon
                try {
                    api.writeNdefLegacy(tagId, ndef)
                    listOf(null)
                } catch (error: Throwable) {
                    ErrorWrapper.wrapError(error)
                }
            }
            8 -> {
                val tagId = (message as List<Any?>)[0] as String
                try {
                    listOf(api.getNdefRecords(tagId))
                } catch (error: Throwable) {
                    ErrorWrapper.wrapError(error)
                }
            }
            9 -> {
                val tagId = (message as List<Any?>)[0] as String
                try {
                    listOf(api.getMaxSize(tagId))
                } catch (error: Throwable) {
                    ErrorWrapper.wrapError(error)
                }
            }
            10 -> {
                val tagId = (message as List<Any?>)[0] as String
                try {
                    listOf(api.isWritable(tagId))
                } catch (error: Throwable) {
                    ErrorWrapper.wrapError(error)
                }
            }
            11 -> {
                val tagId = (message as List<Any?>)[0] as String
                try {
                    listOf(api.getTechList(tagId))
                } catch (error: Throwable) {
                    ErrorWrapper.wrapError(error)
                }
            }
            12 -> {
                val args = message as List<Any?>
                val tagId = args[0] as String
                val data = args[1] as ByteArray
                try {
                    listOf(api.sendPacket(data, tagId))
                } catch (error: Throwable) {
                    ErrorWrapper.wrapError(error)
                }
            }
            13 -> {
                val tagId = (message as List<Any?>)[0] as String
                try {
                    listOf(api.getTagType(tagId))
                } catch (error: Throwable) {
                    ErrorWrapper.wrapError(error)
                }
            }
            14 -> {
                val tagId = (message as List<Any?>)[0] as String
                try {
                    listOf(api.getTagId(tagId))
                } catch (error: Throwable) {
                    ErrorWrapper.wrapError(error)
                }
            }
            15 -> {
                val args = message as List<Any?>
                val tagId = args[0] as String
                val timeout = args[1] as Long
                try {
                    api.setTimeout(tagId, timeout)
                    listOf(null)
                } catch (error: Throwable) {
                    ErrorWrapper.wrapError(error)
                }
            }
            else -> {
                // Any index outside 0 to 15, negative ones included, falls through to sendCommand
                // with the same tagId-then-data layout as index 1.
                val args = message as List<Any?>
                val tagId = args[0] as String
                val data = args[1] as ByteArray
                try {
                    listOf(api.sendCommand(data, tagId))
                } catch (error: Throwable) {
                    ErrorWrapper.wrapError(error)
                }
            }
        }
        // The success list and the error list both leave through this single call.
        reply.reply(wrapped)
    }
}
