package ro.elmerio.control.ui.adapter

import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ro.elmerio.control.databinding.ImageListBinding
import ro.elmerio.control.manager.ImageDataClickListener
import ro.elmerio.control.model.ImageData

/**
 * The photos of a fine, one image_list row each. A selected photo is framed and dimmed.
 */
class ImageListAdapter(
    private val images: List<ImageData>,
    private val listener: ImageDataClickListener
) : RecyclerView.Adapter<ImageListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ImageListBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val imageData = images[position]
        // Thumbnails are decoded at a quarter of the size.
        val options = BitmapFactory.Options()
        options.inSampleSize = 4
        holder.binding.imageToList.setImageBitmap(BitmapFactory.decodeFile(imageData.imagePath, options))
        holder.binding.imageToList.alpha = if (imageData.isSelected) 0.5f else 1f
        holder.binding.root.setBackgroundColor(if (imageData.isSelected) Color.RED else Color.TRANSPARENT)
        holder.binding.root.setOnClickListener {
            listener.onImageClickListener(holder.adapterPosition, imageData.imagePath)
        }
    }

    override fun getItemCount(): Int = images.size

    class ViewHolder(val binding: ImageListBinding) : RecyclerView.ViewHolder(binding.root)
}
