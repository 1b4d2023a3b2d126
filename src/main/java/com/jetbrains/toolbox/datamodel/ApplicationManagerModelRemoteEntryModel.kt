package com.jetbrains.toolbox.datamodel

// A tool of the feed: its newest build and all builds on offer, newest first
data class ApplicationManagerModelRemoteEntryModel(
    val feedItem: RemoteFeedItem,
    val versions: List<RemoteFeedItem> = listOf(feedItem),
)
