/*
 * Gathers static helpers that screens call before acting: a connectivity test with the dialog to
 * show when it fails, camera and storage permission checks and requests, and a Play in-app review
 * request. The public codes are distinct so that results from activities started with them can be
 * told apart.
 */
package chatbot.aichat

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * Connection check, permission requests and the in-app review request, with the request codes
 * that the activities' results come back under.
 */
class PermissionUtils {
    companion object {
        const val IMPORT_IMAGE = 1
        const val CAPTURE_PHOTO = 2
        const val REQUEST_CODE_START_ACTIVITY_FOR_RESULT = 3
        private const val CAMERA_PERMISSION_REQUEST = 4
        private const val STORAGE_PERMISSION_REQUEST = 5

        fun isInternetConnectionAvailable(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null when there is no active network, and the ?. call together
            // with == true turns that null into false.
            return connectivityManager.activeNetworkInfo?.isConnected == true
        }

        fun showInternetDialog(context: Context) {
            AlertDialog.Builder(context)
                .setTitle(R.string.no_internet_connection_title)
                .setMessage(R.string.no_internet_connection_message)
                .setPositiveButton(R.string.ok, null)
                .show()
        }

        fun isCameraPermissionGranted(activity: Activity): Boolean =
            ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

        fun requestCameraPermission(activity: Activity) {
            // The answer arrives in the activity's onRequestPermissionsResult under
            // CAMERA_PERMISSION_REQUEST.
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST)
        }

        /**
         * Saving art to the gallery writes shared storage, which needs a permission below Android 10.
         */
        fun requestPermissions(activity: Activity) {
            val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
            // From Android 10 on, nothing is requested. Below it, the prompt appears only while
            // the permission is not yet granted, so repeated calls after a grant do nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(activity, arrayOf(permission), STORAGE_PERMISSION_REQUEST)
            }
        }

        /**
         * Asks Play for the in-app review flow and launches it when Play grants one.
         */
        fun requestReview(context: Context, activity: Activity) {
            val reviewManager = ReviewManagerFactory.create(context)
            // Both steps are asynchronous. A failed flow request is dropped without any message,
            // and the outcome of launchReviewFlow is not observed, so the caller never learns
            // whether a review was shown.
            reviewManager.requestReviewFlow().addOnCompleteListener { task ->
                if (task.isSuccessful) reviewManager.launchReviewFlow(activity, task.result)
            }
        }
    }
}
