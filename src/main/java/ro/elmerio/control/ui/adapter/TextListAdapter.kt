package ro.elmerio.control.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ro.elmerio.control.databinding.ListItemTextBinding

/**
 * Shows a list of strings, one list_item_text row each.
 */
class TextListAdapter(private val values: List<String>) :
    RecyclerView.Adapter<TextListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ListItemTextBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.textViewListItem.text = values[position]
    }

    override fun getItemCount(): Int = values.size

    class ViewHolder(val binding: ListItemTextBinding) : RecyclerView.ViewHolder(binding.root)
}
