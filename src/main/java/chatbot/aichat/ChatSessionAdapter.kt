/*
 * Adapts a list of ChatSession values to RecyclerView rows. onCreateViewHolder inflates a row, and
 * onBindViewHolder writes the title and sets both click handlers. The adapter keeps the caller's
 * list by reference and copies nothing, so it sees any change the caller makes, but the rows
 * update only after the adapter is notified.
 */
package chatbot.aichat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * One item_chat_session row a session. A tap on the row and a tap on its options view go to the
 * listener with the row's position.
 */
class ChatSessionAdapter(
    private val context: Context,
    private val chatSessions: List<ChatSession>,
    private val listener: ChatSessionSelectListener
) : RecyclerView.Adapter<ChatSessionAdapter.ChatSessionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatSessionViewHolder =
        ChatSessionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chat_session, parent, false))

    override fun onBindViewHolder(holder: ChatSessionViewHolder, position: Int) {
        holder.titleView.text = chatSessions[position].title
        // adapterPosition is read at tap time rather than captured at bind time, so a row that has
        // moved reports where it is now. It is NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener { listener.onChatSessionSelect(holder.adapterPosition) }
        holder.optionsView.setOnClickListener { listener.onChatSessionOptionsClick(it, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = chatSessions.size

    class ChatSessionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.titleView)
        val optionsView: View = itemView.findViewById(R.id.optionsView)
    }

    /**
     * The options tap also hands over the tapped view, so the listener can anchor a popup on it.
     */
    interface ChatSessionSelectListener {
        fun onChatSessionSelect(position: Int)
        fun onChatSessionOptionsClick(view: View?, position: Int)
    }
}
