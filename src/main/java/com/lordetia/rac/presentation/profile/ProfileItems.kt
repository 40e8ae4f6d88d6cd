/*
 * Groupie rows for the profile list: a bold header, a tappable action row and a switch row. Header
 * and action rows reuse the platform's one-line text layout and set typeface and click listener on
 * every bind, because recycled views may come from the other row type. The switch row sets its
 * state from an async `read` and pushes each user change through `write`, both in the given scope.
 */
package com.lordetia.rac.presentation.profile

import android.graphics.Typeface
import android.widget.CompoundButton
import android.widget.TextView
import androidx.annotation.StringRes
import com.lordetia.rac.R
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HeaderItem(@StringRes private val text: Int) : Item<GroupieViewHolder>() {
    override fun getLayout() = android.R.layout.simple_list_item_1

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        (viewHolder.itemView as TextView).apply {
            setText(this@HeaderItem.text)
            setTypeface(null, Typeface.BOLD)
            // A recycled action row would otherwise keep its tap handler, so header rows are
            // cleared.
            setOnClickListener(null)
        }
    }
}

class ProfileActionItem(private val item: ActionItem, private val onClick: (ActionItem) -> Unit) : Item<GroupieViewHolder>() {
    override fun getLayout() = android.R.layout.simple_list_item_1

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        (viewHolder.itemView as TextView).apply {
            setText(item.label)
            setTypeface(null, Typeface.NORMAL)
            setOnClickListener { onClick(item) }
        }
    }
}

/**
 * A switch showing what read() gives; each change is written, and the switch shows what write
 * returns.
 */
class ProfileToggleItem(
    private val item: ToggleItem,
    private val scope: CoroutineScope,
    private val read: suspend () -> Boolean,
    private val write: suspend (Boolean) -> Boolean,
) : Item<GroupieViewHolder>() {
    override fun getLayout() = R.layout.item_toggle

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val toggle = viewHolder.itemView as CompoundButton
        toggle.setText(item.label)
        // Clears any listener left from an earlier bind so that setting `isChecked` from `read`
        // does not call `write`.
        toggle.setOnCheckedChangeListener(null)
        scope.launch {
            toggle.isChecked = read()
            // The listener is attached only after `read` has set the switch, so the initial state
            // is never written back.
            toggle.setOnCheckedChangeListener { _, isChecked ->
                scope.launch { toggle.isChecked = write(isChecked) }
            }
        }
    }
}
