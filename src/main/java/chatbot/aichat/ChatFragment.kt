/*
 * Lists saved chat sessions from ChatDatabaseHelper and opens ChatActivity to start a new chat or
 * continue a selected one. onViewCreated builds the session list, adapter and empty-state view,
 * and loadChatSessionsList rebuilds them after a new chat returns, a rename or a delete. Row
 * clicks and option clicks arrive through ChatSessionSelectListener with adapter positions that
 * index chatSessionsList, so that list and the adapter's data must stay the same object. The popup
 * menu offers rename, through a custom dialog, and delete, which removes the session along with
 * its messages.
 */
package chatbot.aichat

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ChatFragment : Fragment(), ChatSessionAdapter.ChatSessionSelectListener {
    private var chatSessionsList: MutableList<ChatSession> = ArrayList<ChatSession>()
    private lateinit var chatSessionAdapter: ChatSessionAdapter
    private lateinit var chatSessionsRecyclerView: RecyclerView
    private lateinit var newChatSessionButton: ImageButton
    private lateinit var chatDatabaseHelper: ChatDatabaseHelper
    private lateinit var emptyView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyView = view.findViewById<TextView>(R.id.emptyView)
        // Tapping the empty-state text starts a new chat, the same as the new-session button.
        emptyView.setOnClickListener(View.OnClickListener { v: View? -> startNewChatSession() })
        newChatSessionButton = view.findViewById<ImageButton>(R.id.newChatSessionButton)
        chatSessionsRecyclerView = view.findViewById<RecyclerView>(R.id.chatSessionsRecyclerView)
        chatDatabaseHelper = ChatDatabaseHelper(view.getContext())
        chatSessionsList = chatDatabaseHelper.getAllChatSessions()
        chatSessionAdapter = ChatSessionAdapter(
            view.getContext(),
            chatSessionsList,
            this
        )

        newChatSessionButton.setOnClickListener(View.OnClickListener { v: View? -> startNewChatSession() })

        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        chatSessionsRecyclerView.setAdapter(chatSessionAdapter)
        chatSessionsRecyclerView.setLayoutManager(linearLayoutManager)
        chatSessionAdapter.notifyDataSetChanged()
        // With zero sessions the empty-state text becomes visible; with one or more it is removed
        // from layout with GONE.
        val isEmpty = chatSessionsList.isEmpty()
        emptyView.setVisibility(if (isEmpty) View.VISIBLE else View.GONE)
    }

    /**
     * Opened for a result so that onActivityResult can refresh the list when the new chat activity
     * finishes.
     */
    fun startNewChatSession() {
        val intent = Intent(context, ChatActivity::class.java)
        startActivityForResult(intent, PermissionUtils.REQUEST_CODE_START_ACTIVITY_FOR_RESULT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads on the matching request code regardless of resultCode.
        if (requestCode == PermissionUtils.REQUEST_CODE_START_ACTIVITY_FOR_RESULT) loadChatSessionsList()
    }

    /**
     * Passes the chosen session's id and title as the "sessionId" and "sessionTitle" extras.
     */
    override fun onChatSessionSelect(position: Int) {
        val intent = Intent(context, ChatActivity::class.java)
        intent.putExtra("sessionId", chatSessionsList.get(position).id)
        intent.putExtra("sessionTitle", chatSessionsList.get(position).title)
        startActivity(intent)
    }

    override fun onChatSessionOptionsClick(view: View?, position: Int) {
        val popupMenu: PopupMenu = PopupMenu(requireContext(), view)
        popupMenu.inflate(R.menu.menu_popup)
        popupMenu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { item: MenuItem ->
            if (item.getItemId() == R.id.action_rename) {
                val renameView: View =
                    layoutInflater.inflate(R.layout.item_rename, null, false)
                val dialog: Dialog = Dialog(requireContext(), R.style.AlertDialogTheme)
                dialog.setContentView(renameView)
                val inputFilename = renameView.findViewById<EditText>(R.id.inputFilename)
                inputFilename.setText(chatSessionsList.get(position).title)
                // Input is trimmed, and a blank title is ignored while the dialog stays open; for
                // example "  Trip  " is saved as "Trip".
                renameView.findViewById<View>(R.id.renameButton).setOnClickListener(View.OnClickListener { v: View? ->
                    val title: String = inputFilename.getText().toString().trim()
                    if (title.trim().isNotEmpty()) {
                        chatDatabaseHelper.renameChatSession(
                            chatSessionsList.get(position).id,
                            title
                        )
                        // Reloads before dismissing so the list shows the new title read back from
                        // the database.
                        loadChatSessionsList()
                        dialog.dismiss()
                    }
                })
                renameView.findViewById<View>(R.id.cancelButton)
                    .setOnClickListener(View.OnClickListener { v: View? -> dialog.dismiss() })
                dialog.show()
            } else if (item.getItemId() == R.id.action_delete) {
                // Removes the session's messages and then the session, then reloads so that later
                // positions refer to the fresh list.
                chatDatabaseHelper.deleteSessionAndMessages(chatSessionsList.get(position).id)
                loadChatSessionsList()
            }
            // Returning false reports the menu click as not consumed; both actions have already
            // run by this point.
            false
        })
        popupMenu.show()
    }

    /**
     * Rebuilds from the database instead of patching the old list. A new helper, list, adapter and
     * layout manager replace the old ones, which keeps chatSessionsList and the adapter's data the
     * same object.
     */
    fun loadChatSessionsList() {
        chatDatabaseHelper = ChatDatabaseHelper(requireContext())
        chatSessionsList = chatDatabaseHelper.getAllChatSessions()
        chatSessionAdapter = ChatSessionAdapter(
            requireContext(), chatSessionsList, this
        )
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        chatSessionsRecyclerView.setAdapter(chatSessionAdapter)
        chatSessionsRecyclerView.setLayoutManager(linearLayoutManager)
        chatSessionAdapter.notifyDataSetChanged()
        val isEmpty = chatSessionsList.isEmpty()
        emptyView.setVisibility(if (isEmpty) View.VISIBLE else View.GONE)
    }
}
