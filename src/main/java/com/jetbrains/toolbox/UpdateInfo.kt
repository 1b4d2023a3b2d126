/*
 * Derives the offered update's version and name from availableFeedItem, giving empty strings when
 * nothing is on offer.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.RemoteFeedItem

// The program's own update state: the feed item of the running version and the newer one on offer, if any
data class UpdateInfo(
    val updateRunning: Boolean = false,
    val currentFeedItem: RemoteFeedItem? = null,
    val availableFeedItem: RemoteFeedItem? = null,
) {
    val updateAvailable: Boolean get() = availableFeedItem != null
    val version: String get() = availableFeedItem?.version ?: ""
    val nameAndVersion: String get() = availableFeedItem?.nameAndVersion ?: ""
}
