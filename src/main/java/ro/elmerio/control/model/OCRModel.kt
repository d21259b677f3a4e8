/*
 * Holds a plate number with an optional bitmap; both fields are mutable.
 */
package ro.elmerio.control.model

import android.graphics.Bitmap

class OCRModel(var plateNumber: String, var image: Bitmap?)
