/*
 * A request completed through set, and a listener that fills one in and returns a value.
 */
package futures

interface AvailabilityRequest {
    fun set(value: Any?)
}

interface AvailabilityListener {
    fun fetchData(request: AvailabilityRequest): Any?
}
