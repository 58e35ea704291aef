/*
 * Declares a nanosecond-to-timestamp converter and a stream's time scale and frame count.
 */
package extractor

interface RecordingProvider {
    fun timestampFrom(nanos: Long): Long
}

class StreamMetadata(@JvmField val timeScale: Long, @JvmField val frameCount: Int)
