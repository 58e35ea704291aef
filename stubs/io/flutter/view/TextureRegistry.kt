/*
 * Stand-in for Flutter engine's TextureRegistry.SurfaceProducer, which the engine hands to the
 * plug-in: a producer backed by a SurfaceTexture whose buffer takes the size that setSize gives.
 */
package io.flutter.view

import android.graphics.SurfaceTexture
import android.view.Surface

interface TextureRegistry {
    class SurfaceProducer {
        interface Callback

        private val texture = SurfaceTexture(0)
        private var callback: Callback? = null

        fun setCallback(callback: Callback?) {
            this.callback = callback
        }

        fun setSize(width: Int, height: Int) {
            texture.setDefaultBufferSize(width, height)
        }

        val surface: Surface
            get() = Surface(texture)
    }
}
