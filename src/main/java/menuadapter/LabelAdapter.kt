/*
 * Shows label chips and keeps at most one selected label in the adapter rather than in the views,
 * so a rebound chip gets its selected state back. A tap goes through the label view's
 * labelListener. That listener stores the choice, redraws every chip and only then calls
 * onLabelClick.
 */
package menuadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.foods.Label
import com.norneno.presentation.feature.menu.view.LabelItemView

/** Label chips; with [onLabelClick] a tap selects a label (null clears it) and reports it. */
class LabelAdapter(private val onLabelClick: ((Label?) -> Unit)? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var labels: List<Label> = emptyList()
    /**
     * Compared by equality while binding. setItems does not reset it, so a selection stays marked
     * if an equal label is in the new list.
     */
    private var selected: Label? = null

    fun setItems(labels: List<Label>) {
        this.labels = labels
        notifyDataSetChanged()
    }

    fun setLabels(labels: List<Label>) = setItems(labels)

    fun currentLabels(): List<Label> = labels

    /**
     * Redraws every chip, so none stays marked after the reset.
     */
    fun clearSelection() {
        selected = null
        notifyDataSetChanged()
    }

    override fun getItemCount() = labels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_label, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val label = labels[position]
        (holder.itemView as LabelItemView).apply {
            bindLabel(label)
            findViewById<View>(R.id.list_item_label_text).isSelected = label == selected
            // Without onLabelClick the listener is null and taps change nothing. The selection is
            // stored before notifying, so the redrawn chips already see the new choice.
            labelListener = onLabelClick?.let { click ->
                { chosen: Label? ->
                    selected = chosen
                    notifyDataSetChanged()
                    click(chosen)
                }
            }
        }
    }
}
