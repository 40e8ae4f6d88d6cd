// Stand-in for Groupie's viewbinding module: items bound through a ViewBinding.
package com.xwray.groupie.viewbinding

import android.view.View
import androidx.viewbinding.ViewBinding
import com.xwray.groupie.Item

class GroupieViewHolder<T : ViewBinding>(val binding: T) : com.xwray.groupie.GroupieViewHolder(binding.root)

/**
 * Only a no-argument constructor here, unlike Groupie's BindableItem, which can also take a fixed
 * item id.
 */
abstract class BindableItem<T : ViewBinding> : Item<GroupieViewHolder<T>>() {
    abstract fun initializeViewBinding(view: View): T

    abstract fun bind(viewBinding: T, position: Int)

    override fun createViewHolder(itemView: View) = GroupieViewHolder(initializeViewBinding(itemView))

    override fun bind(viewHolder: GroupieViewHolder<T>, position: Int) = bind(viewHolder.binding, position)
}
