/*
 * Handlers for an incoming channel message with its reply, and for a new-instance reply message.
 */
package messaging

import common.ReplyWrapper

interface MessageHandler {
    fun onMessage(message: Any?, reply: ReplyWrapper)
}

interface ResultListener {
    fun handleNewInstance(message: Any?)
}
