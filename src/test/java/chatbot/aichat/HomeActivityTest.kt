/*
 * Opens the launcher activity under Robolectric, checks which fragment fills the container before
 * and after the art item is selected on the bottom bar, and saves a PNG of the window after each
 * check. The screenshot helper depends on setup() having laid out the decor view so it has a size.
 */
package chatbot.aichat

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: the launcher activity as a user opens it. It writes what the screen shows to
 * target/screen-home.png and, after a tap on the art item, target/screen-art.png.
 */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    @Test
    fun startShowsTheChatsAndTheBottomBarSwitchesToArt() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val fragments = activity.supportFragmentManager
        assertTrue(fragments.findFragmentById(R.id.fragment_container_view) is ChatFragment)
        screenshot(activity, "home")

        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.action_art_generator
        // Runs the work posted to the main looper, such as a fragment transaction, so the new
        // fragment is in place before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fragments.findFragmentById(R.id.fragment_container_view) is ArtFragment)
        screenshot(activity, "art")
    }

    private fun screenshot(activity: HomeActivity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The relative path resolves against the test's working directory; PNG is lossless, so the
        // quality value 100 has no effect.
        File("target/screen-$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
