/*
 * Keeps a newest-first list of distinct OCR plate readings and holds the latest reading back until
 * a different one arrives. addPlateNumberToList keeps each new plate and its image as pending. At
 * that moment it inserts the previously pending plate at position 0. Rows bind text and image
 * through OcrPlateNumberViewHolder, which forwards clicks to the shared OCRListener.
 */
package ro.elmerio.control.ui.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ro.elmerio.control.R
import ro.elmerio.control.manager.OCRListener
import ro.elmerio.control.model.OCRModel

class OcrPlateNumberAdapter(private val listener: OCRListener) :
    RecyclerView.Adapter<OcrPlateNumberViewHolder>() {

    private val plateNumberList = ArrayList<OCRModel>()
    /**
     * The pending plate, which is not yet in the list; an empty string means nothing is pending.
     */
    private var lastPlateNumber: String = ""
    private var lastImage: Bitmap? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): OcrPlateNumberViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.list_ocr_plate_number, viewGroup, false)

        return OcrPlateNumberViewHolder(view, listener)
    }

    override fun getItemCount(): Int {
        return plateNumberList.size
    }

    fun addPlateNumberToList(plateNumber: String, image: Bitmap?) {
        // Example: adding "B1", "B1" and then "B2" stores B1 as pending, ignores the repeat, and
        // then inserts B1 at the top while B2 becomes pending.
        if (plateNumber != lastPlateNumber && !isPlateInList(plateNumber)) {
            if (lastPlateNumber != "") {
                // The newest plate goes to index 0, so the list stays newest first.
                plateNumberList.add(0, OCRModel(lastPlateNumber, lastImage))
                notifyItemInserted(0)
            }
            lastPlateNumber = plateNumber
            lastImage = image
        }
    }

    private fun isPlateInList(plateNumber: String): Boolean {
        for (item in plateNumberList) {
            if (item.plateNumber == plateNumber) {
                return true
            }
        }
        return false
    }

    override fun onBindViewHolder(viewHolder: OcrPlateNumberViewHolder, position: Int) {
        viewHolder.setText(
            plateNumberList[position].plateNumber,
            plateNumberList[position].image
        )
    }
}
