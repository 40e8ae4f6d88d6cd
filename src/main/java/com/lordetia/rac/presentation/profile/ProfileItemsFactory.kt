/*
 * Builds Groupie items for profile menu entries and handles taps on them. createItem dispatches on
 * the entry type: actions become a ProfileActionItem sharing one click handler, groups become a
 * Section headed by the group text with children built recursively, and the AutoPlay toggle
 * becomes a ProfileToggleItem backed by persistence. The injected Context is cast to
 * ComponentActivity for its lifecycleScope, which runs the sleeper selector, analytics posts and
 * toggle I/O, so those paths need an activity context. Each tap first runs reportOpenScreen, then
 * opens the matching screen, web page or preferences dialog.
 */
package com.lordetia.rac.presentation.profile

import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.lordetia.rac.domain.Analytic
import com.lordetia.rac.domain.PostAnalyticUseCase
import com.lordetia.rac.domain.RacPersistence
import com.lordetia.rac.presentation.AlarmActivity
import com.lordetia.rac.presentation.PodcastSavedActivity
import com.lordetia.rac.presentation.SleeperDelegate
import com.lordetia.rac.utils.createCustomTab
import com.xwray.groupie.Group
import com.xwray.groupie.Section
import io.didomi.sdk.Didomi
import javax.inject.Inject
import kotlinx.coroutines.launch

class ProfileItemsFactory @Inject constructor(
    private val sleeperDelegate: SleeperDelegate,
    private val activity: Context,
    private val postAnalyticUseCase: PostAnalyticUseCase,
    private val persistence: RacPersistence
) : ItemFactory<MenuEntry, Group> {
    /**
     * Shared by every action item. The analytics report is launched before navigation, so it is
     * started even if opening the target throws.
     */
    private val onActionClicked: (ActionItem) -> Unit = { profileItem ->
        reportOpenScreen(profileItem)
        when (profileItem) {
            ActionItem.Alarm -> {
                activity.startActivity(Intent(activity, AlarmActivity::class.java))
            }
            ActionItem.Sleeper -> {
                // The selector runs in a coroutine on the activity's lifecycle scope and is
                // cancelled with that activity.
                lifecycleScope.launch {
                    sleeperDelegate.showSleeperSelector(activity)
                }
            }
            ActionItem.Download -> {
                activity.startActivity(
                    PodcastSavedActivity.getCallingIntent(
                        activity,
                        PodcastSavedActivity.Kind.Downloads
                    )
                )
            }
            ActionItem.Bookmarks -> {
                activity.startActivity(
                    PodcastSavedActivity.getCallingIntent(
                        activity,
                        PodcastSavedActivity.Kind.Bookmarks
                    )
                )
            }
            ActionItem.Played -> {
                activity.startActivity(
                    PodcastSavedActivity.getCallingIntent(
                        activity,
                        PodcastSavedActivity.Kind.Played
                    )
                )
            }
            ActionItem.Contacte -> {
                activity.startActivity(
                    activity.createCustomTab("https://www.station.example/contacte.html")?.intent
                )
            }
            ActionItem.LegalNotice -> {
                activity.startActivity(
                    activity.createCustomTab("https://www.station.example/avis-legal.html")?.intent
                )
            }
            ActionItem.PrivacyPolicy -> {
                activity.startActivity(
                    activity.createCustomTab("https://www.station.example/politica-privacitat.html")?.intent
                )
            }
            ActionItem.PrivacyArea -> {
                // The cast sits inside the try, so a context that is not a FragmentActivity is
                // ignored like any other failure.
                try{
                    Didomi.getInstance().showPreferences(activity as androidx.fragment.app.FragmentActivity)
                }
                catch(e: Exception){
                    // Los errores al mostrar las preferencias se ignoran.
                }
            }
        }
    }

    /**
     * Read anew on each access; it throws ClassCastException when the context is not a
     * ComponentActivity.
     */
    private val lifecycleScope: LifecycleCoroutineScope
        get() = (activity as ComponentActivity).lifecycleScope

    /**
     * Only Download and Bookmarks post an event: tapping Bookmarks sends open_screen with screen =
     * desats, and every other action posts nothing.
     */
    private fun reportOpenScreen(profileItem: ActionItem) {
        val screen = when (profileItem) {
            ActionItem.Download -> "descarregats"
            ActionItem.Bookmarks -> "desats"
            else -> null
        }
        // The post is launched and not awaited, so the screen opens without waiting for it.
        screen?.let { screen ->
            lifecycleScope.launch {
                postAnalyticUseCase.post(
                    Analytic.Event("open_screen", "screen" to screen)
                )
            }
        }
    }

    override fun createItem(element: MenuEntry): Group {
        return when (element) {
            is ActionItem -> {
                createActionMenu(element)
            }
            is MenuGroup -> {
                createMenu(element)
            }
            is ToggleItem -> {
                createToggleItem(element)
            }
        }
    }

    private fun createActionMenu(element: ActionItem): ProfileActionItem {
        return ProfileActionItem(element, onActionClicked)
    }

    /**
     * Children go back through createItem, so a group inside a group becomes a nested Section
     * under its own header.
     */
    private fun createMenu(element: MenuGroup): Section {
        return Section(HeaderItem(element.text),
            element.children.map { profileItem ->
                createItem(profileItem)
            }
        )
    }

    private fun createToggleItem(element: ToggleItem): ProfileToggleItem {
        return when (element) {
            ToggleItem.AutoPlay -> {
                // Passes the activity scope and the two persistence functions, so the toggle reads
                // and stores the AutoPlay flag through them in that scope.
                ProfileToggleItem(element, lifecycleScope, ::readAutoPlayValue, ::writeAutoPlayValue)
            }
        }
    }

    private suspend fun readAutoPlayValue(): Boolean = persistence.getAutoPlayEnabled()

    /**
     * Returns the value it was given rather than reading persistence back.
     */
    private suspend fun writeAutoPlayValue(value: Boolean): Boolean {
        persistence.setAutoPlayEnabled(value)
        return value
    }
}
