package app.bridge

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.firebase.messaging.FirebaseMessaging
import com.telnenia.app.MainActivity

import org.json.JSONObject

class ActivityAction(
    val activity: MainActivity,
    val action: Int
) : Runnable {
    /**
     * Each call starts at most one operation and returns straight away. Results arrive later
     * through the launchers, the location listener or the token task's listener, not as a return
     * value.
     */
    override fun run() {
        when (action) {
            0 -> {
                val signInIntent = activity.signInClient.signInIntent
                activity.mediaPermissionLauncher.launch(signInIntent)
                return
            }

            // Code 6 tells ActivityResultHandler what to do with the completed token task, whether
            // it succeeded or failed.
            1 -> {
                // Fetch the messaging token and hand the result to the activity
                FirebaseMessaging.getInstance().token.addOnCompleteListener(ActivityResultHandler(activity, 6))
            }

            2 ->
                // Launch a picker limited to images
                activity.cameraCaptureLauncher.launch("image/*")

            3 -> {
                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    val locationManager =
                        activity.getSystemService(
                            Context.LOCATION_SERVICE
                        ) as LocationManager
                    // The listener is one-shot: it posts the first fix as {"lat","lng"} and then
                    // unregisters itself, so later fixes are never forwarded.
                    val receiver = object : android.location.LocationListener {
                        override fun onLocationChanged(location: Location) {
                            val result = JSONObject()
                            result.put("lat", location.latitude)
                            result.put("lng", location.longitude)
                            activity.postJsonToWebView("onLocationReceived", result)
                            locationManager.removeUpdates(this)
                        }
                    }

                    // A listener still waiting for its fix is replaced, so only one stays registered.
                    activity.locationListener?.let { locationManager.removeUpdates(it) }
                    // The listener is kept on the activity so that the next action-3 run can find
                    // it and cancel it.
                    activity.locationListener = receiver

                    // Passing true returns only the providers that are enabled right now.
                    val enabledProviders =
                        locationManager.getProviders(true)
                    // GPS is preferred over network. With a zero minimum time and distance, the
                    // first fix the provider produces is delivered.
                    if (enabledProviders.contains(LocationManager.GPS_PROVIDER)) {
                        locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            0L,
                            0f,
                            receiver
                        )
                    } else if (enabledProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                        locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            0L,
                            0f,
                            receiver
                        )
                    } else {
                        // If neither active provider is enabled, no updates are requested. The
                        // last cached passive fix is posted instead, and it may be old.
                        val passiveLocation =
                            locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
                        if (passiveLocation != null) {
                            val result = JSONObject()
                            result.put("lat", passiveLocation.latitude)
                            result.put("lng", passiveLocation.longitude)
                            activity.postJsonToWebView("onLocationReceived", result)
                        } else {
                            activity.showToast("Please enable location services")
                        }
                    }
                } else {
                    // Request code 101 comes back to the activity's permission-result callback.
                    // This run ends without posting any location.
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION),
                        101
                    )
                }
            }

            else -> {
                if (ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // If createImageFile returns null, nothing is launched and nothing is
                    // reported.
                    val photoFile = activity.createImageFile()
                    if (photoFile != null) {
                        // The authority must match a FileProvider declared in the manifest. If the
                        // file lies outside that provider's configured paths, getUriForFile
                        // throws.
                        val photoURI =
                            FileProvider.getUriForFile(
                                activity,
                                "com.telnenia.app.fileprovider",
                                photoFile
                            )!!
                        activity.imagePickerLauncher.launch(photoURI)
                    }
                } else {
                    // Without camera permission, the CAMERA permission string is handed to
                    // filePickerLauncher.
                    activity.filePickerLauncher.launch("android.permission.CAMERA")
                }
            }
        }
    }
}
