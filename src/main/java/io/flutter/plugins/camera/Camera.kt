package io.flutter.plugins.camera

import io.flutter.view.TextureRegistry.SurfaceProducer

typealias x_2 = app.plugin.bridge.PigeonMessage

/** Receives a failed camera call's message. */
interface s_2 {
    fun f(msg: String?)
}

/** A camera or map call's result: a and c take an error, b the value. */
interface u_2 {
    fun a(error: x_2)

    fun b(result: Any?)

    fun c(error: x_2)
}

/** Sends camera errors on to Dart. */
interface h_2 {
    fun b0(description: String?)
}

class d_2(@JvmField val h: h_2)

class c_2(@JvmField val c: d_2)

/** Holds [Y] for a callback; it is also the preview's SurfaceProducer callback. */
class e_2(@JvmField val Y: Any?, @JvmField val kind: Int) : SurfaceProducer.Callback
