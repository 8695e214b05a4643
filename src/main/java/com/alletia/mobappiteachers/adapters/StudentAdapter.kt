/*
 * Shows students as rows in a RecyclerView. setItems diffs the new list against the adapter's
 * copy, replaces the copy and tells the adapter which rows to insert, remove, move or rebind. Each
 * row shows the student's name and an unread badge, and a click hands the student to the listener.
 */
package com.alletia.mobappiteachers.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.alletia.mobappiteachers.databinding.RowStudentBinding
import com.alletia.mobappiteachers.datamanager.model.Student
import com.alletia.skotlinextensions.setString
import com.alletia.skotlinextensions.visibleIf

class StudentAdapter(
	internal val listener: StudentListener
) : RecyclerView.Adapter<StudentAdapter.ViewHolder>() {

	private val mutableItems = ArrayList<Student>()

	fun setItems(items: List<Student>) {
		// Computed before mutableItems is cleared, because the callback reads it as the old list;
		// clearing first would make every row look new.
		val diffResult = DiffUtil.calculateDiff(StudentDiffCallback(mutableItems, items))

		mutableItems.clear()
		mutableItems.addAll(items)

		diffResult.dispatchUpdatesTo(this)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		return ViewHolder(RowStudentBinding.inflate(LayoutInflater.from(parent.context), parent, false))
	}

	override fun getItemCount() = mutableItems.size
	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		holder.bind(mutableItems[position])
	}

	inner class ViewHolder(private val b: RowStudentBinding) : RecyclerView.ViewHolder(b.root) {

		fun bind(item: Student) = b.apply {
			studentName.setString(item.name)
			badge.setString(item.badge.toString())
			// Only a positive count shows. The badge stays INVISIBLE rather than GONE, so the
			// row's layout does not shift.
			badge.visibleIf(item.badge > 0, View.INVISIBLE)
			root.setOnClickListener { listener.onClick(item) }
		}
	}

	class StudentDiffCallback(private val oldList: List<Student>, private val newList: List<Student>) : DiffUtil.Callback() {
		override fun getOldListSize() = oldList.size
		override fun getNewListSize() = newList.size
		/**
		 * Rows are the same student when their ids match; areContentsTheSame then decides whether
		 * to rebind by comparing with equals.
		 */
		override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition].id == newList[newItemPosition].id
		override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition] == newList[newItemPosition]
	}

	interface StudentListener {
		fun onClick(item: Student)
	}
}
