/*
 * Reads the feed once in the background when any install: link is given, then queues the highest
 * build by Version of each named tool. Listeners take the proposals from a channel, each proposal
 * going to one collector. A failed feed read or an unknown tool proposes nothing.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.Version
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

// Offers to install the tools that the links given at the start name ("install:<tool>"): the newest build in the feed
class FeedjetManager(links: List<String>) {
    private val scope = CoroutineScope(Dispatchers.Default)
    private val proposals = Channel<RemoteFeedItem>(Channel.UNLIMITED)

    init {
        // Links without the prefix are ignored, and install:foo yields the tool id foo.
        val tools = links.filter { it.startsWith("install:") }.map { it.removePrefix("install:") }
        if (tools.isNotEmpty()) scope.launch(Dispatchers.IO) {
            val feed = runCatching { readFeed(feedUrl()) }.getOrDefault(emptyList())
            for (tool in tools) {
                feed.filter { it.applicationType == tool }.maxByOrNull { Version(it.build) }?.let { proposals.trySend(it) }
            }
        }
    }

    fun proposeInstallItem(listener: (RemoteFeedItem) -> Unit): Subscription<RemoteFeedItem> =
        scope.subscribe(proposals.receiveAsFlow(), listener)
}
