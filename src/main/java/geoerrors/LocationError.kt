/*
 * Location failures, each carrying the fixed human-readable text that description returns.
 */
package geoerrors

enum class LocationError(private val text: String) {
    locationServicesDisabled("Location services are disabled."),
    errorWhileAcquiringPosition("An error occurred while acquiring the device's position.");

    fun description() = text
}
