/*
 * Reads plate numbers from CameraX frames by using ML Kit text recognition. Each frame's media
 * image is wrapped with a fixed 90 degree rotation and sent to the shared recognizer. Recognition
 * runs asynchronously, and the frame proxy is closed in both the success and failure listeners. A
 * text block is kept only if it has a single line, is 5 to 11 characters long once spaces are
 * removed, and passes AutoValidator. Each kept block is sent to the callback with the frame's
 * media image. isROCheck decides whether foreign plate formats are accepted as well as Romanian
 * ones.
 */
package ro.elmerio.control.manager

import android.annotation.SuppressLint
import android.media.Image
import android.util.Log
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.IOException
import ro.elmerio.control.util.AutoValidator

class TextReaderAnalyzer(private val textFoundListener: (String, Image?) -> Unit) :
    ImageAnalysis.Analyzer {

    companion object {
        val TAG = TextReaderAnalyzer::class.java.simpleName
    }

    /**
     * When true, only the Romanian format passes isPlateNumber. When false, the foreign format is
     * also accepted. CameraOCRActivity sets this from its checkbox.
     */
    var isROCheck: Boolean = true

    /**
     * One recognizer for all the frames this analyzer reads; its screen closes it at destroy.
     */
    val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.image
        // Frames that have no backing Image are skipped without being recognized.
        if (mediaImage != null) {
            process(mediaImage, imageProxy)
        }
    }

    private fun process(image: Image, imageProxy: ImageProxy) {
        try {
            val inputImage = InputImage.fromMediaImage(image, 90)
            readTextFromImage(inputImage, imageProxy)
        } catch (e: IOException) {
            Log.d(TAG, "Failed to load the image")
            e.printStackTrace()
        }
    }

    private fun readTextFromImage(image: InputImage, imageProxy: ImageProxy) {
        // The proxy must be closed on both paths, because CameraX's default keep-only-latest
        // strategy delivers no new frame until the current one is closed.
        recognizer.process(image)
            .addOnSuccessListener { visionText ->
                processTextFromImage(visionText, image)
                imageProxy.close()
            }
            .addOnFailureListener { exception ->
                Log.d(TAG, "Failed to process the image")
                exception.printStackTrace()
                imageProxy.close()
            }
    }

    private fun processTextFromImage(visionText: Text, image: InputImage) {
        visionText.textBlocks.forEach { textBlock ->
            if (textBlock.lines.size == 1) {
                val plateNumberText = textBlock.text.replace(" ", "")
                if (isPlateNumber(plateNumberText)) {
                    textFoundListener(plateNumberText, image.mediaImage)
                }
            }
        }
    }

    private fun isPlateNumber(plateNumberText: String): Boolean {
        val numLength = plateNumberText.length
        // For example, "B123ABC" has length 7 and goes on to the validators, while a 4-character
        // string returns false at once.
        if (numLength in 5..11) {
            return if (AutoValidator.isRoPlateNumber(plateNumberText)) {
                true
            } else if (!isROCheck && AutoValidator.isForeignPlateNumber(plateNumberText)) {
                true
            } else false
        }
        return false
    }
}
