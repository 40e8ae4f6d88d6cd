/*
 * Model of the profile menu. `MenuEntry` is closed over tappable actions, on/off toggles and
 * labelled groups, and each carries a string resource label. `profileMenu` arranges them into
 * three groups, which a list can turn into header, action and toggle rows.
 */
package com.lordetia.rac.presentation.profile

import androidx.annotation.StringRes
import com.lordetia.rac.R

sealed interface MenuEntry

enum class ActionItem(@StringRes val label: Int) : MenuEntry {
    Alarm(R.string.alarm),
    Sleeper(R.string.sleeper),
    Download(R.string.downloads),
    Bookmarks(R.string.bookmarks),
    Played(R.string.played),
    Contacte(R.string.contact),
    LegalNotice(R.string.legal_notice),
    PrivacyPolicy(R.string.privacy_policy),
    PrivacyArea(R.string.privacy_area),
}

enum class ToggleItem(@StringRes val label: Int) : MenuEntry {
    AutoPlay(R.string.autoplay),
}

/**
 * A group is itself a `MenuEntry`, so `children` may hold further groups as well as actions and
 * toggles.
 */
data class MenuGroup(@StringRes val text: Int, val children: List<MenuEntry>) : MenuEntry

/**
 * Maps a menu element of type `E` to a list item of type `G`.
 */
interface ItemFactory<E, G> {
    fun createItem(element: E): G
}

/**
 * The profile's menu: groups with a header, holding every action and the toggle.
 */
val profileMenu: List<MenuEntry> = listOf(
    MenuGroup(R.string.menu_player, listOf(ActionItem.Alarm, ActionItem.Sleeper, ToggleItem.AutoPlay)),
    MenuGroup(R.string.menu_podcasts, listOf(ActionItem.Download, ActionItem.Bookmarks, ActionItem.Played)),
    MenuGroup(
        R.string.menu_info,
        listOf(ActionItem.Contacte, ActionItem.LegalNotice, ActionItem.PrivacyPolicy, ActionItem.PrivacyArea)
    ),
)
