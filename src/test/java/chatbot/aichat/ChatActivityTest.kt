/*
 * Tests ChatActivity end to end against the server AppRule starts. It covers stored sessions and
 * sent history, camera and gallery pictures, clearing, copying, and the failure paths. Replies
 * read "You said X in N messages." where N is the number of messages the request carried, so the
 * reply text shows what went out.
 */
package chatbot.aichat

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {
    @get:Rule
    val app = AppRule()

    private fun context(): Context = RuntimeEnvironment.getApplication()

    private fun lastRequest(): JSONObject {
        // Blocks until a first request is recorded, then keeps taking requests until none arrives
        // within 100 ms, and returns the body of the last one taken.
        var request = app.openAi.server.takeRequest()
        while (true) request = app.openAi.server.takeRequest(100, TimeUnit.MILLISECONDS) ?: return JSONObject(request.body.readUtf8())
    }

    @Test
    fun sendStoresTheTurnsInANewSessionSendsHistoryAndReopens() {
        val activity = app.openChat()
        // A new chat shows only the greeting; by the counts below, the greeting is not sent.
        assertEquals(listOf(activity.getString(R.string.greeting)), activity.messages.map { it.text })

        app.sendAndWait(activity, "Hello there")
        // On a first send only the user turn goes out, hence 1.
        assertEquals("You said \"Hello there\" in 1 messages.", activity.messages.last().text)
        val database = ChatDatabaseHelper(context())
        val session = database.getAllChatSessions().single()
        // The first send creates the session and titles it with that text.
        assertEquals("Hello there", session.title)

        app.sendAndWait(activity, "And again")
        val messages = lastRequest().getJSONArray("messages")
        // The history opens with the first user turn, then the assistant reply; the new turn makes
        // 3.
        assertEquals("Hello there", messages.getJSONObject(0).getString("content"))
        assertEquals("assistant", messages.getJSONObject(1).getString("role"))
        assertEquals("You said \"And again\" in 3 messages.", activity.messages.last().text)

        // Reopening by sessionId loads the four stored turns in order, without the greeting, and
        // with isUser restored.
        val reopened = app.openChat(Intent().putExtra("sessionId", session.id).putExtra("sessionTitle", session.title))
        assertEquals(
            listOf("Hello there", "You said \"Hello there\" in 1 messages.", "And again", "You said \"And again\" in 3 messages."),
            reopened.messages.map { it.text })
        assertEquals(listOf(true, false, true, false), reopened.messages.map { it.isUser })
    }

    @Test
    fun aCameraThumbnailGoesOutAsAJpegDataUrlWithTheNextMessage() {
        val activity = app.openChat()
        // Granting CAMERA first makes the capture button start the camera intent rather than ask
        // for permission. The result then returns a bitmap in the "data" extra, the way a camera
        // returns a thumbnail.
        shadowOf(activity.application).grantPermissions(android.Manifest.permission.CAMERA)
        activity.findViewById<View>(R.id.captureButton).performClick()
        val thumbnail = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        shadowOf(activity).receiveResult(
            shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, Intent().putExtra("data", thumbnail))
        assertEquals(1, activity.attachmentItems.size)
        // The thumbnail is saved to a file and attached under the app's FileProvider authority.
        assertEquals("chatbot.aichat.provider", activity.attachmentItems[0].uri.authority)

        app.sendAndWait(activity, "What is this?")
        // The picture goes out with this message only: the attachment list empties, and the next
        // reply has no picture and counts 3.
        assertEquals("You said \"What is this?\" in 1 messages, with a picture.", activity.messages.last().text)
        assertTrue(activity.attachmentItems.isEmpty())
        app.sendAndWait(activity, "Thanks")
        assertEquals("You said \"Thanks\" in 3 messages.", activity.messages.last().text)
    }

    @Test
    fun aPickedPictureShowsInTheStripAndItsDeleteButtonRemovesIt() {
        val picture = File(context().cacheDir, "picked.png")
        FileOutputStream(picture).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val activity = app.openChat()
        val strip = activity.findViewById<RecyclerView>(R.id.attachment_recycler_view)
        fun pick(file: File) {
            activity.findViewById<View>(R.id.attachButton).performClick()
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK,
                Intent().setData(android.net.Uri.fromFile(file)))
        }
        pick(picture)
        // The copy and the decode finish later, so the test waits for the strip's row.
        app.waitFor { strip.childCount == 1 }
        val copy = activity.attachmentItems[0].uri.lastPathSegment!!
        assertTrue(copy.endsWith("picked.png") && File(activity.filesDir, copy).exists())
        assertTrue(activity.base64Image!!.isNotEmpty())

        // A file the decoder can't read is no picture: nothing of it, nor of the earlier one, goes out.
        pick(File(context().cacheDir, "notes.png").apply { writeText("not a picture") })
        assertEquals(null, activity.base64Image)

        // With the strip's item deleted, the next send reports no picture.
        strip.getChildAt(0).findViewById<View>(R.id.deleteButton).performClick()
        app.waitFor { strip.childCount == 0 }
        app.sendAndWait(activity, "Text only")
        assertEquals("You said \"Text only\" in 1 messages.", activity.messages.last().text)
    }

    @Test
    fun clearChatDeletesTheSessionsStoredMessages() {
        val activity = app.openChat()
        app.sendAndWait(activity, "Forget me")
        // sessionId is set once the first send has stored the session.
        val sessionId = activity.sessionId!!
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_clear_chat))
        assertTrue(activity.messages.isEmpty())
        // Clearing empties the on-screen list, greeting included, and leaves no stored messages
        // for the session.
        assertTrue(ChatDatabaseHelper(context()).getMessagesForSession(sessionId).isEmpty())
    }

    @Test
    fun aBotMessagesCopyButtonPutsItsTextOnTheClipboard() {
        val activity = app.openChat()
        val list = activity.findViewById<RecyclerView>(R.id.chat_recycler_view)
        // Row 0 is the greeting, a bot message, so it has a copy button.
        list.getChildAt(0).findViewById<View>(R.id.copyButton).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(activity.getString(R.string.greeting), clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun failuresShowWhatTheCodeShowsAndNothingGoesOutWithoutAConnectionOrText() {
        val activity = app.openChat()
        app.send(activity, "")
        // An empty send adds nothing, so only the greeting remains.
        assertEquals(1, activity.messages.size)

        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        // With no active network, send shows the no-internet dialog and adds nothing; the network
        // is then put back for the next steps.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        app.send(activity, "Offline")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(1, activity.messages.size)
        shadowOf(connectivity).setActiveNetworkInfo(network)

        // Requests now go to a path under /missing. The failed call still adds the user turn and
        // the error_message reply, taking the count from 1 to 3.
        System.setProperty("openai.base.url", app.openAi.baseUrl() + "/missing")
        app.send(activity, "Not found")
        app.waitFor { activity.messages.size == 3 }
        assertEquals(activity.getString(R.string.error_message), activity.messages.last().text)

        // A shut-down server fails at connection and gives the same error text. The request count
        // of 1 is the /missing call alone, since neither the offline send nor this one reached the
        // server.
        app.openAi.server.shutdown()
        app.send(activity, "Unreachable")
        app.waitFor { activity.messages.size == 5 }
        assertEquals(activity.getString(R.string.error_message), activity.messages.last().text)
        assertEquals(1, app.openAi.server.requestCount)
    }
}
