/*
 * Tests ChatFragment inside HomeActivity, using sessions written directly through
 * ChatDatabaseHelper. It covers list order and the empty view, opening ChatActivity for a tapped
 * or a new session, and renaming and deleting through a row's popup menu. rows idles the main
 * looper and lays the RecyclerView out by hand so its child rows exist before they are read.
 */
package chatbot.aichat

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class ChatFragmentTest {
    @get:Rule
    val app = AppRule()

    private val database = ChatDatabaseHelper(RuntimeEnvironment.getApplication())

    private fun store(title: String): Long {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS) // each session a later timestamp
        return database.createChatSession(title)
    }

    private fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    private fun rows(activity: HomeActivity): RecyclerView {
        shadowOf(Looper.getMainLooper()).idle()
        // measure(0, 0) passes an UNSPECIFIED spec, and laying out to 480×800 then makes the
        // RecyclerView create child views for the visible rows.
        return activity.findViewById<RecyclerView>(R.id.chatSessionsRecyclerView).also { it.measure(0, 0); it.layout(0, 0, 480, 800) }
    }

    private fun titles(activity: HomeActivity): List<String> =
        rows(activity).let { list -> (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.titleView).text.toString() } }

    private fun popup(activity: HomeActivity, row: Int, item: Int) {
        rows(activity).getChildAt(row).findViewById<View>(R.id.optionsView).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's menu listener is called directly with the item, as a tap on that entry would
        // call it.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
    }

    @Test
    fun storedSessionsShowNewestFirstAndATapOpensThatSession() {
        store("Older")
        val newer = store("Newer")
        val activity = home()
        // "Newer" was stored a second later, so it comes first.
        assertEquals(listOf("Newer", "Older"), titles(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyView).visibility)

        rows(activity).getChildAt(0).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, opened.component!!.className)
        // The default of -1 makes a missing sessionId fail the comparison.
        assertEquals(newer, opened.getLongExtra("sessionId", -1))
        assertEquals("Newer", opened.getStringExtra("sessionTitle"))
    }

    @Test
    fun withNoSessionsTheEmptyViewAndTheNewChatButtonOpenANewChatThatShowsOnComingBack() {
        val activity = home()
        val emptyView = activity.findViewById<View>(R.id.emptyView)
        assertEquals(View.VISIBLE, emptyView.visibility)
        lateinit var opened: Intent
        // The empty view and the new-chat button both open ChatActivity without a sessionId, which
        // means a new session.
        for (view in listOf(emptyView, activity.findViewById(R.id.newChatSessionButton))) {
            view.performClick()
            opened = shadowOf(activity).nextStartedActivity
            assertEquals(ChatActivity::class.java.name, opened.component!!.className)
            assertFalse(opened.hasExtra("sessionId"))
        }

        // The started intent runs as a real ChatActivity so that a send creates the session. Once
        // the result comes back, even as RESULT_CANCELED, the list shows it.
        app.sendAndWait(app.openChat(opened), "A new chat")
        shadowOf(activity).receiveResult(opened, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("A new chat"), titles(activity))
        assertEquals(View.GONE, emptyView.visibility)
    }

    @Test
    fun renameStoresANewTitleIgnoresABlankOneAndCancelCloses() {
        val id = store("First title")
        val activity = home()
        popup(activity, 0, R.id.action_rename)
        var dialog: Dialog = ShadowDialog.getLatestDialog()
        val input = dialog.findViewById<EditText>(R.id.inputFilename)
        // The rename dialog opens holding the current title.
        assertEquals("First title", input.text.toString())

        input.setText("   ")
        dialog.findViewById<View>(R.id.renameButton).performClick()
        // A title of only spaces is refused and the dialog stays open; the padded title below is
        // stored trimmed.
        assertTrue(dialog.isShowing)
        input.setText(" Better title ")
        dialog.findViewById<View>(R.id.renameButton).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("Better title"), titles(activity))
        assertEquals("Better title", database.getAllChatSessions().single { it.id == id }.title)

        popup(activity, 0, R.id.action_rename)
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.cancelButton).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun deleteRemovesTheSessionWithItsMessages() {
        val kept = store("Kept")
        val gone = store("Gone")
        database.insertMessage(Message("Hi", true, null), gone)
        val activity = home()
        // Row 0 is "Gone", the newer session; deleting it also removes its message, and "Kept"
        // remains.
        popup(activity, 0, R.id.action_delete)
        assertEquals(listOf("Kept"), titles(activity))
        assertEquals(listOf(kept), database.getAllChatSessions().map { it.id })
        assertTrue(database.getMessagesForSession(gone).isEmpty())

        popup(activity, 0, R.id.action_delete)
        // Deleting the last session brings the empty view back.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyView).visibility)
    }
}
