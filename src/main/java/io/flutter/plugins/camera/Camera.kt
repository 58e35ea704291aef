package io.flutter.plugins.camera

import app.plugin.bridge.PigeonMessage
import io.flutter.view.TextureRegistry.SurfaceProducer

/** Receives a failed camera call's message. */
interface CameraErrorListener {
    fun onError(msg: String?)
}

/** A camera or map call's result: error and failure take an error, success the value. */
interface PigeonResult {
    fun error(error: PigeonMessage)

    fun success(result: Any?)

    fun failure(error: PigeonMessage)
}

/** Sends camera errors on to Dart. */
interface CameraMessenger {
    fun sendCameraError(description: String?)
}

class Camera(@JvmField val messenger: CameraMessenger)

class CameraSession(@JvmField val camera: Camera)

/** Holds [value] for a callback; it is also the preview's SurfaceProducer callback. */
class CallbackHolder(@JvmField val value: Any?, @JvmField val kind: Int) : SurfaceProducer.Callback
