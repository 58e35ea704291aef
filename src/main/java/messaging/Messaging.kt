package messaging

import common.ReplyWrapper

interface ResultHandler {
    fun onMessage(message: Any?, reply: ReplyWrapper)
}

interface ResultListener {
    fun handleNewInstance(message: Any?)
}
