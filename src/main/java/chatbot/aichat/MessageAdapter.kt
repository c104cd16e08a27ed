/*
 * Renders Message values with three row layouts. getItemViewType picks a layout id,
 * onCreateViewHolder inflates that same id, and MessageViewHolder.bind fills in the views that
 * layout holds.
 */
package chatbot.aichat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows the chat turns from a list held by reference: bot replies with a copy button, user turns
 * with their picture when one was sent. The layout id serves as the view type.
 */
class MessageAdapter(private val messages: List<Message>) :
    RecyclerView.Adapter<MessageAdapter.MessageViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        val message = messages[position]
        return when {
            // A bot turn takes the bot layout even if it has an image. Only user turns look at
            // imageUri, and a null imageUri gives the plain user layout.
            !message.isUser -> R.layout.item_bot_message
            message.imageUri != null -> R.layout.item_user_message_with_image
            else -> R.layout.item_user_message
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder =
        MessageViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        holder.bind(messages[position])
    }

    override fun getItemCount(): Int = messages.size

    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(message: Message) {
            // bind looks views up by id on every call. bot_message_text and copyButton are found
            // only in the bot layout, so this isUser test must match the choice made in
            // getItemViewType.
            if (!message.isUser) {
                itemView.findViewById<TextView>(R.id.bot_message_text).text = message.text
                itemView.findViewById<View>(R.id.copyButton).setOnClickListener {
                    val clipboard = itemView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The clip holds the text of the message captured when the row was bound;
                    // "message" is only the clip's label.
                    clipboard.setPrimaryClip(ClipData.newPlainText("message", message.text))
                }
                return
            }
            itemView.findViewById<TextView>(R.id.user_message_text).text = message.text
            // A non-null imageUri always means the with-image layout was inflated, so imageView is
            // present whenever this lookup runs.
            message.imageUri?.let { itemView.findViewById<ImageView>(R.id.imageView).setImageURI(it) }
        }
    }
}
