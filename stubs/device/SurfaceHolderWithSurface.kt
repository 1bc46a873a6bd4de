// Stand-in for the display's surfaces under Robolectric (there is no compositor on this JVM).
// Robolectric's SurfaceView holder answers getSurface() with null, where Android always hands out
// a Surface (invalid until the compositor creates it); video code such as libVLC's window then
// fails on the null. This holder hands out one such Surface and leaves the rest to Robolectric's.
// Installed for every test through src/test/resources/robolectric.properties.
package stubs.device

import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSurfaceView

@Implements(SurfaceView::class)
class SurfaceHolderWithSurface : ShadowSurfaceView() {
    private val holderWithSurface: SurfaceHolder by lazy {
        val surface = Surface().apply { release() }
        object : SurfaceHolder by fakeSurfaceHolder {
            override fun getSurface(): Surface = surface
        }
    }

    @Implementation
    override fun getHolder(): SurfaceHolder = holderWithSurface
}
