/*
 * Shows the profile screen as a vertical list built from profileMenu. Each time the view is
 * created, it sets both header texts and attaches the adapter, which lives as long as the
 * fragment. It fills that adapter with one group per menu entry made by the injected
 * ProfileItemsFactory, switches off the progress view and writes the version label. onDestroyView
 * detaches the adapter so the next view can take it again.
 */
package com.lordetia.rac.presentation.profile

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordetia.rac.BuildConfig
import com.lordetia.rac.R
import com.lordetia.rac.data.ConfigProvider
import com.lordetia.rac.databinding.ItemsListBinding
import com.lordetia.rac.domain.RacAlarmManager
import com.lordetia.rac.presentation.SleeperDelegate
import com.inqbarna.rac.core.presentation.BasicAdapter
import com.inqbarna.rac.core.utils.visibleNoGone
import com.wada811.viewbinding.viewBinding
import com.xwray.groupie.Group
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class ProfileFragment : Hilt_ProfileFragment(R.layout.items_list) {

    /**
     * Bound from the fragment's view with ItemsListBinding.bind, so it is only usable between
     * onViewCreated and onDestroyView.
     */
    private val binding by viewBinding(ItemsListBinding::bind)

    @Inject
    lateinit var sleeperDelegate: SleeperDelegate
    @Inject
    lateinit var itemFactory: ProfileItemsFactory
    @Inject
    lateinit var racAlarmManager: RacAlarmManager
    @Inject
    lateinit var config: ConfigProvider

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.header.text = getString(R.string.profile)
        binding.collapsedHeader.text = getString(R.string.profile)

        binding.list.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        binding.list.adapter = adapter

        // The list is rebuilt on every view creation, so a recreated view gets fresh items rather
        // than the old ones.
        adapter.update(createList())
        binding.progress.visibleNoGone(false)

        buildVersionLabel()
    }

    override fun onDestroyView() {
        // The adapter outlives the view, so the old list lets go of it.
        requireView().findViewById<RecyclerView>(R.id.list).adapter = null
        super.onDestroyView()
    }

    /**
     * With VERSION_NAME 2.0 and VERSION_CODE 20 the label starts "2.0 (20) - Directo: ".
     */
    private fun buildVersionLabel() {
        // The two config values are shown through toString in lower case.
        binding.version.text =
            "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE}) - Directo: ${config.live.toString().lowercase()}, secundario: ${config.altLive.toString().lowercase()}"
    }

    /**
     * Maps top-level entries only; the factory expands nested groups into sections.
     */
    private fun createList(): List<Group> {
        return profileMenu.map { profileItem ->
            itemFactory.createItem(profileItem)
        }
    }

    private val adapter = BasicAdapter()

    companion object {
        fun newInstance() = ProfileFragment()
    }
}
