/*
 * Turns a typed prompt into a generated picture and lets the user save it to the gallery or share
 * it. A button click checks the prompt and connectivity, then hides the old result and shows the
 * progress bar. generateArtResponse posts the prompt on the IO dispatcher, takes the first image
 * URL from the JSON reply and hands it to Picasso on the main thread. When the load succeeds, the
 * bitmap is written to a timestamped JPEG in the app's files directory and the card and grid
 * appear. The grid's two actions both re-encode the bitmap shown in artImageView, and they share
 * the imageFile and imageName state set by saveArtToTempStorage.
 */
package chatbot.aichat

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Call
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONObject

class ArtFragment : Fragment() {

    private var apiKeyManager: ApiKeyManager? = null

    private lateinit var artInput: EditText
    private lateinit var generateButton: Button
    private lateinit var artImageView: ImageView
    lateinit var progressBar: ProgressBar
    private lateinit var cardView: CardView

    /**
     * Last JPEG written by saveArtToTempStorage; shareImage builds its content URI from it.
     */
    private var imageFile: File? = null
    /**
     * Timestamped name of that same file, reused as the MediaStore display name in saveToGallery.
     */
    private var imageName: String? = null
    private lateinit var billingManager: BillingManager
    /**
     * Nullable because it is only found in onViewCreated, after the click listener that reads it
     * is already set.
     */
    private var gridView: GridView? = null
    private var permissionUtils: PermissionUtils? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        permissionUtils = PermissionUtils()

        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_art, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Request permissions here when Activity is available
        activity?.let { PermissionUtils.requestPermissions(it) }

        apiKeyManager = ApiKeyManager(requireContext())

        //  views
        artInput = view.findViewById(R.id.art_input)
        generateButton = view.findViewById(R.id.generate_button)
        cardView = view.findViewById(R.id.cardView)
        artImageView = view.findViewById(R.id.art_image_view)
        progressBar = view.findViewById(R.id.progress_bar)


        generateButton.setOnClickListener {
            val prompt = artInput.text.toString()
            val isSubscribed = true
            // An empty prompt does nothing and shows no message, while a prompt made only of
            // spaces is still sent.
            if (prompt.isNotEmpty()) {

                if (isSubscribed) {
                    // Connectivity is checked before any view is hidden, so an offline tap leaves
                    // the previous result on screen.
                    if (PermissionUtils.isInternetConnectionAvailable(requireContext())) {
                        progressBar.visibility = View.VISIBLE
                        artImageView.visibility = View.GONE
                        cardView.visibility = View.GONE
                        // Safe to dereference because gridView is assigned further down in this
                        // same method, before any click can run.
                        gridView!!.visibility = View.GONE

                        generateArtResponse(prompt)
                    } else {
                        PermissionUtils.showInternetDialog(requireContext())
                    }
                } else {
                    billingManager.showUpgradeDialog()
                }
            }
        }

        val sfProMedium =
            Typeface.createFromAsset(view.context.assets, "sf_pro_rounded_medium.ttf")
        artInput.typeface = sfProMedium

        generateButton.typeface =
            Typeface.createFromAsset(view.context.assets, "sf_pro_rounded_medium.ttf")


        gridView = view.findViewById(R.id.gridView)

        val items = ArrayList<GridItemModel>()
        items.add(
            GridItemModel(
                R.drawable.download,
                getString(R.string.save_to_gallery)
            )
        )
        items.add(
            GridItemModel(
                R.drawable.share,
                getString(R.string.share)
            )
        )

        val adapter = GridItemAdapter(context, items)
        gridView!!.adapter = adapter

        // Only one cell is highlighted at a time because every item is cleared before the tapped
        // one is marked. Position 0 saves and any other position, here only 1, shares.
        gridView!!.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                for (item in items) {
                    item.selected = false
                }
                items[position].selected = true
                adapter.notifyDataSetChanged()
                when (position) {
                    0 -> saveToGallery()
                    else -> shareImage()
                }
            }
        billingManager = BillingManager(view.context, activity)
    }

    private fun generateArtResponse(inputText: String) {

        // Tied to the view's lifecycle: leaving the screen cancels it.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            ApiKeyManager(context).getApiKey()

            val mediaType: MediaType = "application/json; charset=utf-8".toMediaType()
            // A new client is built for each request. Connect, write and read may each take up to
            // 60 seconds before an exception reaches the catch below.
            val client = OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()

            // With n set to 1 the reply holds one image, so index 0 below is the only entry.
            val jsonObject = JSONObject().apply {
                put("model", "dall-e-3")
                put("prompt", inputText)
                put("n", 1)
                put("size", "1024x1024")
            }

            val requestBody = jsonObject.toString().toRequestBody(mediaType)
            val request = Request.Builder()
                .url(ApiKeyManager.endpoint("/images/generations"))
                .addHeader("Authorization", "Bearer ${apiKeyManager!!.getApiKey()}")
                .post(requestBody)
                .build()

            try {
                val response = client.newCall(request).execute()
                if (response.isSuccessful) {
                    response.body?.let {
                        val responseBody = it.string()
                        val jsonResponse = JSONObject(responseBody)
                        // If data, its first element or url is missing, JSONException is thrown
                        // and handled by the catch below, which only hides the progress bar.
                        val imageUrl = jsonResponse.getJSONArray("data")
                            .getJSONObject(0).getString("url").trim()

                        // View and Picasso calls must run on the main thread, so the work switches
                        // back here.
                        withContext(Dispatchers.Main) {
                            // Load image using the URL
                            loadImageIntoImageView(imageUrl)
                            // The Picasso load is asynchronous, so the review request can appear
                            // before the image is drawn.
                            PermissionUtils.requestReview(requireContext(),requireActivity())
                        }
                    }
                } else {
                    // Read and discard the error body, off the main thread
                    response.body?.string()
                    // On a non-2xx status, only the progress bar is hidden. No message is shown
                    // and the result views stay hidden.
                    withContext(Dispatchers.Main) {
                        progressBar.visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                }
            }
        }
    }
    internal fun loadImageIntoImageView(imageUrl: String) {
        // Picasso reports the outcome of into() through onSuccess or onError.
        Picasso.get().load(imageUrl).into(artImageView, object : Callback  ,okhttp3.Callback{
            override fun onSuccess() {
                // Save the image to storage
                saveArtToTempStorage() // Ensure the image is saved

                // Update UI elements after the image is loaded
                progressBar.visibility = View.GONE
                // Result views are revealed only after a successful load, so grid clicks can only
                // happen when artImageView already holds a bitmap.
                cardView.visibility = View.VISIBLE
                gridView!!.visibility = View.VISIBLE
                artImageView.visibility = View.VISIBLE
            }

            override fun onError(e: Exception) {
                // After a failed load the result views stay hidden, so nothing stale can be saved
                // or shared.
                progressBar.visibility = View.GONE
                Toast.makeText(context, "Failed to load image.", Toast.LENGTH_LONG).show()
            }

            override fun onFailure(call: Call, e: IOException) {
                TODO("Not yet implemented")
            }

            override fun onResponse(call: Call, response: Response) {
                TODO("Not yet implemented")
            }
        })
    }


    private fun saveArtToTempStorage() {
        // Reads whatever bitmap is currently displayed, so the saved file always matches the
        // screen rather than the downloaded bytes.
        val bitmap = (artImageView.drawable as BitmapDrawable).bitmap

        // Name the image after the current time
        val path = context?.filesDir?.absolutePath
        // A millisecond timestamp gives each call its own file, so every save or share adds
        // another file to filesDir rather than overwriting one.
        imageName = "ai_art_${System.currentTimeMillis()}.jpg"
        imageFile = File(path, imageName)
        try {
            FileOutputStream(imageFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            }
        } catch (e: IOException) {
            // On a write failure the error is only printed, and imageFile still points at the new
            // path.
            e.printStackTrace()
        }
    }

    private fun saveToGallery() {
        // Called first so imageName holds a fresh timestamped name for DISPLAY_NAME below.
        saveArtToTempStorage()
        val resolver = context?.contentResolver
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, imageName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            // RELATIVE_PATH puts the entry under the shared Pictures folder. The column exists
            // from Android 10 (API 29).
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }

        // insert returns null when no entry can be created, which leads to the failure toast in
        // the else branch.
        val uri: Uri? = resolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        if (uri != null) {
            try {
                // use closes the stream even if compress throws, and the IOException is then
                // reported through the failure toast.
                resolver?.openOutputStream(uri).use { os ->
                    if (os != null) {
                        val bitmap = (artImageView.drawable as BitmapDrawable).bitmap
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)
                    }
                }
                Toast.makeText(context, "Saved to Gallery Successfully.", Toast.LENGTH_LONG).show()
            } catch (e: IOException) {
                e.printStackTrace()
                Toast.makeText(context, "Failed to save image.", Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(context, "Failed to create MediaStore entry.", Toast.LENGTH_LONG).show()
        }
        // The review request runs after every save attempt, whether it succeeded or failed.
        PermissionUtils.requestReview(requireContext(),requireActivity())
    }

    fun shareImage() {
        // Writes a fresh copy so imageFile is set even if no earlier save happened.
        saveArtToTempStorage()
        val imgUri = imageFile?.let {
            // The authority string must match a FileProvider registered for this app, or
            // getUriForFile throws IllegalArgumentException.
            context?.let { fragmentContext ->
                FileProvider.getUriForFile(fragmentContext, "chatbot.aichat.provider", it)
            }
        }
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "image/jpg"
            putExtra(Intent.EXTRA_STREAM, imgUri)
            // Grants the receiving app temporary read access to the content URI, which it could
            // not open otherwise.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        // The chooser lets the user pick the target app on each share, even if a default is set.
        startActivity(Intent.createChooser(shareIntent, "Share AI Art"))
    }
}
