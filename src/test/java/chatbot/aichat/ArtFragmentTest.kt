/*
 * Drives ArtFragment inside HomeActivity against the server AppRule starts. The helpers open the
 * art tab, type a prompt, press generate and wait for the result card to show. The tests cover a
 * successful picture, an empty prompt, a failed request, a failed download, and the grid's save
 * and share items.
 */
package chatbot.aichat

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.squareup.picasso.PicassoProvider
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ArtFragmentTest {
    @get:Rule
    val app = AppRule()

    private fun artTab(): HomeActivity {
        // Android creates the app's content providers when it starts; Robolectric only on first use.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "chatbot.aichat.com.squareup.picasso")
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Setting selectedItemId runs the bottom bar's listener as a tap would. The idle that
        // follows lets the fragment transaction, which commit only schedules, actually run.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.action_art_generator
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun generate(activity: HomeActivity, prompt: String) {
        activity.findViewById<EditText>(R.id.art_input).setText(prompt)
        activity.findViewById<View>(R.id.generate_button).performClick()
    }

    private fun generated(prompt: String): HomeActivity {
        val activity = artTab()
        generate(activity, prompt)
        // Generation finishes off the main thread, so waitFor keeps the looper and the clock
        // turning until the card shows.
        app.waitFor { activity.findViewById<View>(R.id.cardView).visibility == View.VISIBLE }
        return activity
    }

    private fun clickGridItem(activity: HomeActivity, position: Int) {
        val grid = activity.findViewById<GridView>(R.id.gridView)
        // The adapter builds the item view that performItemClick needs. As the tests below use
        // them, position 0 saves the picture and position 1 shares it.
        grid.performItemClick(grid.adapter.getView(position, null, grid), position, position.toLong())
    }

    @Test
    fun aPromptGivesItsPictureInTheCardAndTheGrid() {
        val activity = artTab()
        generate(activity, "a red fox")
        // The progress bar is already visible when the click returns, while the request is still
        // out.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progress_bar).visibility)
        app.waitFor { activity.findViewById<View>(R.id.cardView).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress_bar).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.gridView).visibility)
        // takeRequest returns the first request the server recorded, which is the generation POST;
        // its prompt field is the text exactly as typed.
        val request = JSONObject(app.openAi.server.takeRequest().body.readUtf8())
        assertEquals("a red fox", request.getString("prompt"))
        val picture = (activity.findViewById<ImageView>(R.id.art_image_view).drawable as BitmapDrawable).bitmap
        // The expected colour is the low 24 bits of the prompt's hashCode, with alpha masked off
        // on both sides, so only a picture made for this prompt matches.
        assertEquals("a red fox".hashCode() and 0xFFFFFF, picture.getPixel(10, 10) and 0xFFFFFF)
    }

    @Test
    fun anEmptyPromptSendsNothingAndAFailedRequestHidesTheProgressBar() {
        val activity = artTab()
        val progress = activity.findViewById<View>(R.id.progress_bar)
        generate(activity, "")
        // An empty prompt is refused before any request goes out: the progress bar never shows and
        // the server counts zero requests.
        assertEquals(View.GONE, progress.visibility)
        assertEquals(0, app.openAi.server.requestCount)

        // With the server shut down the connection fails, yet the progress bar must still return
        // to GONE and the card must stay hidden.
        app.openAi.server.shutdown()
        generate(activity, "a blue whale")
        assertEquals(View.VISIBLE, progress.visibility)
        app.waitFor { progress.visibility == View.GONE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cardView).visibility)
    }

    @Test
    fun aPictureThatFailsToDownloadHidesTheProgressBarAndSaysSo() {
        val openAi = app.openAi
        openAi.server.dispatcher = object : Dispatcher() {
            // Only GET requests, which are the picture download, get a 404; the generation POST
            // still goes to the usual dispatcher, so only the download step fails.
            override fun dispatch(request: RecordedRequest) =
                if (request.method == "GET") MockResponse().setResponseCode(404) else openAi.dispatch(request)
        }
        val activity = artTab()
        generate(activity, "a lost picture")
        app.waitFor { activity.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        assertEquals("Failed to load image.", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cardView).visibility)
    }

    @Test
    fun saveToGalleryAddsTheJpegToMediaStore() {
        val activity = generated("a green field")
        clickGridItem(activity, 0)
        // insertStatements records every insert made through the resolver, and the last one is the
        // gallery entry.
        val values = shadowOf(activity.contentResolver).insertStatements.last().contentValues
        assertEquals("image/jpeg", values.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        // Only the ai_art_ prefix of the display name is checked.
        assertTrue(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("ai_art_"))
        assertEquals("Saved to Gallery Successfully.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareSendsThePictureThroughTheFileProvider() {
        val activity = generated("a yellow sun")
        clickGridItem(activity, 1)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the ACTION_SEND intent in its EXTRA_INTENT extra.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        val picture = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("chatbot.aichat.provider", picture.authority)
        // Reading the shared URI back through the resolver shows that the file behind the
        // chatbot.aichat.provider authority exists and has bytes.
        assertTrue(activity.contentResolver.openInputStream(picture)!!.use { it.readBytes().isNotEmpty() })
    }
}
