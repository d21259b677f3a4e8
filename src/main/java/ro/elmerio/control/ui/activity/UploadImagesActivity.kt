/*
 * Lists the image paths queued in preferences under KEY_IMAGES_TO_UPLOAD, and when the button is
 * pressed uploads each file that still exists to S3 under the selected city id. onCreate reads the
 * queue once and passes that same list to uploadToS3. Each completed transfer removes its path
 * from preferences. When a counter shared by the loop and all listeners reaches the list size, the
 * screen reloads the queue from preferences and shows it again. Paths whose files are gone are
 * dropped from the queue and reported in a dialog.
 */
package ro.elmerio.control.ui.activity

import android.app.AlertDialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amazonaws.auth.AWSCredentials
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import java.io.File
import ro.elmerio.control.BuildConfig
import ro.elmerio.control.R
import ro.elmerio.control.manager.PrefsManager
import ro.elmerio.control.ui.adapter.TextListAdapter

class UploadImagesActivity : BaseLoggedInActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: TextListAdapter
    private lateinit var imagesTextView: TextView
    private lateinit var uploadButton: Button
    /**
     * Set when any queued path points at a missing file; after the upload loop it decides whether
     * the invalid-images dialog appears.
     */
    private var isInvalidFile = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_list)

        supportActionBar!!.setBackgroundDrawable(
            ColorDrawable(getResources().getColor(R.color.darkblue))
        )
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        recyclerView = findViewById(R.id.recyclerView_upload_images)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The queue is read only here, and every click passes this same list object to uploadToS3,
        // so its size is the target for the completion count.
        val imageList: MutableList<String> =
            PrefsManager.getStringFromDataStrings(this, PrefsManager.KEY_IMAGES_TO_UPLOAD)
        adapter = TextListAdapter(imageList)
        recyclerView.adapter = adapter
        uploadButton = findViewById(R.id.button_upload_images)
        imagesTextView = findViewById(R.id.upload_images_text_view)

        // The format string receives the queue length; for example, three queued paths put 3 into
        // the info text.
        val message = String.format(
            getString(R.string.upload_images_info_text), imageList.size
        )
        imagesTextView.text = message

        uploadButton.setOnClickListener { view -> uploadToS3(imageList) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves exactly like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun uploadToS3(imagesList: MutableList<String>) {
        // Counts completed uploads and skipped missing files together, and every listener captures
        // it. Example: with 3 paths and one missing, the loop counts 1 and two COMPLETED callbacks
        // bring it to 3, which triggers the refresh.
        var nrOfUploadedFiles = 0
        // A new client is built on each click from the AWSMobileClient configuration, with the
        // endpoint overridden by BuildConfig.S3_ENDPOINT.
        val transferUtility = TransferUtility.builder()
            .context(applicationContext)
            .awsConfiguration(AWSMobileClient.getInstance().configuration)
            .s3Client(
                AmazonS3Client(object : AWSCredentials {
                    // The secret key comes from session.configImagesToServer and the access key
                    // from session.uploadImagesToServer, read each time the client asks.
                    override fun getAWSSecretKey(): String {
                        return session.configImagesToServer
                    }

                    override fun getAWSAccessKeyId(): String {
                        return session.uploadImagesToServer
                    }

                }).apply { setEndpoint(BuildConfig.S3_ENDPOINT) }
            )
            .build()

        if (imagesList.isNotEmpty()) {
            showProgressDialog(getString(R.string.progress_wait))
            for (imageAbsolutePath in imagesList) {
                // Read from the intent on every pass; if the extra is absent the template writes
                // "null" as the key prefix.
                val cityId = intent.getStringExtra("extra_selected_city_id")
                // Keeps the text after the last slash. For example, "/sdcard/pics/a.jpg" with city
                // "12" gives the key "12/a.jpg"; a path with no slash is used whole.
                val fileName = imageAbsolutePath.substring(imageAbsolutePath.lastIndexOf("/") + 1)
                val fullPath = "$cityId/$fileName"
                Log.d("S3 upload", "Uploading image to S3 ($imageAbsolutePath)")
                if (File(imageAbsolutePath).exists()) {
                    // Each call starts its own transfer, so all files upload concurrently and
                    // finish in any order.
                    val uploadObserver = transferUtility.upload(
                        "elmerio-city-files",
                        fullPath,
                        File(imageAbsolutePath)
                    )

                    uploadObserver.setTransferListener(object : TransferListener {

                        override fun onStateChanged(id: Int, state: TransferState) {
                            Log.d("S3 upload", "S3 transfer $state")
                            // Only COMPLETED removes the path and advances the count; other states
                            // are just logged.
                            if (TransferState.COMPLETED == state) {
                                PrefsManager.removeStringFromDataStrings(
                                    this@UploadImagesActivity, imageAbsolutePath,
                                    PrefsManager.KEY_IMAGES_TO_UPLOAD
                                )
                                nrOfUploadedFiles++
                            }
                            // This runs on every state change, not only on completions, so the
                            // first callback that sees the full count does the refresh.
                            if (nrOfUploadedFiles == imagesList.size) {
                                // The list is reloaded from preferences rather than trimmed in
                                // memory, so it shows whatever is still queued.
                                val imageList = PrefsManager.getStringFromDataStrings(
                                    this@UploadImagesActivity,
                                    PrefsManager.KEY_IMAGES_TO_UPLOAD
                                )
                                dismissProgressDialog()
                                // A fresh adapter replaces the old one, so the list shows the
                                // reloaded queue.
                                adapter = TextListAdapter(imageList)
                                recyclerView.adapter = adapter
                                adapter.notifyDataSetChanged()
                                imagesTextView.text = String.format(
                                    getString(R.string.upload_images_info_text),
                                    imageList.size
                                )
                                Toast.makeText(
                                    this@UploadImagesActivity,
                                    "Upload cu succes!",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }

                        override fun onProgressChanged(
                            id: Int,
                            bytesCurrent: Long,
                            bytesTotal: Long
                        ) {
                            // Percent is bytesCurrent over bytesTotal as a float; for example, 512
                            // of 2048 bytes logs 25%.
                            Log.d(
                                "S3 upload",
                                "ID:$id" + " bytesCurrent: " + bytesCurrent +
                                        " bytesTotal: " + bytesTotal + " " +
                                        (bytesCurrent.toFloat() / bytesTotal * 100).toInt() + "%"
                            )
                        }

                        // The progress dialog closes on the first error. The failed path stays in
                        // preferences, because only COMPLETED removes it.
                        override fun onError(id: Int, ex: Exception) {
                            Log.e("S3 upload", "S3 error: " + ex.message)
                            dismissProgressDialog()
                            Toast.makeText(
                                this@UploadImagesActivity, "Error:" + ex.message,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    })
                } else {
                    // The missing path is dropped from the queue and counted as done, so the total
                    // can still reach the list size.
                    isInvalidFile = true
                    PrefsManager.removeStringFromDataStrings(
                        this, imageAbsolutePath, PrefsManager.KEY_IMAGES_TO_UPLOAD
                    )
                    nrOfUploadedFiles++
                    continue
                }
            }

            // With every file missing no transfer starts, so no listener dismisses the progress.
            if (nrOfUploadedFiles == imagesList.size) {
                dismissProgressDialog()
            }
            // Shown right after the loop, while started uploads may still be running.
            if (isInvalidFile) {
                val dialog = AlertDialog.Builder(this)
                dialog.setTitle("Info")
                dialog.setMessage(R.string.invalid_images)
                dialog.setCancelable(false)
                // The OK button only closes the dialog.
                dialog.setNegativeButton("OK") { dialogInterface, i -> }
                dialog.create().show()
            }
        } else {
            // An empty queue starts no transfer and just shows a toast.
            Toast.makeText(
                this, getString(R.string.error_list_is_empty), Toast.LENGTH_LONG
            ).show()
        }
    }
}
