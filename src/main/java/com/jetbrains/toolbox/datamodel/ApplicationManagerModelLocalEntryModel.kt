/*
 * Describes an installed tool by its feed build and its channel.
 */
package com.jetbrains.toolbox.datamodel

// An installed tool: the feed item of its build, its channel, its own settings and the update on offer
data class ApplicationManagerModelLocalEntryModel(
    val feedItem: RemoteFeedItem,
    val channelId: String,
    val settings: Settings? = null,
    val defaultUpdate: ApplicationManagerModelRemoteEntryModel? = null,
) {
    data class Settings(val customName: String? = null)

    /**
     * Taken from the build's applicationType, so entries of one tool on two channels share one id.
     */
    val id: String get() = feedItem.applicationType
}
