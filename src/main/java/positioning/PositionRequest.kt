/*
 * Starts GPS location updates through the system LocationManager and relays each fix to a
 * PositionCallback. The request object is itself the LocationListener, so every update comes back
 * through onLocationChanged.
 */
package positioning

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import geolocation.PositionCallback

class LocationOptions(@JvmField val intervalMillis: Long, @JvmField val distanceFilter: Float)

/** Asks the LocationManager for GPS updates and hands each one to [callback]. */
class PositionRequest(
    private val context: Context,
    @JvmField val locationOptions: LocationOptions,
    private val callback: PositionCallback,
) : LocationListener {
    /**
     * The interval and distance come from the options argument; updates are delivered on the main
     * looper, so callbacks run on the main thread.
     */
    fun requestPositionUpdates(options: LocationOptions) {
        (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).requestLocationUpdates(
            LocationManager.GPS_PROVIDER,
            options.intervalMillis,
            options.distanceFilter,
            this,
            Looper.getMainLooper(),
        )
    }

    override fun onLocationChanged(location: Location) {
        callback.onLocation(location)
    }
}
