/*
 * Receives either a new device location or a LocationError saying why none came.
 */
package geolocation

import android.location.Location
import geoerrors.LocationError

interface PositionCallback {
    fun onLocation(location: Location)

    fun onError(error: LocationError)
}
