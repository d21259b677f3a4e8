/*
 * Shows the back camera preview and runs TextReaderAnalyzer on a single background thread. Each
 * accepted plate is turned into a bitmap when its frame is YUV_420_888. The plate is then shown as
 * the last plate and added to the list. Tapping the last plate, or a list entry through
 * onPlateNumberClick, saves the bitmap as a JPEG and returns the number under OCR_PLATE_NUMBER
 * with RESULT_OK. The screen then finishes. plateNumberText and plateNumberBitmap hold the latest
 * detection between onTextFound and the tap handler. onDestroy shuts down the executor and closes
 * the recognizer.
 */
package ro.elmerio.control.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.media.Image
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.CheckBox
import android.widget.TextView
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ItemDecoration
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import ro.elmerio.control.R
import ro.elmerio.control.databinding.ActivityCameraOcrBinding
import ro.elmerio.control.manager.OCRListener
import ro.elmerio.control.manager.TextReaderAnalyzer
import ro.elmerio.control.ui.adapter.OcrPlateNumberAdapter
import ro.elmerio.control.util.ExifUtil
import ro.elmerio.control.util.ImagesUtil

class CameraOCRActivity : BaseLoggedInActivity(), OCRListener {

    companion object {
        val TAG = CameraOCRActivity::class.java.simpleName
        const val OCR_PLATE_NUMBER = "ocr_plate_number"
    }

    private lateinit var binding: ActivityCameraOcrBinding
    private lateinit var textReaderAnalyzer: TextReaderAnalyzer
    /**
     * This is created on first use, so frames are analyzed one at a time off the main thread. It
     * is shut down in onDestroy.
     */
    private val cameraExecutor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }
    private lateinit var ocrLastPlateNumber: TextView
    private lateinit var ocrCheckBox: CheckBox
    /**
     * These hold the last accepted plate and its bitmap, and each detection overwrites them. The
     * tap handler ignores taps while the text is still empty.
     */
    private var plateNumberText: String = ""
    private var plateNumberBitmap: Bitmap? = null
    private lateinit var ocrRecyclerView: RecyclerView
    private lateinit var ocrPlateNumberAdapter: OcrPlateNumberAdapter
    /**
     * This is lazy so that it is first read in startCamera's listener, after onCreate has assigned
     * textReaderAnalyzer. Reading it earlier would throw because the lateinit field is not yet
     * set.
     */
    private val imageAnalyzer by lazy {
        val analysis = ImageAnalysis.Builder()
            .setTargetAspectRatio(AspectRatio.RATIO_16_9)
            .build()
        analysis.setAnalyzer(cameraExecutor, textReaderAnalyzer)
        analysis
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCameraOcrBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ocrLastPlateNumber = findViewById(R.id.camera_ocr_last_plate_text)
        ocrCheckBox = findViewById(R.id.camera_ocr_checkbox)
        textReaderAnalyzer = TextReaderAnalyzer(::onTextFound)
        // Saves the image and returns only once some plate has been detected.
        ocrLastPlateNumber.setOnClickListener {
            if (plateNumberText != "") {
                saveImage(plateNumberText, plateNumberBitmap)
                returnData(plateNumberText)
            }
        }
        // Checked means only Romanian plates are accepted. Unchecked also allows foreign formats.
        ocrCheckBox.setOnCheckedChangeListener { _, isChecked ->
            textReaderAnalyzer.isROCheck = isChecked
        }
        ocrPlateNumberAdapter = OcrPlateNumberAdapter(this)
        supportActionBar?.title = "OCR"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initRecyclerView()
        startCamera()
    }

    private fun initRecyclerView() {
        ocrRecyclerView = findViewById(R.id.camera_ocr_recycler_view)
        val linearLayoutManager = LinearLayoutManager(this)
        val decoration: ItemDecoration =
            DividerItemDecoration(ocrRecyclerView.context, linearLayoutManager.orientation)
        // Makes the list fill from the bottom of the view instead of the top.
        linearLayoutManager.stackFromEnd = true
        ocrRecyclerView.layoutManager = linearLayoutManager
        ocrRecyclerView.addItemDecoration(decoration)
        ocrRecyclerView.adapter = ocrPlateNumberAdapter
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("SetTextI18n")
    private fun onTextFound(foundText: String, image: Image?) {
        // Only YUV_420_888 frames are converted. Any other format, or a missing image, stores a
        // null bitmap, and the plate is still listed.
        plateNumberBitmap =
            if (image != null && image.format == ImageFormat.YUV_420_888) {
                ImagesUtil.imageToBitmap(image)
            } else {
                null
            }
        // ML Kit task listeners run on the main thread by default, so the views can be updated
        // directly here.
        plateNumberText = foundText
        ocrLastPlateNumber.text = foundText
        ocrPlateNumberAdapter.addPlateNumberToList(foundText, plateNumberBitmap)
        ocrRecyclerView.smoothScrollToPosition(0)
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // This runs on the main executor once the provider is ready. Only then are the preview and
        // analysis use cases built and bound.
        cameraProviderFuture.addListener({
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(binding.cameraPreviewView.getSurfaceProvider())
            val cameraProvider = cameraProviderFuture.get()
            bind(cameraProvider, preview, imageAnalyzer)

        }, ContextCompat.getMainExecutor(this))
    }

    private fun bind(cameraProvider: ProcessCameraProvider, preview: Preview, imageAnalyzer: ImageAnalysis) {
        try {
            // Clears earlier bindings so that a repeated bind does not fail on use cases that are
            // already bound. bindToLifecycle then starts and stops the camera with this activity.
            cameraProvider.unbindAll()
            cameraProvider.bindToLifecycle(
                this,
                CameraSelector.DEFAULT_BACK_CAMERA,
                preview,
                imageAnalyzer
            )
        } catch (illegalStateException: IllegalStateException) {
            // A binding failure is only logged, and the screen stays without a camera feed.
            Log.e(TAG, "Binding failed", illegalStateException)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        // The recognizer is closed here because the analyzer does not close it itself.
        textReaderAnalyzer.recognizer.close()
    }

    private fun returnData(plateNumber: String) {
        // The caller reads the plate number from the OCR_PLATE_NUMBER extra of this result.
        val intent = Intent()
        intent.putExtra(OCR_PLATE_NUMBER, plateNumber)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onPlateNumberClick(plateNumber: String, image: Bitmap?) {
        saveImage(plateNumber, image)
        returnData(plateNumber)
    }

    /**
     * The file from createImageFile is used only to check that creation succeeded. The JPEG is
     * written to the path stored under prefs key "IMG". If creation fails or the bitmap is null,
     * nothing is written, and the caller still returns the plate number.
     */
    private fun saveImage(plateNumber: String, imageBitmap: Bitmap?) {
        var fos: FileOutputStream? = null
        var file: File? = null
        try {
            file = ImagesUtil.createImageFile(this, plateNumber)
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
        if (file != null) {
            if (imageBitmap != null) {
                val rotatedImage = ExifUtil.rotateBitmap(prefs.getString("IMG", null), imageBitmap)
                val resizedBitmap = ImagesUtil.scaleDown(rotatedImage, 700f, false, ImagesUtil.getImageDate())
                try {
                    fos = FileOutputStream(prefs.getString("IMG", ""))
                    // The bitmap is rotated with the "IMG" path and then scaled through
                    // ImagesUtil. It is written at JPEG quality 95.
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos)
                    fos.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    try {
                        // This close covers the case where compress threw before the close in the
                        // try block. Closing a FileOutputStream that is already closed has no
                        // effect.
                        fos?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
