/*
 * Reports a chosen plate number with its optional frame bitmap.
 */
package ro.elmerio.control.manager

import android.graphics.Bitmap

interface OCRListener {
    fun onPlateNumberClick(plateNumber: String, image: Bitmap?)
}
