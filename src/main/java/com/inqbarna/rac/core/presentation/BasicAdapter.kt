/*
 * Flattens a list of Groupie groups into one item list and drives a RecyclerView from it. Call
 * update to replace the contents; after that, each item's onChanged callback refreshes only its
 * own row. Binding a holder always unbinds the item it showed before, so no item stays bound to a
 * holder that has moved on.
 */
package com.inqbarna.rac.core.presentation

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.xwray.groupie.Group
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item

/**
 * Shows the items of a list of Groupie groups, flattened in order.
 */
class BasicAdapter : RecyclerView.Adapter<GroupieViewHolder>() {
    private var items: List<Item<*>> = emptyList()

    fun update(groups: List<Group>) {
        // Items are copied out of the groups when this runs, so later changes inside a group
        // appear only after another update.
        items = groups.flatMap { group -> List(group.itemCount) { group.getItem(it) } }
        // The row index is looked up when the change fires, so it follows the list as it is at
        // that moment.
        items.forEach { item -> item.onChanged = { notifyItemChanged(items.indexOf(it)) } }
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * The layout resource id serves as the view type, and onCreateViewHolder inflates that id
     * directly.
     */
    override fun getItemViewType(position: Int) = items[position].getLayout()

    /**
     * The first item with this layout creates the holder, so items that share a layout must also
     * share a holder type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupieViewHolder =
        items.first { it.getLayout() == viewType }
            .createViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: GroupieViewHolder, position: Int) {
        onViewRecycled(holder)
        holder.item = items[position]
        (items[position] as Item<GroupieViewHolder>).bind(holder, position)
    }

    /**
     * Unbinds the item the holder shows, if any.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onViewRecycled(holder: GroupieViewHolder) {
        holder.item?.let { (it as Item<GroupieViewHolder>).unbind(holder) }
        holder.item = null
    }
}
