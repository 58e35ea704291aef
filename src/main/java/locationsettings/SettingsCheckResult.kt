/*
 * Carries a settings check's response and, when present, whether GPS and network location are on.
 */
package locationsettings

class LocationFlags(@JvmField val gpsEnabled: Boolean, @JvmField val networkEnabled: Boolean)

class SettingsResponse(@JvmField val flags: LocationFlags?)

class SettingsCheckResult(@JvmField val response: SettingsResponse)
