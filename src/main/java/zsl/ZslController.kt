package zsl

import common.CapturedImage

/** Keeps the newest [capacity] images; enqueueing into a full buffer closes the oldest. */
class ImageRingBuffer(private val capacity: Int) {
    @JvmField val images = ArrayDeque<CapturedImage>()

    fun enqueue(image: CapturedImage) {
        if (images.size == capacity) {
            images.removeFirst().close()
        }
        images.addLast(image)
    }
}

class ZslController(capacity: Int) {
    @JvmField val imageQueue = ImageRingBuffer(capacity)
}
