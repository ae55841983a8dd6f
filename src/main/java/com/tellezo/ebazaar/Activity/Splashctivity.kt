/*
 * Shows a splash screen that first checks for an active network, then after a 2.5 second delay
 * asks the server for version information and either continues to HomeActivity or asks the user to
 * update. With no network, or when the version request fails, it shows a blocking dialog whose
 * button closes the activity. The update prompt and the exit prompts share showAlertDialog, whose
 * isFromVersion flag picks between opening the store page and simply finishing. Every path that
 * leaves the screen calls finish, so back navigation never returns here.
 */
package com.tellezo.ebazaar.Activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.tellezo.ebazaar.APIInterface
import com.tellezo.ebazaar.BuildConfig
import com.tellezo.ebazaar.Model.VersionResponse
import com.tellezo.ebazaar.R
import com.tellezo.schoolproject.network.APIClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Splashctivity : AppCompatActivity() {
    lateinit var progressBar: ProgressBar
    var connectivityManager: ConnectivityManager? = null
    var isWifiConn = false
    var isMobileConn = false
    private var isNetworkAvailable = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Requires a theme that supplies an action bar; otherwise the !! throws.
        supportActionBar!!.hide()
        progressBar = findViewById(R.id.progress_splash)
        connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        checkNetworkConnection()
        // When offline, the spinner is hidden before the dialog appears. Because isFromVersion is
        // false, the dialog's button just finishes the activity.
        if (!checkNetworkConnection()) {
            progressBar.visibility = View.GONE;
            showAlertDialog(
                getString(R.string.app_name),
                "Network is not connected...",
                "Exit",
                "Cancel", false
            )
        } else {
            // Handler() binds to the calling thread's looper, here the main thread, so forceUpdate
            // starts there 2500 ms after onCreate and the splash stays up at least that long.
            Handler().postDelayed(
                { // This method will be executed once the timer is over

                    forceUpdate()


                }, 2500
            )
        }
    }

    private fun forceUpdate() {
        val currentVersion = BuildConfig.VERSION_CODE.toString()
        val apiInterface = APIClient.getClient().create(APIInterface::class.java)

        val call = apiInterface.getVersion()
        // Retrofit on Android delivers these callbacks on the main thread, which lets them start
        // activities and touch the progress bar directly.
        call.enqueue(object : Callback<VersionResponse> {

            override fun onResponse(
                call: Call<VersionResponse>,
                response: Response<VersionResponse>
            ) {
                // The version is compared only when the server sets forceUpdate. When it is false,
                // or an error status leaves no body, the app goes straight to HomeActivity whatever
                // version is installed.
                if (response.body()?.forceUpdate == true) {
                    // A plain inequality test. With VERSION_CODE 5, a server version of 6 or of 4
                    // both show the prompt, and only 5 goes on to HomeActivity. A null version
                    // also counts as different.
                    if (BuildConfig.VERSION_CODE!=response.body()?.version) {
                        showAlertDialog(
                            getString(R.string.app_name),
                            "Updated Version is available in Play store..Click OK to Update the app",
                            "Ok", "", true
                        )
                    } else {
                        startActivity(
                            Intent(
                                this@Splashctivity,
                                HomeActivity::class.java
                            )
                        )
                        finish()

                    }
                } else {
                    startActivity(
                        Intent(
                            this@Splashctivity,
                            HomeActivity::class.java
                        )
                    )
                    finish()

                }
           }

            // Reached on transport errors such as a timeout or a lost connection, not on error
            // statuses, which arrive in onResponse.
            override fun onFailure(call: Call<VersionResponse>, t: Throwable) {
                progressBar.visibility = View.GONE
                showAlertDialog(
                    getString(R.string.app_name),
                    getString(R.string.NETWORK_ERROR),
                    "Exit",
                    "Cancel", false
                )
            }


        })
    }

    /**
     * Returns false when there is no active network, or when one exists but is not yet connected.
     */
    private fun checkNetworkConnection(): Boolean {
        val connMgr =
            getSystemService(Context.CONNECTIVITY_SERVICE)
        var networkInfo: NetworkInfo? = null
        if (connMgr is ConnectivityManager) {
             networkInfo = connMgr.activeNetworkInfo
        }
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * With isFromVersion true, the positive button opens this package's store listing; with false,
     * it dismisses and finishes. The dialog is not cancelable, so back or an outside tap cannot
     * skip it and leave the splash screen stuck.
     */
    fun showAlertDialog(
        title: String,
        message: String,
        positiveButton: String,
        negativeButton: String,
        isFromVersion: Boolean
    ) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(
                positiveButton
            ) { dialogInterface, _ ->
                if (!isFromVersion) {
                    dialogInterface.dismiss()
                    finish()
                } else {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.tellezo.ebazaar")
                        )
                    )
                    finish()
                }
            }
            .setCancelable(false)
            .create()
            .show()
    }
}
