/*
 * Checks ChannelBridge's camera-side roles under Robolectric: converting timestamps, feeding the
 * ZslController image queue and handing over a preview surface. It also covers turning failed
 * calls into errors, fetching availability and encoding snapshots. Each test builds a bridge
 * around the object it should call, and a Recorder notes what the bridge calls on it.
 */
package app.plugin.bridge

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Size
import android.view.Surface
import common.AvailabilityProvider
import common.CapturedImage
import common.PreviewSurfaceRequest
import extractor.StreamMetadata
import imaging.ImageSource
import io.flutter.plugins.camera.Camera
import io.flutter.plugins.camera.CameraSession
import io.flutter.view.TextureRegistry.SurfaceProducer
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import results.SurfaceResultHandler
import zsl.ZslController

@RunWith(RobolectricTestRunner::class)
class CameraBridgeTest {
    private val recorder = Recorder()

    @Test
    fun timestampIsScaledAndClampedToTheFrames() {
        // With time scale 30 and frame count 10, an input of 100_000 gives 3. A huge input is held
        // at 9, one below the frame count, and a negative input is held at 0.
        val bridge = ChannelBridge(StreamMetadata(30, 10), 0)
        assertEquals(3L, bridge.timestampFrom(100_000))
        assertEquals(9L, bridge.timestampFrom(1_000_000_000))
        assertEquals(0L, bridge.timestampFrom(-100_000))
    }

    @Test
    fun latestImagesAreQueuedAndTheOldestClosed() {
        val controller = ZslController(2)
        // The null stands for a failed acquire: the reader throws on it, so the second of the four
        // calls queues nothing.
        val images = ArrayDeque<CapturedImage?>(listOf(Recorder(), null, Recorder(), Recorder()))
        val reader = object : ImageSource {
            override fun acquireLatestImage() = images.removeFirst() ?: throw IllegalStateException("no buffer")
        }
        val first = images.first() as Recorder
        // Trace with capacity 2: the first and third images fill the queue, then the fourth pushes
        // the oldest one, the first, out and closes it.
        repeat(4) { ChannelBridge(controller, 0).onImageAvailable(reader) }
        assertEquals(2, controller.imageQueue.images.size)
        assertEquals(listOf("close" to null), first.got)
        // The bridge logs the acquire failure under this tag instead of letting the exception
        // escape.
        assertTrue(ShadowLog.getLogsForTag("ZslControlImpl").single().msg.contains("no buffer"))
        val empty = object : ImageSource {
            override fun acquireLatestImage(): CapturedImage? = null
        }
        // A reader with no image leaves the queue as it was.
        ChannelBridge(controller, 0).onImageAvailable(empty)
        assertEquals(2, controller.imageQueue.images.size)
    }

    @Test
    fun previewSurfaceIsHandedToTheRequestAndReleased() {
        var handed: Surface? = null
        var done: Runnable? = null
        val request = object : PreviewSurfaceRequest {
            override val surfaceSize = Size(640, 480)

            override fun provideSurface(surface: Surface, executor: Executor, resultHandler: SurfaceResultHandler) {
                handed = surface
                done = Runnable { resultHandler.accept(null) }
            }
        }
        ChannelBridge(null, SurfaceProducer()).onSurfaceRequested(request)
        assertTrue(handed!!.isValid)
        // Running the stored completion stands for the request finishing; SurfaceResultHandler
        // then releases the surface.
        done!!.run()
        assertFalse(handed!!.isValid)
    }

    @Test
    fun failedCameraCallsSendTheirFixedErrors() {
        // Kinds 6 through 11 each yield one fixed error code, whatever message is passed in.
        // removeLast keeps got empty for the next check.
        val codes = (6..11).map { kind ->
            ChannelBridge(recorder, kind).onError("ignored")
            (recorder.got.removeLast().second as PigeonMessage).code
        }
        assertEquals(
            listOf("setZoomLevelFailed", "setFocusPointFailed", "setExposureOffsetFailed",
                "setExposureModeFailed", "setFlashModeFailed", "setExposurePointFailed"),
            codes,
        )
        // With a CameraSession target, the message goes unchanged to the camera's messenger
        // instead.
        ChannelBridge(CameraSession(Camera(recorder)), 0).onError("camera closed")
        assertEquals(listOf("sendCameraError" to "camera closed"), recorder.got)
    }

    @Test
    fun fetchDataCompletesWithTheCurrentAvailability() {
        // An executor that runs tasks inline makes set happen before fetchData returns, so the
        // checks below need no waiting.
        val provider = AvailabilityProvider(Executor { it.run() }, "available")
        assertEquals("FetchData for CameraAvailability", ChannelBridge(provider, 0).fetchData(recorder))
        assertEquals(listOf("set" to "available"), recorder.got)
    }

    @Test
    fun snapshotGivesPngBytesOrAnError() {
        val bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)
        // A 4x3 bitmap must come back as bytes that BitmapFactory can decode, and the bridge
        // recycles the bitmap once it is encoded.
        ChannelBridge(recorder, 0).onSnapshotTaken(bitmap)
        val bytes = recorder.got.single().second as ByteArray
        assertNotNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
        assertTrue(bitmap.isRecycled)
        ChannelBridge(recorder, 0).onSnapshotTaken(null)
        assertEquals("Snapshot failure", (recorder.got.last().second as PigeonMessage).code)
    }
}
