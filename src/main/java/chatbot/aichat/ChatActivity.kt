/*
 * Runs a chat screen where the user types a question, may attach one image from a picker or the
 * camera, and gets a reply from a remote chat-completions endpoint. On each send, the user message
 * is shown and stored first. Then fetchChatResponse builds the request on an IO coroutine from
 * conversationHistory, plus a multi-part newest turn carrying base64Image. On success it posts the
 * reply back on the main thread, stores it, calls decrementFreeMessages and clears the attachment
 * state. Messages are saved through ChatDatabaseHelper under sessionId, which the first stored
 * message creates and loadChatHistory reloads when the screen opens with a session id. An attached
 * image goes from the picker or camera result, to a copy in filesDir with a FileProvider uri, to
 * the attachment strip, and then to a JPEG re-encode held in base64Image.
 */
package chatbot.aichat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.Window
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import np._u30e

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity is its own DeleteClickListener, so removing the attachment chip calls back into
 * onDeleteClick here.
 */
class ChatActivity : AppCompatActivity(),AttachmentAdapter.DeleteClickListener {
    private var databaseHelper: ChatDatabaseHelper? = null
    private lateinit var userInput: EditText
    private lateinit var sendButton: ImageButton
    private lateinit var attachButton: ImageView
    private lateinit var captureButton: ImageView
    private lateinit var chatRecyclerView: RecyclerView
    lateinit var chatAdapter: MessageAdapter
    private lateinit var attachmentRecyclerView: RecyclerView
    lateinit var attachmentAdapter: AttachmentAdapter
    /**
     * Shared by reference with MessageAdapter, so every change must be made on the main thread and
     * followed by an adapter notify call.
     */
    val messages = mutableListOf<Message>()
    // Requests in flight add to it and copy it from background threads at the same time.
    private val conversationHistory = CopyOnWriteArrayList<JSONObject>()
    private var apiKeyManager: ApiKeyManager? = null
    /**
     * Stays null until addMessage creates a session, or until it is taken from the launching
     * intent.
     */
    var sessionId: Long? = null
    var sessionTitle: String? = null
    /**
     * Base64 JPEG of the pending attachment, read by fetchChatResponse and cleared after a
     * successful reply or a delete.
     */
    var base64Image: String? = null
    /**
     * Uri of the pending attachment: first the picked uri, then the FileProvider uri of the copy
     * in filesDir.
     */
    var imageUri:Uri? =null
    /**
     * Holds at most one item, because each image result clears the list before adding.
     */
    var attachmentItems: MutableList<AttachmentItem> = mutableListOf()
    lateinit var billingManager: BillingManager
    override fun onCreate(savedInstanceState: Bundle?) {
        // If _u30e.`_̍` returns false, the process exits before any view or field is set up.
        if (!_u30e.`_̍`(this)) {
            System.exit(0)
            finish()
            return
        }
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        setContentView(R.layout.activity_chat)
        // With edge-to-edge on, this pads the layout's top and bottom by the system bar insets so
        // the toolbar and input field stay clear of the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.chatLayout)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(0, systemBars.top, 0, systemBars.bottom)
            insets
        }
        val toolbar = findViewById<Toolbar>(R.id.custom_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = ""
        val customFont = Typeface.createFromAsset(assets, "sf_pro_rounded_semibold.ttf")
        findViewById<TextView>(R.id.toolbarTitleView).typeface =customFont
        val backButton = findViewById<ImageView>(R.id.backImageView)
        // The toolbar back icon goes through the dispatcher, so it ends in the same finish() as
        // the system back gesture.
        backButton.setOnClickListener {
            onBackPressedDispatcher.onBackPressed() // Navigate back
        }

        onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    finish()
                }

            }
        )
        databaseHelper = ChatDatabaseHelper(this)
        // With no extra, sessionId is null and the first message starts a new session. An extra
        // that is not a long gives -1, which addMessage also treats as no session.
        sessionId = if (intent.hasExtra("sessionId")) intent.getLongExtra("sessionId", -1L) else null
        sessionTitle = if (intent.hasExtra("sessionTitle")) intent.getStringExtra("sessionTitle") else null
        userInput = findViewById(R.id.inputField)
        sendButton = findViewById(R.id.sendButton)
        attachButton = findViewById(R.id.attachButton)
        captureButton = findViewById(R.id.captureButton)
        chatRecyclerView = findViewById(R.id.chat_recycler_view)
        chatAdapter = MessageAdapter(messages)
        chatRecyclerView.adapter = chatAdapter
        chatRecyclerView.layoutManager = LinearLayoutManager(this)
        // The checks run in order: network, then non-empty text (whitespace-only counts as
        // non-empty), then the free-message quota for non-premium users. After that, addMessage
        // runs before fetchChatResponse, so the user turn is shown and stored before the request
        // starts.
        sendButton.setOnClickListener {
            if (PermissionUtils.isInternetConnectionAvailable(this)){
                val query = userInput.text.toString()
                if (query.isNotEmpty()) {
                    if (!billingManager.isPremiumUser){
                        // Only an exact count of zero blocks the send and shows the upgrade
                        // dialog.
                        if (billingManager.getFreeMessages()==0) {
                            billingManager.showUpgradeDialog()
                            return@setOnClickListener
                        }
                    }
                    if (!PermissionUtils.isInternetConnectionAvailable(this)){
                        PermissionUtils.showInternetDialog(this)
                        return@setOnClickListener
                    }
                        // Passing imageUri lets the user bubble show the attached image.
                        addMessage(query, true,imageUri)
                        fetchChatResponse(query)
                        userInput.text.clear()
                }
            }
            else PermissionUtils.showInternetDialog(this)
        }
        attachButton.setOnClickListener { attachImage() }
        captureButton.setOnClickListener {
            if (PermissionUtils.isCameraPermissionGranted(this))
                captureImage()
            else
                PermissionUtils.requestCameraPermission(this)
        }
        databaseHelper = ChatDatabaseHelper(this)
        // History loads before the size check below, so an opened session shows its messages
        // instead of the greeting.
        loadChatHistory()
        attachmentItems = mutableListOf()
        attachmentAdapter = AttachmentAdapter(this, attachmentItems, this)
        attachmentRecyclerView = findViewById<RecyclerView>(R.id.attachment_recycler_view)
        attachmentRecyclerView.adapter = attachmentAdapter
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        attachmentRecyclerView.layoutManager = layoutManager
        if (messages.size==0) {
            loadGreeting()
        }
        apiKeyManager = ApiKeyManager(this)
        billingManager = BillingManager(this,this)
    }

    /**
     * Appends a plain-text turn. It is called from the IO coroutine, which is why
     * conversationHistory is a copy-on-write list.
     */
    fun addToConversation(role: String, content: String) {
        conversationHistory.add(JSONObject().apply {
            put("role", role)
            put("content", content)
        })
    }

    /**
     * Shows the message, scrolls to it and stores it, so it must run on the main thread. A null or
     * negative sessionId first creates a session titled with the trimmed text. For example, with
     * no session, "  Hello " creates a session titled "Hello", and the message is stored under the
     * returned id.
     */
    fun addMessage(text: String, isUser: Boolean,photoUri: Uri?) {
        val message = Message(text, isUser,photoUri)
        messages.add(message)
        chatAdapter.notifyItemInserted(messages.size - 1)
        chatRecyclerView.scrollToPosition(messages.size - 1)
        if (sessionId==null)sessionId = databaseHelper!!.createChatSession(text.trim()) // Start a new session with the first message
        else if (sessionId?.toInt()!! <0 )sessionId = databaseHelper!!.createChatSession(text.trim())
        databaseHelper!!.insertMessage(message,sessionId!!)
    }


    fun fetchChatResponse(question: String) {
        // Tied to the activity's lifecycle: leaving the screen cancels it.
        lifecycleScope.launch(Dispatchers.IO) {
            ApiKeyManager(this@ChatActivity).getApiKey()
            val mediaType = "application/json; charset=utf-8".toMediaType()
            val client = OkHttpClient()

            // Snapshot of the history taken before the question is added. The multi-part message
            // is appended last, so the question is sent once and any image rides on the newest
            // user turn only.
            val messagesArray = JSONArray(conversationHistory)
            addToConversation("user", question)
            val userMessageObject = JSONObject().apply {
                put("role", "user")
                val contentArray = JSONArray()
                // Add the text part
                contentArray.put(JSONObject().apply {
                    put("type", "text")
                    put("text", question)
                })
                // Add the image part if present
                base64Image?.let {
                    contentArray.put(JSONObject().apply {
                        put("type", "image_url")
                        put("image_url", JSONObject().apply {
                            put("url", "data:image/jpeg;base64,$it")
                        })
                    })
                }
                put("content", contentArray)
            }
            messagesArray.put(userMessageObject)
            // max_tokens of 600 caps the reply length. The model name is sent as a fixed string.
            var jsonBody = JSONObject().apply {
                put("model", "gpt-4o-mini")
                put("messages", messagesArray)
                put("max_tokens", 600)
            }
            val body = jsonBody.toString().toRequestBody(mediaType)
            // The URL comes from ApiKeyManager.endpoint, and the key is sent as a Bearer token in
            // the Authorization header.
            val request = Request.Builder()
                .url(ApiKeyManager.endpoint("/chat/completions"))
                .addHeader("Authorization", "Bearer ${apiKeyManager!!.getApiKey()}")
                .post(body)
                .build()
            try {
                // execute() blocks, which is why this whole block runs on Dispatchers.IO.
                val response = client.newCall(request).execute()
                if (response.isSuccessful) {
                    response.body?.let {
                        val responseBody = JSONObject(it.string())
                        // Only the first choice's message content is used. A reply without these
                        // keys throws JSONException, which the catch below turns into the error
                        // bubble.
                        val assistantResponse = responseBody
                            .getJSONArray("choices")
                            .getJSONObject(0)
                            .getJSONObject("message")
                            .getString("content")
                            .trim()

                        addToConversation("assistant", assistantResponse)

                        // UI and attachment state change only on the main thread. The attachment
                        // is cleared only after a successful reply, so a failed send keeps the
                        // image for the next try.
                        withContext(Dispatchers.Main) {
                            addMessage(assistantResponse, false,null)
                            billingManager.decrementFreeMessages()
                            PermissionUtils.requestReview(this@ChatActivity,this@ChatActivity)
                            imageUri = null
                            base64Image =null
                            // Clear attachments after sending
                            attachmentItems.clear()
                            attachmentAdapter.notifyDataSetChanged()
                        }
                    }
                } else {
                    // The body is never read on this path, so closing the response releases the
                    // connection.
                    response.close()
                    withContext(Dispatchers.Main) {
                        // A non-2xx reply shows the error message. It goes straight into messages,
                        // so it is never saved to the database or added to the history.
                        messages.add(Message(getString(R.string.error_message), false,null))
                        chatAdapter.notifyDataSetChanged()
                    }

                }
            } catch (e: Exception) {
                // Catches network IOExceptions and JSON parse errors alike. It runs on the IO
                // thread, so loadErrorMessage hops to main itself. The question was already added
                // to conversationHistory and stays there.
                loadErrorMessage()
            }
        }
    }

    /**
     * Shows an error bubble that is not stored or added to history, and scrolls to it. It
     * relaunches on Main so background code can call it.
     */
    fun loadErrorMessage() {
        lifecycleScope.launch(Dispatchers.Main) {
            messages.add(Message(getString(R.string.error_message), isUser = false,imageUri = null))
            chatAdapter.notifyDataSetChanged()
            chatRecyclerView.scrollToPosition(messages.size - 1)
        }
    }

    /**
     * The greeting is only displayed. It is never stored or sent as history, and it runs only when
     * nothing was loaded.
     */
    fun loadGreeting() {
        messages.add(Message(getString(R.string.greeting), false,null))
        chatAdapter.notifyDataSetChanged()
    }

    /**
     * Does nothing when sessionId is null. Otherwise it replaces both the visible list and
     * conversationHistory with the stored messages of that session.
     */
    fun loadChatHistory() {
        sessionId?.let { sessionId ->
            // Load messages for the given session ID from the database
            val loadedMessages = databaseHelper!!.getMessagesForSession(sessionId)

            // Update the UI with the loaded messages
            messages.clear()
            messages.addAll(loadedMessages)
            chatAdapter.notifyDataSetChanged()
            chatRecyclerView.scrollToPosition(messages.size - 1)

            // Update conversation history with the loaded messages
            conversationHistory.clear()
            // History is rebuilt as text-only turns, with the role taken from isUser. Images from
            // earlier turns are not sent again.
            loadedMessages.forEach { message ->
                val role = if (message.isUser) "user" else "assistant"
                conversationHistory.add(JSONObject().apply {
                    put("role", role)
                    put("content", message.text)
                })
            }
        }
    }

    /**
     * CATEGORY_OPENABLE asks for uris that contentResolver can open as streams. The chosen image
     * comes back in onActivityResult under IMPORT_IMAGE.
     */
    private fun attachImage() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*" // Set the type to images
            addCategory(Intent.CATEGORY_OPENABLE)
        }
        startActivityForResult(Intent.createChooser(intent, "Attach Image"), PermissionUtils.IMPORT_IMAGE)
    }

    /**
     * Cancelled or failed results are ignored, which leaves any current attachment in place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK ){
            if (requestCode == PermissionUtils.IMPORT_IMAGE){
                // imageUri is set to the picked uri first, and copyImageToTempStorage replaces it
                // with the copy's uri if the copy succeeds. The chip shows imageUri, while
                // base64Image is read from the original picked uri.
                data?.data?.also { uri ->
                    imageUri = uri
                    copyImageToTempStorage(uri)

                    // The list is cleared so only the newest image is attached.
                    attachmentItems.clear()
                    val newAttachment = AttachmentItem("", imageUri!!,0 )
                    attachmentItems.add(newAttachment)
                    attachmentAdapter.notifyDataSetChanged()
                    handleImageUri(uri)
                }

            }
            else if (requestCode==PermissionUtils.CAPTURE_PHOTO){
                // ACTION_IMAGE_CAPTURE with no output uri returns only a small thumbnail bitmap in
                // the "data" extra, and that thumbnail is what gets saved and sent.
                val imageBitmap = data?.extras?.get("data") as? Bitmap
                imageBitmap?.let {
                    // Saving sets imageUri, which the following lines dereference.
                    saveCapturedImageToTempStorage(it)
                    attachmentItems.clear()
                    val newAttachment = AttachmentItem("", imageUri!!,0 )
                    attachmentItems.add(newAttachment)
                    attachmentAdapter.notifyDataSetChanged()
                    handleImageUri(imageUri!!)
                }
            }
        }
    }

    /**
     * Writes the bitmap as JPEG quality 80 to filesDir, named with the pattern
     * yyyyMMdd_HHmmss.jpg. use() closes the stream even if compress fails.
     */
    private fun saveCapturedImageToTempStorage(bitmap: Bitmap) {
        try {
            // Create a file in the app's files directory to store the captured image
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val fileName = "$timeStamp.jpg"
            val file = File(filesDir, fileName)
            var fos = FileOutputStream(file)
            fos.use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos) // Compress the bitmap and save it as a JPEG file
            }

            // Use FileProvider to generate the URI for sharing the captured image
            imageUri = FileProvider.getUriForFile(this, "chatbot.aichat.provider", file)
        } catch (e: IOException) {
            // If saving fails, imageUri keeps whatever value it had before.
            e.printStackTrace()
        }
    }



    /**
     * Called only after the camera permission check in the capture listener. The bitmap comes back
     * in onActivityResult under CAPTURE_PHOTO.
     */
    fun captureImage() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(takePictureIntent, PermissionUtils.CAPTURE_PHOTO)
    }


    /**
     * Copies the picked image into filesDir so it can later be served through the app's own
     * FileProvider authority.
     */
    private fun copyImageToTempStorage(uri: Uri) {
        // File(it).name keeps only the last path segment, and takeIf rejects empty names, "." and
        // "..". So a display name like a/b/cat.png becomes cat.png, and createTempFile then yields
        // a name such as image_<digits>_cat.png inside filesDir. If openInputStream returns null,
        // the empty file is still created and imageUri points at it.
        try {
            // Get the display name (file name) from the Uri
            val fileName = getFileNameFromUri(uri)
                ?.let { File(it).name }
                ?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
                ?: "copied_image.jpg"

            // Open the input stream from the source Uri
            val inputStream: InputStream? = contentResolver.openInputStream(uri)

            // Create a new file in the app's files directory whose name ends with the source file's
            // name, so an earlier attachment with the same name keeps its own copy
            val file = File.createTempFile("image_", "_$fileName", filesDir)

            // Copy the file from inputStream to the newly created file
            inputStream?.use { input ->
                FileOutputStream(file).use { output ->
                    input.copyTo(output)
                }
            }

            // Use FileProvider to generate the URI
            imageUri = FileProvider.getUriForFile(this, "chatbot.aichat.provider", file)
        } catch (e: IOException) {
            // On failure, imageUri stays the picked uri set in onActivityResult.
            e.printStackTrace()
        }
    }

    /**
     * A content uri takes the DISPLAY_NAME column from the first row. Otherwise, or if that column
     * is missing, the text after the last slash of the uri path is used. For example, a path of
     * /sdcard/Pictures/cat.jpg gives cat.jpg, and a path with no slash is returned whole.
     */
    private fun getFileNameFromUri(uri: Uri): String? {
        var result: String? = null
        if (uri.scheme == "content") {
            val cursor = contentResolver.query(uri, null, null, null, null)
            cursor?.use {
                if (it.moveToFirst()) {
                    val index = it.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
                    if (index >= 0) { // Check if the column exists
                        result = it.getString(index)
                    }
                }
            }
        }
        if (result == null) {
            result = uri.path
            result?.let {
                val cut = it.lastIndexOf('/')
                if (cut != -1) {
                    result = it.substring(cut + 1)
                }
            }
        }
        return result
    }


    /**
     * Decodes the whole image into memory and stores it as base64 in base64Image for the next
     * request.
     */
    private fun handleImageUri(uri: Uri) {
        try {
            val inputStream = contentResolver.openInputStream(uri)
            // The image is re-encoded as JPEG at quality 80 whatever the source format, matching
            // the image/jpeg data URL built in fetchChatResponse. A file the decoder can't read
            // gives no bitmap, and then no image is sent.
            val bitmap = inputStream?.use { BitmapFactory.decodeStream(it) }
            if (bitmap == null) { base64Image = null; return }
            val byteArrayOutputStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()
            // NO_WRAP keeps the base64 on one line, as the data URL in the request needs.
            base64Image = Base64.encodeToString(byteArray, Base64.NO_WRAP)
        } catch (e: IOException) {
            // An IOException leaves base64Image at its previous value.
            e.printStackTrace()
        }
    }

    /**
     * Removes the chip at the adapter position and clears both image fields, so the next send
     * carries no image.
     */
    override fun onDeleteClick(position: Int) {
        attachmentItems.removeAt(position)
        attachmentAdapter.notifyDataSetChanged()
        base64Image =null
        imageUri=null
    }


    /**
     * Inflates menu_main, which holds the clear-chat action handled below.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_clear_chat -> {
                // Clearing requires an existing session with visible messages. It deletes that
                // session's stored messages and the history sent with the next question, but the
                // session id stays in use.
                sessionId?.let {
                    if (messages.isNotEmpty()) {
                        databaseHelper!!.deleteMessagesBySessionId(it)
                        messages.clear()
                        conversationHistory.clear()
                        chatAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
        // The super result is returned even when clear-chat was handled here.
        return super.onOptionsItemSelected(item)
    }
}
