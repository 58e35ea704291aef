/*
 * Adapts many listener and callback interfaces to one class, so that platform, camera, location,
 * WebView and input events reach the plugin's own result objects. Each instance holds only two
 * fixed values: target, which every method casts to the type that method expects, and kind, which
 * chooses among behaviours in the methods that switch on it. Control comes in through an
 * overridden callback, which casts target, converts the incoming value or error, and forwards it
 * to that object. If target does not have the type the invoked method expects, the cast throws
 * ClassCastException, so each instance must only be registered for the callbacks matching its
 * target.
 */
package app.plugin.bridge

import android.content.ClipData
import android.graphics.Bitmap
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.view.inputmethod.InputConnection
import callbacks.CompletionCallback
import common.AvailabilityProvider
import common.CapturedImage
import common.PigeonUtils
import common.PreviewSurfaceRequest
import common.ReplyWrapper
import common.SurfaceRequestListener
import contentinfo.ContentInfoBuilder
import contentinfo.LegacyContentInfoBuilder
import contentinfo.ViewContentHelper
import extractor.RecordingProvider
import extractor.StreamMetadata
import futures.AvailabilityListener
import futures.AvailabilityRequest
import geoerrors.LocationError
import geolocation.PositionCallback
import imaging.ImageListener
import imaging.ImageSource
import inputcontent.InputContentSource
import io.flutter.plugin.editing.PlatformContentInfoBuilder
import io.flutter.plugins.camera.CallbackHolder
import io.flutter.plugins.camera.CameraErrorListener
import io.flutter.plugins.camera.CameraSession
import io.flutter.plugins.camera.PigeonResult
import io.flutter.view.TextureRegistry.SurfaceProducer
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executors
import locationsettings.SettingsCheckResult
import logging.CameraLogger
import mathutil.MathUtil
import messaging.MessageHandler
import messaging.ResultListener
import methodchannel.MethodResult
import positioning.PositionRequest
import resources.ClosableResource
import results.SurfaceResultHandler
import runnables.ProviderTask
import streams.ErrorSink
import streams.EventForwarder
import streams.PreviewOwner
import tasks.LocationSettingsListener
import tasks.FailureListener
import tasks.SuccessListener
import tasks.TaskResult
import util.ErrorWrapper
import viewtools.ViewMatcher
import widget.ContentEditText
import zsl.ZslController

/**
 * Shared callback adapter: [kind] selects which behaviour a callback method performs
 * and [target] holds the object the callback works on.
 */
class ChannelBridge(@JvmField val target: Any?, @JvmField val kind: Int) :
        ResultListener,
        MessageHandler,
        ViewMatcher,
        CameraErrorListener,
        RecordingProvider,
        FailureListener,
        SuccessListener,
        LocationSettingsListener,
        AvailabilityListener,
        ImageListener,
        SurfaceRequestListener {

    /**
     * The owner argument is ignored: the producer becomes target and kind is fixed at 24, which is
     * the shape onSurfaceRequested expects.
     */
    constructor(owner: PreviewOwner?, producer: SurfaceProducer) : this(producer, 24)

    // True when the view is an instance of one of the classes held in target.
    override fun matches(view: View): Boolean {
        // The cast is unchecked, so target must be an array of classes. An empty array makes the
        // method return false.
        val types = target as Array<Class<*>>
        for (type in types) {
            if (type.isInstance(view)) {
                return true
            }
        }
        return false
    }

    /**
     * Scales nanoseconds by timeScale per million, multiplying before dividing so small inputs
     * keep precision, then clamps to the valid frame range. For example, nanos 2,000,000 and
     * timeScale 30 give 60, and with frameCount 50 the result is clamped to 49. A negative product
     * clamps to 0.
     */
    override fun timestampFrom(nanos: Long): Long {
        val metadata = target as StreamMetadata
        return MathUtil.constrain(
            nanos * metadata.timeScale / 1000000L,
            0L,
            metadata.frameCount - 1L
        )
    }

    override fun onImageAvailable(reader: ImageSource) {
        val host = target as ZslController
        try {
            // A null image enqueues nothing. Only IllegalStateException is caught and logged; any
            // other exception from the reader propagates to the caller.
            val image: CapturedImage? = reader.acquireLatestImage()
            image?.let {
                host.imageQueue.enqueue(it)
            }
        } catch (e: IllegalStateException) {
            CameraLogger.error("ZslControlImpl", "Failed to acquire latest image IllegalStateException = ${e.message}")
        }
    }

    override fun onSuccess(result: Any?) {
        // Kinds 18, 19 and 25 have their own branches, and every other kind treats target as a
        // CompletionCallback that receives the raw result.
        when (kind) {
            18 -> {
                // The cast only checks the result's type, and its value is not used. Updates are
                // requested with the options already stored in the request.
                result as SettingsCheckResult?
                val request = target as PositionRequest
                request.requestPositionUpdates(request.locationOptions)
            }
            // The result must be a non-null Location, since a null result fails the cast.
            19 -> {
                (target as PositionCallback).onLocation(result as Location)
            }
            25 -> {
                (target as EventForwarder).sendEvent(result)
            }
            else -> {
                (target as CompletionCallback).onResult(result)
            }
        }
    }

    override fun onSurfaceRequested(request: PreviewSurfaceRequest) {
        // The holder is registered as the producer's callback before the surface is handed out.
        val callback = CallbackHolder(request, 24)
        (target as SurfaceProducer).apply {
            setCallback(callback)
            val size = request.surfaceSize
            // The producer is sized to the requested dimensions before its surface is read, so the
            // surface given to the request matches that size. A new single-thread executor is
            // created for every request to run the result handler.
            setSize(size.width, size.height)
            val surface = this.surface
            request.provideSurface(
                surface,
                Executors.newSingleThreadExecutor(),
                SurfaceResultHandler(surface, 2),
            )
        }
    }

    override fun onError(msg: String?) {
        // Kinds 6 to 11 ignore msg and report a fixed failure code and message for the camera
        // setting that failed. Any other kind forwards msg unchanged to the session's camera
        // messenger.
        when (kind) {
            6 -> (target as PigeonResult).failure(
                PigeonMessage(
                    "setZoomLevelFailed",
                    "Could not set zoom level.",
                    null,
                ),
            )

            7 -> (target as PigeonResult).failure(
                PigeonMessage(
                    "setFocusPointFailed",
                    "Could not set focus point.",
                    null,
                ),
            )

            8 -> (target as PigeonResult).failure(
                PigeonMessage(
                    "setExposureOffsetFailed",
                    "Could not set exposure offset.",
                    null,
                ),
            )

            9 -> (target as PigeonResult).failure(
                PigeonMessage(
                    "setExposureModeFailed",
                    "Could not set exposure mode.",
                    null,
                ),
            )

            10 -> (target as PigeonResult).failure(
                PigeonMessage(
                    "setFlashModeFailed",
                    "Could not set flash mode.",
                    null,
                ),
            )

            11 -> (target as PigeonResult).failure(
                PigeonMessage(
                    "setExposurePointFailed",
                    "Could not set exposure point.",
                    null,
                ),
            )

            else -> (target as CameraSession).camera.messenger.sendCameraError(msg)
        }
    }

    override fun handleNewInstance(message: Any?) {
        when (kind) {
            0 -> if (message is List<*>) {
                // A non-list message means the channel could not be reached. A list of one element
                // or fewer is a success. Kinds 0, 1 and 3 and the else branch differ only in
                // the class name they report, and any other kind, including 2, reports
                // X509Certificate.
                if (message.size > 1) {
                    // Elements 0, 1 and 2 of the reply are read as the error code, the message and
                    // the optional details.
                    PigeonUtils.deliverError(
                        PigeonMessage(message[0] as String, message[1] as String, message[2] as String?),
                        "WebView",
                        (target as PendingReply).callback,
                    )
                } else {
                    (target as PendingReply).callback(Result.success(Unit))
                }
            } else {
                // Reports with an empty details string, naming the pigeon_newInstance channel for
                // this class.
                PigeonUtils.reportError(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebView.pigeon_newInstance'.",
                    "",
                    "WebView",
                    (target as PendingReply).callback,
                 )
            }
            1 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.deliverError(
                        PigeonMessage(message[0] as String, message[1] as String, message[2] as String?),
                        "WebViewClient",
                        (target as PendingReply).callback,
                    )
                } else {
                    (target as PendingReply).callback(Result.success(Unit))
                }
            } else {
                PigeonUtils.reportError(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.pigeon_newInstance'.",
                    "",
                    "WebViewClient",
                    (target as PendingReply).callback,
                 )
            }
            3 -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.deliverError(
                        PigeonMessage(message[0] as String, message[1] as String, message[2] as String?),
                        "WebViewPoint",
                        (target as PendingReply).callback,
                    )
                } else {
                    (target as PendingReply).callback(Result.success(Unit))
                }
            } else {
                PigeonUtils.reportError(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewPoint.pigeon_newInstance'.",
                    "",
                    "WebViewPoint",
                    (target as PendingReply).callback,
                 )
            }
            else -> if (message is List<*>) {
                if (message.size > 1) {
                    PigeonUtils.deliverError(
                        PigeonMessage(message[0] as String, message[1] as String, message[2] as String?),
                        "X509Certificate",
                        (target as PendingReply).callback,
                    )
                } else {
                    (target as PendingReply).callback(Result.success(Unit))
                }
            } else {
                PigeonUtils.reportError(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.X509Certificate.pigeon_newInstance'.",
                    "",
                    "X509Certificate",
                    (target as PendingReply).callback,
                 )
            }
        }
    }

    override fun onMessage(message: Any?, reply: ReplyWrapper) {
        val api = target as PigeonApi
        // These casts sit outside the try block, so a malformed message throws to the caller
        // instead of being wrapped into the reply.
        val args = message as List<Any?>
        val identifierArg = args[0] as Long
        val wrapped: List<Any?> =
                try {
                    api.registrar.instanceApi.handleInstance(identifierArg, InstanceCallback(api))
                    // On success the reply is a one-element list holding null. Any Throwable from
                    // the handler is wrapped by ErrorWrapper instead.
                    listOf<Any?>(null)
                } catch (exception: Throwable) {
                    ErrorWrapper.wrapError(exception)
                }
        reply.reply(wrapped)
    }

    override fun fetchData(request: AvailabilityRequest): Any? {
        // Work is only queued here: a ProviderTask of kind 21 runs later on the provider's
        // executor, and the fixed string is returned right away without waiting for it.
        val provider = target as AvailabilityProvider
        provider.executor.execute(ProviderTask(provider, request, 21))
        return "FetchData for CameraAvailability"
    }

    fun commitContent(inputContentInfo: CallbackHolder, flags: Int, bundle: Bundle?): Boolean {
        val sdkInt = Build.VERSION.SDK_INT
        var extras = bundle
        // Needs API 25 or later and the read-URI grant flag. The permission is requested before
        // anything is delivered, and if it fails the method returns false with no content sent.
        if (sdkInt >= Build.VERSION_CODES.N_MR1 && (flags and InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                (inputContentInfo.value as InputContentSource).requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            // The unwrapped info goes into a new bundle, either empty or a copy of the one passed
            // in, so the caller's bundle is left unchanged.
            val info = (inputContentInfo.value as InputContentSource).unwrap() as Parcelable?
            extras = if (extras == null) Bundle() else Bundle(extras)
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info)
        }
        val content = inputContentInfo.value as InputContentSource
        val data = ClipData(content.getDescription(), ClipData.Item(content.getContentUri()))
        val builder: ContentInfoBuilder
        // On API 31 and later the platform builder is used. Older versions fill the clip and
        // source fields of the legacy builder directly, and both paths then receive the same link
        // URI and extras.
        if (sdkInt >= Build.VERSION_CODES.S) {
            builder = PlatformContentInfoBuilder(data, ContentInfo.SOURCE_INPUT_METHOD)
        } else {
            val legacyBuilder = LegacyContentInfoBuilder()
            builder = legacyBuilder
            legacyBuilder.clip = data
            legacyBuilder.source = ContentInfo.SOURCE_INPUT_METHOD
        }
        builder.setLinkUri(content.getLinkUri())
        builder.setExtras(extras)
        val build = builder.build()
        val result = ViewContentHelper.performReceiveContent(target as ContentEditText, build)
        // True only when performReceiveContent returns null; any non-null return value yields
        // false.
        return result == null
    }

    override fun onLocationResult(locationResult: TaskResult) {
        // Kind 17 answers a location-services check, and every other kind closes the
        // ClosableResource held in target.
        when (kind) {
            17 -> {
                val successful = locationResult.isSuccessful()
                val holder = target as CallbackHolder
                // A failed task and a null settings result both report locationServicesDisabled,
                // each returning after one error call.
                if (!successful) {
                    val error = LocationError.locationServicesDisabled
                    (holder.value as MethodResult).error(error.toString(), error.description(), null)
                    return
                }
                val settingsResult = locationResult.getResult() as SettingsCheckResult?
                if (settingsResult != null) {
                    val config = settingsResult.response.flags
                    // Reports true when GPS or network location is enabled. Both disabled, or
                    // missing flags, report false as a success rather than an error.
                    val isOn = config != null && (config.gpsEnabled || config.networkEnabled)
                    (holder.value as MethodResult).success(isOn)
                } else {
                    val error = LocationError.locationServicesDisabled
                    (holder.value as MethodResult).error(error.toString(), error.description(), null)
                }
            }
            else -> (target as ClosableResource).close()
        }
    }

    fun onSnapshotTaken(bitmap: Bitmap?) {
        val result = target as PigeonResult
        // A null bitmap is reported through error instead of success.
        if (bitmap == null) {
            result.error(
                    PigeonMessage(
                            "Snapshot failure",
                            "Unable to take snapshot",
                            null
                    )
            )
        } else {
            val stream = ByteArrayOutputStream()
            // PNG compression is lossless, so the quality value of 100 has no effect on the output
            // bytes.
            bitmap
                    .compress(
                            Bitmap.CompressFormat.PNG,
                            100,
                            stream
                    )
            val bytes = stream.toByteArray()
            // The bitmap is recycled only after its bytes have been copied out, so it must not be
            // drawn or reused once this method has run.
            bitmap.recycle()
            result.success(bytes)
        }
    }

    override fun onFailure(error: Exception) {
        // Kind 20 logs a fixed message and reports errorWhileAcquiringPosition, discarding the
        // exception. Other kinds pass the exception's localized message to the ErrorSink, falling
        // back to toString when that message is null.
        when (kind) {
            20 -> {
                Log.e("Geolocator", "Error trying to get last the last known GPS location")
                (target as PositionCallback).onError(LocationError.errorWhileAcquiringPosition)
            }
            else -> {
                val msg = error.localizedMessage ?: error.toString()
                (target as ErrorSink).report(msg)
            }
        }
    }
}
