/*
 * A source of the newest captured image, which may be null, and a listener told when one is ready.
 */
package imaging

import common.CapturedImage

interface ImageSource {
    fun acquireLatestImage(): CapturedImage?
}

interface ImageListener {
    fun onImageAvailable(reader: ImageSource)
}
