// Stand-in for the phone that starts the app (README's start command): launches the launcher
// screen, Splashctivity, under Robolectric against the stub server, follows the screens it opens
// and prints the one it reaches with that screen's visible texts.
package shopserver

import com.tellezo.ebazaar.Activity.Splashctivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        println("Stub server: ${Device.server.baseUrl}")
        var screen = Device.launch(Splashctivity::class.java) as android.app.Activity
        while (true) screen = Device.next() ?: break
        println("Screen reached: ${screen.javaClass.simpleName}")
        Device.visibleTexts(screen.window.decorView).forEach { println("  $it") }
    }
}
