package ro.elmerio.control.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import ro.elmerio.control.R
import ro.elmerio.control.databinding.ActivitySelectionBinding
import ro.elmerio.control.ui.adapter.ItemsListAdapter
import ro.elmerio.control.util.OnSelectListener

/**
 * Lists the values of a fine parameter, the current one checked, and returns the chosen value
 * with its index and the parameter it belongs to.
 */
class SelectionActivity : BaseLoggedInActivity() {

    companion object {
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_VALUES = "extra_values"
        const val EXTRA_SELECTED_VALUE = "extra_selected_value"
        const val EXTRA_SELECTED_INDEX = "extra_selected_index"
        const val EXTRA_PARAMETER = "extra_parameter"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!isLoggedIn()) {
            return
        }
        val binding = ActivitySelectionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.darkblue)))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = intent.getStringExtra(EXTRA_TITLE)

        val adapter = ItemsListAdapter(intent.getStringExtra(EXTRA_SELECTED_VALUE))
        intent.getStringArrayListExtra(EXTRA_VALUES)?.forEach { adapter.addValue(it, it) }
        adapter.setListener(object : OnSelectListener<Any> {
            override fun onItemSelected(first: Any, second: Any) {
                val data = Intent()
                data.putExtra(EXTRA_SELECTED_VALUE, first as String)
                data.putExtra(EXTRA_SELECTED_INDEX, second as Int)
                data.putExtra(EXTRA_PARAMETER, intent.getIntExtra(EXTRA_PARAMETER, 0))
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        })
        binding.itemSelectionRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.itemSelectionRecyclerView.adapter = adapter
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
