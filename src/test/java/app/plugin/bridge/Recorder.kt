/*
 * A test double for the callback interfaces the bridge calls into. It notes each call as a
 * method-name and value pair in got, so a test can compare one ordered list.
 */
package app.plugin.bridge

import android.location.Location
import callbacks.CompletionCallback
import common.CapturedImage
import common.ReplyWrapper
import futures.AvailabilityRequest
import geoerrors.LocationError
import geolocation.PositionCallback
import io.flutter.plugins.camera.CameraMessenger
import io.flutter.plugins.camera.PigeonResult
import methodchannel.MethodResult
import resources.ClosableResource
import streams.ErrorSink
import streams.EventForwarder
import tasks.TaskResult

/** Stands for the engine-side callbacks and notes each call as (method, value). */
class Recorder : PigeonResult, CameraMessenger, PositionCallback, MethodResult, ErrorSink, EventForwarder, CompletionCallback,
        ClosableResource, CapturedImage, AvailabilityRequest, ReplyWrapper {
    /**
     * Calls are appended in order; tests read them back with single, last or removeLast.
     */
    val got = mutableListOf<Pair<String, Any?>>()

    /**
     * This overload keeps the whole PigeonMessage, while the MethodResult error overload keeps
     * only the code; both record under the name error.
     */
    override fun error(error: PigeonMessage) { got += "error" to error }
    override fun failure(error: PigeonMessage) { got += "failure" to error }
    override fun sendCameraError(description: String?) { got += "sendCameraError" to description }
    override fun onLocation(location: Location) { got += "onLocation" to location }
    override fun onError(error: LocationError) { got += "onError" to error }
    override fun success(result: Any?) { got += "success" to result }
    override fun error(code: String, message: String?, details: Any?) { got += "error" to code }
    override fun report(msg: String) { got += "report" to msg }
    override fun sendEvent(event: Any?) { got += "sendEvent" to event }
    override fun onResult(result: Any?) { got += "onResult" to result }
    /**
     * Serves as both ClosableResource and CapturedImage, so closing through either one notes close
     * with a null value.
     */
    override fun close() { got += "close" to null }
    override fun set(value: Any?) { got += "set" to value }
    override fun reply(reply: Any?) { got += "reply" to reply }
}

/** A finished task as the settings client hands it over. */
fun taskResult(successful: Boolean, result: Any?) = object : TaskResult {
    override fun isSuccessful() = successful

    override fun getResult() = result
}
