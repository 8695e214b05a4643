/*
 * Binds courses to rows that show a name, a count badge and a coloured bar, and forwards row taps
 * to the listener. setItems diffs the new list against the held one with DiffUtil before replacing
 * it, so RecyclerView gets per-row change events instead of a full reload. Bar colours cycle
 * through five resources by row position, so the diff callback also treats a moved row as changed.
 */
package com.alletia.mobappiteachers.adapters

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.alletia.mobappiteachers.R
import com.alletia.mobappiteachers.databinding.RowCourseBinding
import com.alletia.mobappiteachers.datamanager.model.Course
import com.alletia.mobappiteachers.helpers.TeachersApplication
import com.alletia.skotlinextensions.color
import com.alletia.skotlinextensions.setString
import com.alletia.skotlinextensions.visibleIf

class CourseAdapter(
	internal val listener: CourseListener
) : RecyclerView.Adapter<CourseAdapter.ViewHolder>() {

	/**
	 * Each colour is resolved from the application the first time it is read and then reused.
	 */
	private val color1 by lazy { TeachersApplication.app.color(R.color.color1) }
	private val color2 by lazy { TeachersApplication.app.color(R.color.color2) }
	private val color3 by lazy { TeachersApplication.app.color(R.color.color3) }
	private val color4 by lazy { TeachersApplication.app.color(R.color.color4) }
	private val color5 by lazy { TeachersApplication.app.color(R.color.color5) }
	private val mutableItems = ArrayList<Course>()
	/**
	 * Read-only view of the same backing list, so it reflects later setItems calls.
	 */
	val items: List<Course> get() = mutableItems

	fun setItems(items: List<Course>) {
		// The diff must run before clearing, because the callback holds mutableItems itself as the
		// old list; clearing first would make both sides the new list.
		val diffResult = DiffUtil.calculateDiff(CourseDiffCallback(mutableItems, items))

		mutableItems.clear()
		mutableItems.addAll(items)

		// Dispatched after the backing list is replaced, so rebinds from these notifications read
		// the new items.
		diffResult.dispatchUpdatesTo(this)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		return ViewHolder(RowCourseBinding.inflate(LayoutInflater.from(parent.context), parent, false))
	}

	override fun getItemCount() = mutableItems.size
	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		holder.bind(getItem(position))
	}
	private fun getItem(position: Int) = mutableItems[position]

	inner class ViewHolder(private val b: RowCourseBinding) : RecyclerView.ViewHolder(b.root) {

		fun bind(item: Course) = b.apply {
			courseName.setString(item.name)
			badge.setString(item.badge.toString())
			// The badge is shown only for positive counts; View.INVISIBLE is passed as the state
			// for the other case.
			badge.visibleIf(item.badge > 0, View.INVISIBLE)
			// One-based row number; divisibility is tested from 5 down and the first match wins,
			// so i=10 gives color5 though it is also even, i=8 gives color4, i=6 gives color3, and
			// i=7 falls to color1.
			val i = absoluteAdapterPosition + 1
			val color = when {
				i % 5 == 0 -> color5
				i % 4 == 0 -> color4
				i % 3 == 0 -> color3
				i % 2 == 0 -> color2
				else -> color1
			}
			bar.imageTintList = ColorStateList.valueOf(color)
			// The listener is set again on each bind and captures the current item, so a recycled
			// row reports the course it now shows.
			root.setOnClickListener { listener.onClick(item) }
		}
	}

	class CourseDiffCallback(private val oldList: List<Course>, private val newList: List<Course>) : DiffUtil.Callback() {
		override fun getOldListSize() = oldList.size
		override fun getNewListSize() = newList.size
		/**
		 * Rows are matched by id. Equality and an unchanged position then decide whether a matched row
		 * is left as it is, since the bar's colour follows the position.
		 */
		override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition].id == newList[newItemPosition].id
		/**
		 * A course with equal fields that moves from old position 3 to new position 1 counts as
		 * changed, so it is rebound and its bar recoloured.
		 */
		override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldItemPosition == newItemPosition && oldList[oldItemPosition] == newList[newItemPosition]
	}

	interface CourseListener {
		fun onClick(item: Course)
	}
}
