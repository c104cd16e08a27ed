/*
 * Holds one attachment's display name, content URI and numeric type.
 */
package chatbot.aichat

import android.net.Uri

data class AttachmentItem(val name: String, val uri: Uri, val type: Int)
