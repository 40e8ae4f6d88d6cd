/*
 * Shows the main live program and, when there is one, an alternative program, drawn from the view
 * model's currentProgram flow, and forwards each to MediaManager. It links the play buttons to
 * MediaManager, swaps the TV-sync button icons to follow MediaManager's sync flags, and opens the
 * sync dialogs. It posts screen and event analytics and asks for notification permission on view
 * creations after the first one recorded in RacPersistence. When a new main program lacks TV sync
 * while main sync is active and the live stream plays, sync is switched off and the main stream
 * restarts.
 */
package com.lordetia.rac.presentation

import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import coil.load
import com.lordetia.rac.EnDirecteViewModel
import com.lordetia.rac.R
import com.lordetia.rac.databinding.FragmentLiveBinding
import com.lordetia.rac.domain.Analytic
import com.lordetia.rac.domain.MediaManager
import com.lordetia.rac.domain.PostAnalyticUseCase
import com.lordetia.rac.domain.RacPersistence
import com.lordetia.rac.domain.models.Program
import com.lordetia.rac.utils.timeSlotFormatted
import com.inqbarna.rac.core.utils.dpToPx
import com.inqbarna.rac.core.utils.viewLifecycleScope
import com.inqbarna.rac.core.utils.visible
import com.wada811.viewbinding.viewBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import timber.log.Timber
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class LiveFragment : Hilt_LiveFragment(R.layout.fragment_live) {

    private val binding: FragmentLiveBinding by viewBinding(FragmentLiveBinding::bind)

    private val enDirecteViewModel by viewModels<EnDirecteViewModel>()

    /**
     * Assigned in onCreate, because result launchers must be registered before the fragment is
     * started; later calls to checkNotificationPermission reuse it.
     */
    private lateinit var launcher: ActivityResultLauncher<String>

    @Inject
    lateinit var mediaManager: MediaManager

    @Inject
    lateinit var postAnalyticUseCase: PostAnalyticUseCase

    @Inject
    lateinit var racPersistence: RacPersistence

    /**
     * Both dialogs are built when the fragment is constructed and reused on every click: false
     * builds the main stream's dialog, true the alternative's.
     */
    internal var liveTvSyncDialog: TvSyncDialogFragment? = TvSyncDialogFragment.newInstance(false)
    internal var altLiveTvSyncDialog: TvSyncDialogFragment? = TvSyncDialogFragment.newInstance(true)

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        // The callback only logs whether permission was granted; nothing else depends on the
        // answer.
        launcher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            Timber.d("POST_NOTIFICATION PERMISSION GRANTED: $it")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        postAnalyticUseCase.post(Analytic.Screen("directe"))

        lifecycleScope.launch {
            // A stored value that is not true (false or null) marks a first visit: the flag is set
            // and no prompt appears. On a later view creation the flag reads true and the view
            // model checks the permission.
            if (racPersistence.mustShowPermission.first() != true) {
                racPersistence.setMustShowPermission(true)
            } else {
                context?.let {
                    enDirecteViewModel.checkNotificationPermission(it, launcher)
                }
            }
        }

        // distinctUntilChanged skips an equal list so views are not rebound, and collecting in
        // viewLifecycleScope stops updates once the view, and with it the binding, is gone.
        enDirecteViewModel.currentProgram
            .distinctUntilChanged()
            .onEach { currentProgramList ->
                onCurrentProgramChanges(currentProgramList)
            }
            .launchIn(viewLifecycleScope)

        mediaManager.isLiveTvSyncActivated
            .onEach { showAsActive ->
                binding.tvSyncButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    if (showAsActive) {
                        R.drawable.tvsync_check
                    } else {
                        R.drawable.tv_sync_default
                    }, 0, 0, 0
                )
            }.launchIn(viewLifecycleScope)

        mediaManager.isAltLiveTvSyncActivated
            .onEach { showAsActive ->
                binding.altProgram.altTvSyncButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    if (showAsActive) {
                        R.drawable.tvsync_check
                    } else {
                        R.drawable.tv_sync_default
                    }, 0, 0, 0
                )
            }.launchIn(viewLifecycleScope)

        binding.mainStreamPlay.setOnClickListener {
            lifecycleScope.launch {
                mediaManager.playFromLive()
            }
        }

        binding.altProgram.altPlay.setOnClickListener {
            lifecycleScope.launch {
                mediaManager.playFromAltLive()
            }
        }

        // The event is posted from a coroutine and the screen view directly, then the schedule
        // activity opens.
        binding.graella.setOnClickListener {
            lifecycleScope.launch {
                postAnalyticUseCase.post(Analytic.Event("open_screen", Pair("screen", "graella")))
            }
            postAnalyticUseCase.post(Analytic.Screen("graella"))
            startActivity(GraellaActivity.getCallingIntent(requireActivity()))
        }

        binding.tvSyncButton.setOnClickListener {
            lifecycleScope.launch {
                // The tag names the dialog in the parent fragment manager.
                liveTvSyncDialog?.show(parentFragmentManager, "liveTvSync")
            }
        }

        binding.altProgram.altTvSyncButton.setOnClickListener {
            lifecycleScope.launch {
                altLiveTvSyncDialog?.show(parentFragmentManager, "altLiveTvSync")
            }
        }
    }

    /**
     * Index 0 is the main program and index 1 the alternative; an empty list leaves every view as
     * it was. With one program the alternative group is hidden, the image guideline sits at 0.5
     * and the schedule button margin is 40dp. With two, the second block runs after the first and
     * overrides these with 0.6 and 80dp and shows the group. Dropping from two programs to one
     * hides the group again.
     */
    private fun onCurrentProgramChanges(currentPrograms: List<Program>) {
        currentPrograms.getOrNull(0)?.let { program ->
            detectIfProgramHasNotTvSyncToGoBackToNormalLiveStream(program)
            binding.mainTitle.text = program.title
            binding.mainSubtitle.text = program.subtitle
            binding.mainSchedule.text = timeSlotFormatted(program)
            binding.mainProgramImage.load(program.images.app) {
                crossfade(true)
            }
            binding.tvSyncButton.visible(program.tvSync == true)
            binding.groupAlt.visible(false)
            binding.run {
                mainTextEndGuideline.setGuidelinePercent(0.9f)
                mainImageProgramStartGuideline.setGuidelinePercent(0.5f)
                binding.graella.layoutParams = (binding.graella.layoutParams as ConstraintLayout.LayoutParams).apply {
                    // Reassigning layoutParams makes the view lay itself out again with the new
                    // margin.
                    bottomMargin = dpToPx(context = requireContext(), dp = 40f).toInt()
                }
            }
            mediaManager.updateLiveProgram(program)
        }

        currentPrograms.getOrNull(1)?.let { program ->
            binding.altProgram.altTitle.text = program.title
            binding.altProgram.altSubtitle.text = program.subtitle
            // Crossfade fades the loaded image in instead of showing it abruptly.
            binding.altProgram.altProgramImage.load(program.images.app) {
                crossfade(true)
            }
            binding.altProgram.altTvSyncButton.visible(program.tvSync == true)
            binding.groupAlt.visible(true)
            binding.run {
                mainTextEndGuideline.setGuidelinePercent(0.9f)
                mainImageProgramStartGuideline.setGuidelinePercent(0.6f)
                binding.graella.layoutParams = (binding.graella.layoutParams as ConstraintLayout.LayoutParams).apply {
                    bottomMargin = dpToPx(context = requireContext(), dp = 80f).toInt()
                }
            }
            mediaManager.updateAltProgram(program)
        }
    }

    private fun detectIfProgramHasNotTvSyncToGoBackToNormalLiveStream(program: Program) {
        // A null tvSync counts as unsupported. The main program is checked against the main sync
        // flag, and only while the main live stream plays.
        if (program.tvSync != true &&
            mediaManager.isLiveTvSyncActivated.value &&
            mediaManager.currentPlaybackKind.value is MediaManager.Kind.Live &&
            mediaManager.currentState.value is MediaManager.PlayerState.Playing
        ) {
            // The dialog is dismissed only while it is on screen, and state loss is allowed so the
            // dismissal does not fail once state has been saved.
            if (liveTvSyncDialog?.dialog?.isShowing == true) liveTvSyncDialog?.dismissAllowingStateLoss()
            // The main flag is cleared and the main live stream restarts; the alternative's sync
            // is left as it is.
            mediaManager.setLiveTvSyncActivated(false)
            mediaManager.playFromLive()
        }
    }

    companion object {

        /**
         * Takes no arguments, since all content comes from the view model and injected managers.
         */
        fun newInstance() = LiveFragment()
    }
}
