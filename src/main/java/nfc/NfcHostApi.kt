/*
 * Runs the host's NFC operations on tags found in reader mode. Construction turns reader mode on
 * for NFC-A, B, F and V. Each discovered tag is kept under the lowercase hex of its id, which is
 * the tagId that later calls pass. Calls that talk to the tag open one technology, connect, run a
 * single action and close it again. Timeouts set per tag apply only to the NfcA and IsoDep
 * exchanges.
 */
package nfc

import android.app.Activity
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.nfc.tech.Ndef
import android.nfc.tech.NdefFormatable
import android.nfc.tech.NfcA
import android.nfc.tech.TagTechnology

/** An NDEF message as the channel carries it: each record's own encoded bytes. */
class NdefMessagePigeon(@JvmField val records: List<ByteArray>) {
    fun toNdefMessage() = NdefMessage(records.map { NdefRecord(it) }.toTypedArray())
}

/**
 * The plug-in's NFC side: turns reader mode on for [activity], keeps each discovered tag in
 * [pendingTags] under the hex of its id, and runs the host's operations on those tags.
 */
class NfcHostApi(@JvmField val activity: Activity) : NfcAdapter.ReaderCallback {
    @JvmField val pendingTags = HashMap<String, Tag>()
    private val timeouts = HashMap<String, Int>()

    init {
        val flags = NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or
                NfcAdapter.FLAG_READER_NFC_F or NfcAdapter.FLAG_READER_NFC_V
        nfcAdapter().enableReaderMode(activity, this, flags, null)
    }

    fun nfcAdapter(): NfcAdapter = NfcAdapter.getDefaultAdapter(activity)

    override fun onTagDiscovered(tag: Tag) {
        // Each id byte becomes two lowercase hex digits, so the bytes 0x04 and 0xA1 give the key
        // "04a1"; a repeated id replaces the older tag.
        pendingTags[tag.id.joinToString("") { "%02x".format(it) }] = tag
    }

    /**
     * Every operation looks its tag up here, so an id that was never discovered fails with
     * IllegalArgumentException.
     */
    private fun tag(tagId: String) = pendingTags[tagId] ?: throw IllegalArgumentException("Unknown tag: $tagId")

    /**
     * use closes the technology even when connect or the action throws, so no connection outlives
     * a single call.
     */
    private fun <T : TagTechnology, R> connected(tech: T, action: (T) -> R): R = tech.use {
        it.connect()
        action(it)
    }

    private fun <R> ndef(tagId: String, action: (Ndef) -> R): R = connected(Ndef.get(tag(tagId)), action)

    /**
     * Checks that the tag is known and stores the timeout for later exchanges; the tag itself is
     * not contacted.
     */
    fun setTimeout(tagId: String, timeout: Long) {
        tag(tagId)
        timeouts[tagId] = timeout.toInt()
    }

    fun writeTag(tagId: String, timeout: Long, data: ByteArray) {
        setTimeout(tagId, timeout)
        transceive(data, tagId)
    }

    fun sendApdu(data: ByteArray, tagId: String): ByteArray = connected(IsoDep.get(tag(tagId))) {
        // Applied after connect on each new connection; when no timeout is stored, the technology
        // keeps its default.
        timeouts[tagId]?.let { timeout -> it.timeout = timeout }
        it.transceive(data)
    }

    fun transceive(data: ByteArray, tagId: String): ByteArray = connected(NfcA.get(tag(tagId))) {
        timeouts[tagId]?.let { timeout -> it.timeout = timeout }
        it.transceive(data)
    }

    fun sendPacket(data: ByteArray, tagId: String) = transceive(data, tagId)

    fun sendCommand(data: ByteArray, tagId: String) = transceive(data, tagId)

    fun writeNdef(tagId: String, ndef: NdefMessagePigeon) = ndef(tagId) { it.writeNdefMessage(ndef.toNdefMessage()) }

    /**
     * Writes before locking, so the message just written is the one made permanent.
     */
    fun writeNdefOnce(tagId: String, ndef: NdefMessagePigeon) = ndef(tagId) {
        it.writeNdefMessage(ndef.toNdefMessage())
        it.makeReadOnly()
    }

    fun writeNdefLegacy(tagId: String, ndef: NdefMessagePigeon) =
            connected(NdefFormatable.get(tag(tagId))) { it.format(ndef.toNdefMessage()) }

    /**
     * Gives each record's encoded bytes, the same form NdefMessagePigeon takes, or null when the
     * tag holds no message.
     */
    fun getNdefRecords(tagId: String) = ndef(tagId) { ndef -> ndef.ndefMessage?.records?.map { it.toByteArray() } }

    fun getMaxSize(tagId: String) = ndef(tagId) { it.maxSize.toLong() }

    fun isWritable(tagId: String) = ndef(tagId) { it.isWritable }

    fun getTagType(tagId: String) = ndef(tagId) { it.type }

    fun getTagInfo(tagId: String) = tag(tagId).toString()

    fun getTechList(tagId: String) = tag(tagId).techList.toList()

    fun getTagId(tagId: String): ByteArray = tag(tagId).id
}
