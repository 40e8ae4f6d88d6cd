/*
 * Schedule screen: the list is shown empty, then one graella request fills it; a failed request
 * leaves it empty. Each programme becomes a two-line platform row. listView builds the
 * RecyclerView used here and by PodcastSavedActivity.
 */
package com.lordetia.rac.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.inqbarna.rac.core.functional.Either
import com.inqbarna.rac.core.presentation.BasicAdapter
import com.lordetia.rac.R
import com.lordetia.rac.domain.RacNetService
import com.lordetia.rac.domain.models.Program
import com.lordetia.rac.utils.timeSlotFormatted
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The schedule: one row a programme, with its title and time slot.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class GraellaActivity : Hilt_GraellaActivity() {
    @Inject
    lateinit var racNetService: RacNetService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.schedule)
        val adapter = BasicAdapter()
        setContentView(listView(this, adapter))
        // lifecycleScope cancels the request if the activity is destroyed first.
        lifecycleScope.launch {
            (racNetService.getGraella() as? Either.Right)?.let { adapter.update(it.value.map(::ProgramItem)) }
        }
    }

    /**
     * Binds the title and the formatted time slot into the platform layout's text1 and text2
     * views.
     */
    private class ProgramItem(private val program: Program) : Item<GroupieViewHolder>() {
        override fun getLayout() = android.R.layout.simple_list_item_2

        override fun bind(viewHolder: GroupieViewHolder, position: Int) {
            viewHolder.itemView.findViewById<TextView>(android.R.id.text1).text = program.title
            viewHolder.itemView.findViewById<TextView>(android.R.id.text2).text = timeSlotFormatted(program)
        }
    }

    companion object {
        /**
         * How other screens open the schedule.
         */
        fun getCallingIntent(context: Context) = Intent(context, GraellaActivity::class.java)
    }
}

/**
 * A RecyclerView without a LayoutManager lays out nothing, so one is set along with the adapter.
 */
internal fun listView(context: Context, adapter: BasicAdapter) = RecyclerView(context).apply {
    layoutManager = LinearLayoutManager(context)
    // this. picks the RecyclerView's property, not the parameter.
    this.adapter = adapter
}
