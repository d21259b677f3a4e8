/*
 * Shows a filterable list of named items, marks the row whose name equals the selected name, and
 * reports clicks to an OnSelectListener. Each click passes the item's index in the unfiltered
 * list. addValue appends to both the full list and the visible list. The Filter matches names
 * against the full list without regard to case and swaps the visible list in publishResults.
 * ViewHolders read both lists to map a clicked row back to its full-list index, so setListener
 * must be called before any row is clicked.
 */
package ro.elmerio.control.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ro.elmerio.control.R
import ro.elmerio.control.util.OnSelectListener

class ItemsListAdapter constructor(private val selected: String?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * Every added item, in insertion order; filtering never changes it.
     */
    private val allValues: MutableList<Item> = ArrayList()
    /**
     * The rows on screen; publishResults replaces its contents or the whole list.
     */
    private var values: MutableList<Item> = ArrayList()
    private var contextListener: OnSelectListener<Any>? = null
    private var filter: Filter? = null

    fun addValue(name: String, obj: Any) {
        allValues.add(
            Item(name, obj)
        )

        // Each list gets its own Item object; click lookup compares value, so the two copies still
        // match.
        values.add(
            Item(name, obj)
        )
    }

    fun setListener(listener: OnSelectListener<Any>) {
        contextListener = listener
    }

    override fun getItemViewType(position: Int): Int {
        // Every row uses the same check-mark layout.
        return 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.list_item_with_check_mark, parent, false)

        return ViewHolder(v);
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = values[position]
        (holder as ViewHolder).setRow(item, selected, position)
    }

    override fun getItemCount(): Int = values.size

    override fun getFilter(): Filter {
        if (filter == null) {
            filter = object : Filter() {
                override fun performFiltering(charSequence: CharSequence): FilterResults {
                    val results = FilterResults()

                    // An empty query gives the whole list; publishResults shows a copy of it, on
                    // the UI thread.
                    if (charSequence.isEmpty()) {
                        results.values = allValues
                        results.count = allValues.size
                    } else {
                        // List(0) produces an empty list, so the initializer lambda never runs.
                        val filteredList: MutableList<Item> = List(0) {
                            //dummy initialization
                            Item("", "")
                        }.toMutableList()

                        for (item in allValues) {
                            // A substring match that ignores case; for example, "cluj" matches
                            // "Cluj-Napoca".
                            if (item.name.contains(charSequence, ignoreCase = true)) {
                                filteredList.add(item)
                            }
                        }
                        results.values = filteredList
                        results.count = filteredList.size
                    }
                    return results
                }

                override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                    // A query with no hits shows the full list instead of an empty one.
                    if (filterResults.count == 0) {
                        values.clear()
                        values.addAll(allValues)
                    } else {
                        @Suppress("UNCHECKED_CAST")
                        values = (filterResults.values as List<Item>).toMutableList()
                        notifyDataSetChanged()
                    }
                    notifyDataSetChanged()
                }
            }
        }
        return filter!!
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val itemNameTextView: TextView? = itemView.findViewById(R.id.item_name_text_view)
        private val checkedImageView: ImageView? = itemView.findViewById(R.id.checked_image_view)
        private var entry: Item? = null
        private var posIndex = -1

        init {
            itemView.setOnClickListener {
                // we must find the value object position in the big list
                // to adjust the index from filtered list
                var positionInAllList: Int = posIndex
                // call this only if a filter has been applied
                val allValuesSize = allValues.size
                val valuesSize = values.size
                // Equal sizes are taken to mean no filter is active, so the row index is used as
                // it is. Example: with allValues [A, B, C] and filter "c", values is [C]; clicking
                // row 0 finds C at index 2 and reports 2.
                if (allValuesSize != valuesSize) {
                    for (i in 0 until allValues.size) {
                        // The first item whose value equals this row's value wins, so duplicate
                        // values all map to the earliest index.
                        if (allValues[i].value == this@ViewHolder.entry!!.value) {
                            positionInAllList = i
                            break
                        }
                    }
                }

                contextListener!!.onItemSelected(this@ViewHolder.entry!!.value, positionInAllList)
            }
        }

        fun setRow(item: Item, selectedItem: String?, index: Int) {
            this.entry = item
            this.posIndex = index
            itemNameTextView?.text = item.name
            // With a blank selection, visibility is left as the layout or the recycled row set it.
            if (!selectedItem.isNullOrBlank()) {
                if (item.name == selectedItem) {
                    checkedImageView?.visibility = View.VISIBLE
                } else {
                    checkedImageView?.visibility = View.INVISIBLE
                }
            }
        }
    }

    class Item(val name: String, val value: Any)
}
