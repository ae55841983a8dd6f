// Stand-in for the device that hosts the app, under Robolectric: it starts screens, opens the
// screens they ask for, and lets the main looper run while the stub server's replies arrive.
package shopserver

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

object Device {
    /** One stub server for the whole run: the app reads its base URL once. */
    val server: ShopServer by lazy {
        // Retrofit calls back on the main looper only where the VM is Dalvik, as on a phone.
        System.setProperty("java.vm.name", "Dalvik")
        ShopServer().start().also { System.setProperty("ebazaar.baseUrl", it.baseUrl) }
    }

    fun <T : Activity> launch(screen: Class<T>, intent: Intent? = null): T {
        server
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** Runs the main looper, moving its clock on, until [done] holds or [seconds] have passed. */
    fun waitFor(seconds: Long = 10, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            // Each pass moves the main looper's clock 100 ms while the loop sleeps only 10 ms, so
            // posted delays come due far sooner than they would on a phone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** Opens the next screen the app asked for, waiting for it a few seconds; null when none comes. */
    fun next(seconds: Long = 5): Activity? {
        var intent: Intent? = null
        waitFor(seconds) { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null }
        val started = intent ?: return null
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(started.component!!.className) as Class<Activity>
        return launch(screen, started)
    }

    /** The view and every view below it, in screen order. */
    fun allViews(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { allViews(group.getChildAt(it)) } } ?: emptyList())

    fun visibleTexts(view: View): List<String> =
        allViews(view).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }.filter { it.isNotBlank() }
}
