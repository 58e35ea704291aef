/*
 * Checks how ChannelBridge commits keyboard content into a ContentEditText. Plain commits append
 * the clip's URI. Commits with flag 1 request permission first and attach the InputContentInfo and
 * extras. Below API 31 the legacy builder path is taken.
 */
package app.plugin.bridge

import android.content.ClipDescription
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.view.ContentInfo
import android.view.inputmethod.InputContentInfo
import com.android.internal.inputmethod.IInputContentUriToken
import inputcontent.InputContentSource
import io.flutter.plugins.camera.CallbackHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import widget.ContentEditText

@RunWith(RobolectricTestRunner::class)
class ContentBridgeTest {
    private val view = ContentEditText(RuntimeEnvironment.getApplication())
    private val uri = Uri.parse("content://images/1")
    private val info = InputContentInfo(uri, ClipDescription("image", arrayOf("image/png")), Uri.parse("https://l/1"))

    /**
     * Each commit wraps the same InputContentInfo in a CallbackHolder; the returned Boolean says
     * whether the content was taken.
     */
    private fun commit(flags: Int, bundle: Bundle?) = ChannelBridge(view, 0).commitContent(CallbackHolder(InputContentSource(info), 0), flags, bundle)

    @Test
    fun committedContentLandsInTheView() {
        assertTrue(commit(0, null))
        // The clip item has no text, so ContentEditText appends the content URI's string instead.
        assertEquals(uri.toString(), view.text.toString())
    }

    @Test
    fun grantedContentCarriesItsInfoLinkAndExtras() {
        var received: ContentInfo? = null
        // A listener that returns null consumes the whole payload, so it captures the ContentInfo
        // and the view's text stays untouched.
        view.setOnReceiveContentListener(arrayOf("image/*")) { _, payload -> received = payload; null }
        assertTrue(commit(1, Bundle().apply { putString("k", "v") }))
        val extras = received!!.extras!!
        // The InputContentInfo travels in the extras under this key, alongside the caller's own
        // extras.
        assertEquals(info, extras.getParcelable<InputContentInfo>("androidx.core.view.extra.INPUT_CONTENT_INFO"))
        assertEquals("v", extras.getString("k"))
        assertEquals(Uri.parse("https://l/1"), received!!.linkUri)
        // 2 is ContentInfo.SOURCE_INPUT_METHOD.
        assertEquals(2, received!!.source)
    }

    @Test
    fun failedPermissionRequestDeliversNothing() {
        // A token whose take throws makes the permission request fail, so commit returns false and
        // nothing is appended.
        info.setUriToken(object : IInputContentUriToken.Default() {
            override fun take() = throw RemoteException("revoked")
        })
        assertFalse(commit(1, null))
        assertEquals("", view.text.toString())
    }

    @Test
    fun legacyBuilderBelowApi31() {
        // Faking API 30 steers ViewContentHelper to the LegacyContentInfoBuilder path; the finally
        // block restores 35 so later tests keep the API 31 path.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
        try {
            assertTrue(commit(0, null))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        assertEquals(uri.toString(), view.text.toString())
    }
}
