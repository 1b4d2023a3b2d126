/*
 * Keeps the name, version, build and What's New address of a build for a screen; fromFeedItem
 * copies them from a RemoteFeedItem.
 */
package com.jetbrains.toolbox.datamodel

// The build whose What's New page a screen shows
data class ApplicationManagerModelRemoteFeedItem(
    val name: String,
    val version: String,
    val build: String,
    val whatsNew: String?,
) {
    val nameAndVersion: String get() = "$name $version"

    companion object {
        fun fromFeedItem(item: RemoteFeedItem) =
            ApplicationManagerModelRemoteFeedItem(item.name, item.version, item.build, item.whatsNew)
    }
}
