/*
 * Declares the contracts shared by the bridge and the engine side: reply, surface-request and
 * image interfaces. It also has helpers that turn an error into a failed Result for a pending
 * pigeon callback.
 */
package common

import android.util.Size
import android.view.Surface
import app.plugin.bridge.PigeonMessage
import java.util.concurrent.Executor
import results.SurfaceResultHandler

interface ReplyWrapper {
    fun reply(reply: Any?)
}

object PigeonUtils {
    fun deliverError(error: PigeonMessage, className: String, callback: (Result<Unit>) -> Unit) {
        callback(Result.failure(error))
    }

    /**
     * Builds a PigeonMessage from the three parts and passes it on, so the callback always
     * receives Result.failure carrying that message.
     */
    fun reportError(code: String, message: String, details: Any?, className: String, callback: (Result<Unit>) -> Unit) {
        deliverError(PigeonMessage(code, message, details), className, callback)
    }
}

/** Holds the current camera availability and the executor that hands it out. */
class AvailabilityProvider(@JvmField val executor: Executor, @JvmField var value: Any?)

interface PreviewSurfaceRequest {
    val surfaceSize: Size

    fun provideSurface(surface: Surface, executor: Executor, resultHandler: SurfaceResultHandler)
}

interface CapturedImage {
    fun close()
}

interface SurfaceRequestListener {
    fun onSurfaceRequested(request: PreviewSurfaceRequest)
}
