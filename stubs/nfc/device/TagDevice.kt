/*
 * Stand-in for an NFC tag held to the phone, which cannot be had here: the tag service that the
 * android.nfc.tech classes talk to. It keeps the NDEF message written to it, its read-only state
 * and timeout, and answers a raw exchange with the data it got followed by the status 90 00.
 */
package nfc.device

import android.nfc.ErrorCodes
import android.nfc.INfcTag
import android.nfc.NdefMessage
import android.nfc.Tag
import android.nfc.TransceiveResult
import android.nfc.tech.Ndef
import android.nfc.tech.TagTechnology
import android.os.Bundle

class TagDevice(private val id: ByteArray, private val maxSize: Int) : INfcTag.Default() {
    @JvmField var message: NdefMessage? = null
    @JvmField var readOnly = false
    @JvmField var timeout = 0

    /** The tag as reader mode discovers it: NFC-A, ISO-DEP, NDEF (type 4) and formatable. */
    fun tag(): Tag {
        val ndef = Bundle().apply {
            putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize)
            putInt(Ndef.EXTRA_NDEF_CARDSTATE, if (readOnly) Ndef.NDEF_MODE_READ_ONLY else Ndef.NDEF_MODE_READ_WRITE)
            putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_4)
            putParcelable(Ndef.EXTRA_NDEF_MSG, message)
        }
        val techs = intArrayOf(TagTechnology.NFC_A, TagTechnology.ISO_DEP, TagTechnology.NDEF, TagTechnology.NDEF_FORMATABLE)
        return Tag(id, techs, arrayOf(Bundle(), Bundle(), ndef, Bundle()), 1, 0L, this)
    }

    override fun isTagUpToDate(cookie: Long) = true

    override fun isPresent(handle: Int) = true

    override fun isNdef(handle: Int) = true

    override fun connect(handle: Int, technology: Int) = ErrorCodes.SUCCESS

    override fun setTimeout(technology: Int, timeout: Int): Int {
        this.timeout = timeout
        return ErrorCodes.SUCCESS
    }

    override fun transceive(handle: Int, data: ByteArray, raw: Boolean) =
            TransceiveResult(TransceiveResult.RESULT_SUCCESS, data + byteArrayOf(0x90.toByte(), 0))

    override fun ndefRead(handle: Int) = message

    override fun ndefWrite(handle: Int, msg: NdefMessage): Int {
        if (readOnly || msg.byteArrayLength > maxSize) return ErrorCodes.ERROR_IO
        message = msg
        return ErrorCodes.SUCCESS
    }

    override fun ndefMakeReadOnly(handle: Int): Int {
        readOnly = true
        return ErrorCodes.SUCCESS
    }

    override fun formatNdef(handle: Int, key: ByteArray) = if (readOnly) ErrorCodes.ERROR_IO else ErrorCodes.SUCCESS
}
