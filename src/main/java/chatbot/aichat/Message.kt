package chatbot.aichat

import android.net.Uri

/**
 * One chat turn as shown and stored. imageUri is the picture sent with a user turn, if any.
 */
data class Message(val text: String, val isUser: Boolean, val imageUri: Uri?)
