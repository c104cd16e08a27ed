/*
 * Holds one saved chat session: its row id, title and creation time.
 */
package chatbot.aichat

data class ChatSession(val id: Long, val title: String, val timestamp: Long)
