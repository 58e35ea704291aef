package app.plugin.bridge

/** An error sent back over a pigeon channel as [code], [message] and [details]. */
class PigeonMessage(@JvmField val code: String, override val message: String?, @JvmField val details: Any?) :
        Throwable(message)

/** A newInstance call waiting for the Dart side's reply. */
class PendingReply(@JvmField val callback: (Result<Unit>) -> Unit)

/** The registrar's instance manager: keeps each native instance under its Dart identifier. */
class InstanceApi {
    @JvmField val instances = HashMap<Long, Any>()

    fun handleInstance(identifier: Long, instance: Any) {
        require(identifier !in instances) { "Identifier has already been added: $identifier" }
        instances[identifier] = instance
    }
}

class PigeonRegistrar(@JvmField val instanceApi: InstanceApi = InstanceApi())

class PigeonApi(@JvmField val registrar: PigeonRegistrar)

/** The native object made for Dart by [PigeonApi]. */
class InstanceCallback(@JvmField val api: PigeonApi)
