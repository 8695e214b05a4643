/*
 * Shows parental units as rows in a RecyclerView. setItems diffs the new list against the
 * adapter's copy, replaces the copy and dispatches only the changed rows. Each ViewHolder shows a
 * unit's full name and unread badge and passes clicks to the listener. Rows match across updates
 * by id and are redrawn when the units differ by equals.
 */
package com.alletia.mobappiteachers.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.alletia.mobappiteachers.databinding.RowParentalUnitBinding
import com.alletia.mobappiteachers.datamanager.model.ParentalUnit
import com.alletia.skotlinextensions.setString
import com.alletia.skotlinextensions.visibleIf

class ParentalUnitAdapter(
	internal val listener: ParentalUnitListener
) : RecyclerView.Adapter<ParentalUnitAdapter.ViewHolder>() {

	/**
	 * The adapter's own copy of the rows. Callers' lists are copied in, so changing them
	 * afterwards has no effect until setItems runs again.
	 */
	private val mutableItems = ArrayList<ParentalUnit>()

	fun setItems(items: List<ParentalUnit>) {
		// The diff must be computed before mutableItems is cleared, because the callback reads it
		// as the old list.
		val diffResult = DiffUtil.calculateDiff(ParentalUnitDiffCallback(mutableItems, items))

		mutableItems.clear()
		mutableItems.addAll(items)

		diffResult.dispatchUpdatesTo(this)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		return ViewHolder(RowParentalUnitBinding.inflate(LayoutInflater.from(parent.context), parent, false))
	}

	override fun getItemCount() = mutableItems.size
	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		holder.bind(mutableItems[position])
	}

	inner class ViewHolder(private val b: RowParentalUnitBinding) : RecyclerView.ViewHolder(b.root) {

		fun bind(item: ParentalUnit) = b.apply {
			// trim drops the space left by an empty part; for example, name "Ana" and an empty
			// surname give "Ana".
			parentName.setString("${item.name} ${item.surname}".trim())
			badge.setString(item.badge.toString())
			// A count of 0 or less hides the badge. INVISIBLE keeps its space, so names line up
			// whether or not a count shows.
			badge.visibleIf(item.badge > 0, View.INVISIBLE)
			root.setOnClickListener { listener.onClick(item) }
		}
	}

	class ParentalUnitDiffCallback(private val oldList: List<ParentalUnit>, private val newList: List<ParentalUnit>) : DiffUtil.Callback() {
		override fun getOldListSize() = oldList.size
		override fun getNewListSize() = newList.size
		/**
		 * Same id means the same row, which may have moved or changed.
		 */
		override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition].id == newList[newItemPosition].id
		override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition] == newList[newItemPosition]
	}

	interface ParentalUnitListener {
		fun onClick(item: ParentalUnit)
	}
}
