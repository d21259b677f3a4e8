/*
 * Holds one plate row. setText stores the plate text and image that the row shows, and a click on
 * the row passes them to the OCRListener.
 */
package ro.elmerio.control.ui.adapter

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ro.elmerio.control.R
import ro.elmerio.control.manager.OCRListener

class OcrPlateNumberViewHolder(
    view: View,
    private val listener: OCRListener
) : RecyclerView.ViewHolder(view), View.OnClickListener {

    private val ocrTextView: TextView = view.findViewById(R.id.list_ocr_text_view)
    /**
     * Filled only by setText, which onBindViewHolder calls for each bound row.
     */
    private lateinit var plateNumberText: String
    private var plateNumberImage: Bitmap? = null

    init {
        view.setOnClickListener(this)
    }

    fun setText(text: String, image: Bitmap?) {
        ocrTextView.text = text
        plateNumberText = text
        plateNumberImage = image
    }

    override fun onClick(view: View) {
        // An empty plate text makes the click do nothing.
        if (plateNumberText != "") {
            listener.onPlateNumberClick(plateNumberText, plateNumberImage)
        }
    }
}
