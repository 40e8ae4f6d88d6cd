// Stand-in for the part of the Groupie library (com.xwray.groupie) that the app calls: groups of
// RecyclerView items. The app's BasicAdapter renders them.
package com.xwray.groupie

import android.view.View
import androidx.recyclerview.widget.RecyclerView

interface Group {
    val itemCount: Int
    fun getItem(position: Int): Item<*>
}

open class GroupieViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var item: Item<*>? = null
}

abstract class Item<VH : GroupieViewHolder> : Group {
    /** Set by the adapter showing this item; notifyChanged asks it to bind the item again. */
    var onChanged: ((Item<*>) -> Unit)? = null

    override val itemCount get() = 1

    override fun getItem(position: Int): Item<*> = this

    abstract fun getLayout(): Int

    @Suppress("UNCHECKED_CAST")
    open fun createViewHolder(itemView: View): VH = GroupieViewHolder(itemView) as VH

    abstract fun bind(viewHolder: VH, position: Int)

    open fun unbind(viewHolder: VH) {}

    fun notifyChanged() {
        onChanged?.invoke(this)
    }
}

/**
 * A header item followed by the items of its children.
 */
class Section(header: Group, children: Collection<Group>) : Group {
    /**
     * The header must be non-null and changes in the children are not passed on, whereas Groupie's
     * Section accepts a null header and observes its children.
     */
    private val groups = listOf(header) + children
    private val items get() = groups.flatMap { group -> List(group.itemCount) { group.getItem(it) } }

    override val itemCount get() = groups.sumOf { it.itemCount }

    override fun getItem(position: Int) = items[position]
}
