package results

import android.view.Surface

/** Releases [surface] once the request is done with it. */
class SurfaceResultHandler(@JvmField val surface: Surface, @JvmField val kind: Int) {
    fun accept(result: Any?) {
        surface.release()
    }
}
