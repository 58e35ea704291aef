package runnables

import common.AvailabilityProvider
import futures.AvailabilityRequest

/** Completes [request] with the provider's current value. */
class ProviderTask(
    @JvmField val provider: AvailabilityProvider,
    @JvmField val request: AvailabilityRequest,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        request.set(provider.value)
    }
}
