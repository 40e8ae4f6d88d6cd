/*
 * Confirmation dialog for tv sync of one stream, picked by the is_alt argument. The message
 * follows the flag as it was when the dialog was built; OK flips that flag in MediaManager and
 * then restarts the stream so the matching URL plays, and cancel changes nothing.
 */
package com.lordetia.rac.presentation

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.lordetia.rac.R
import com.lordetia.rac.domain.MediaManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Asks to switch tv sync of the live (or alternative) stream on or off; on yes the stream plays
 * again.
 */
@AndroidEntryPoint(DialogFragment::class)
class TvSyncDialogFragment : Hilt_TvSyncDialogFragment() {
    @Inject
    lateinit var mediaManager: MediaManager

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws when there are none, so create the fragment through newInstance.
        val isAlt = requireArguments().getBoolean(IS_ALT)
        val activated = (if (isAlt) mediaManager.isAltLiveTvSyncActivated else mediaManager.isLiveTvSyncActivated).value
        return AlertDialog.Builder(requireContext())
            .setMessage(if (activated) R.string.tv_sync_disable else R.string.tv_sync_enable)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                if (isAlt) {
                    // Set before playFromAltLive, whose coroutine reads the flag after fetching
                    // the URLs, so the new setting picks the URL.
                    mediaManager.setAltLiveTvSyncActivated(!activated)
                    mediaManager.playFromAltLive()
                } else {
                    // Same order as for the alternative stream, before playFromLive.
                    mediaManager.setLiveTvSyncActivated(!activated)
                    mediaManager.playFromLive()
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        private const val IS_ALT = "is_alt"

        /**
         * The flag lives in the arguments, so it survives recreation of the fragment.
         */
        fun newInstance(isAlt: Boolean) = TvSyncDialogFragment().apply { arguments = bundleOf(IS_ALT to isAlt) }
    }
}
