/*
 * Checks ChannelBridge's location roles: starting GPS updates once the settings check passes and
 * passing a location or error to a PositionCallback. It also covers reporting from a settings
 * check whether location services are on.
 */
package app.plugin.bridge

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import geoerrors.LocationError
import io.flutter.plugins.camera.CallbackHolder
import locationsettings.LocationFlags
import locationsettings.SettingsCheckResult
import locationsettings.SettingsResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import positioning.LocationOptions
import positioning.PositionRequest

@RunWith(RobolectricTestRunner::class)
class LocationBridgeTest {
    private val recorder = Recorder()

    @Test
    fun settingsCheckedStartsPositionUpdates() {
        val context = RuntimeEnvironment.getApplication()
        // Kind 18 with a PositionRequest target starts updates; the Recorder is the
        // PositionCallback that receives them.
        ChannelBridge(PositionRequest(context, LocationOptions(0, 0f), recorder), 18).onSuccess(null)
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.0 }
        shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
        // Updates are delivered on the main looper, so it must be idled before the simulated fix
        // reaches the Recorder.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(52.0, (recorder.got.single().second as Location).latitude, 0.0)
    }

    @Test
    fun locationAndItsErrorReachThePositionCallback() {
        val location = Location(LocationManager.NETWORK_PROVIDER)
        ChannelBridge(recorder, 19).onSuccess(location)
        // Kind 20 maps any failure to errorWhileAcquiringPosition; only that enum value is
        // recorded, not the exception's message.
        ChannelBridge(recorder, 20).onFailure(Exception("no fix"))
        assertEquals(listOf("onLocation" to location, "onError" to LocationError.errorWhileAcquiringPosition), recorder.got)
    }

    @Test
    fun locationServicesAreOnWhenGpsOrNetworkIs() {
        fun check(successful: Boolean, result: SettingsCheckResult?) =
                ChannelBridge(CallbackHolder(recorder, 0), 17).onLocationResult(taskResult(successful, result))
        check(true, SettingsCheckResult(SettingsResponse(LocationFlags(true, false))))
        check(true, SettingsCheckResult(SettingsResponse(LocationFlags(false, false))))
        check(true, SettingsCheckResult(SettingsResponse(null)))
        check(false, null)
        val disabled = "error" to "locationServicesDisabled"
        assertEquals(listOf("success" to true, "success" to false, "success" to false, disabled), recorder.got)
    }
}
