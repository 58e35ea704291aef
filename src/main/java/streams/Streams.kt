/*
 * Sinks for error text and for events, plus a memberless preview-owner marker.
 */
package streams

interface ErrorSink {
    fun report(msg: String)
}

interface EventForwarder {
    fun sendEvent(event: Any?)
}

interface PreviewOwner
