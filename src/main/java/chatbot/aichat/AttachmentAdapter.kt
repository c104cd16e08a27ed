/*
 * Displays attachment images in a RecyclerView, inflating one item layout per row and loading each
 * image straight from its URI. The adapter reads the caller-owned attachmentItems list by
 * position, so the caller must notify the adapter after it changes that list. Each row's delete
 * button hands its bound position back through DeleteClickListener, and the listener does the
 * removal.
 */
package chatbot.aichat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

class AttachmentAdapter(
    private val context: Context,
    var attachmentItems: MutableList<AttachmentItem>,
    private var deleteClickListener: DeleteClickListener
) :
    RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentViewHolder {
        val itemView: View = LayoutInflater.from(context)
            .inflate(R.layout.item_attachment_image, parent, false)
        return AttachmentViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: AttachmentViewHolder, position: Int) {
        val attachmentItem: AttachmentItem = attachmentItems[position]
        holder.bind(attachmentItem, position)
    }

    override fun getItemCount(): Int {
        return attachmentItems.size
    }

    inner class AttachmentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView
        var deleteButton: ImageButton

        init {
            imageView = itemView.findViewById<ImageView>(R.id.imageView)
            deleteButton = itemView.findViewById<ImageButton>(R.id.deleteButton)
        }

        /**
         * The click listener is set again on every bind because holders are recycled. The lambda
         * captures the position at bind time, and that is the value onDeleteClick receives.
         */
        fun bind(attachmentItem: AttachmentItem, position: Int) {
            imageView.setImageURI(attachmentItem.uri)
            deleteButton.setOnClickListener(View.OnClickListener { v: View? ->
                deleteClickListener.onDeleteClick(
                    position
                )
            })
        }
    }

    interface DeleteClickListener {
        fun onDeleteClick(position: Int)
    }
}
