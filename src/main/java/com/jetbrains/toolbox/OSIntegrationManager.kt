/*
 * Opens links in the system browser where the desktop supports it, and fetches the What's New page
 * of the program's update for display.
 */
package com.jetbrains.toolbox

import java.awt.Desktop
import java.net.URI
import org.jsoup.Jsoup

// Reads a What's New page; its images' relative addresses are made absolute against the page's own
fun readWhatsNewHtml(url: String): String = Jsoup.parse(URI(url).toURL().readText(), url).apply {
    // Jsoup's absUrl resolves each src against the page URL passed to parse.
    select("img[src]").forEach { it.attr("src", it.absUrl("src")) }
}.body().html()

open class OSIntegrationManager(private val updateManager: UpdateManager) {
    open fun openInBrowser(url: String) {
        // Where browsing is unsupported or fails, nothing happens.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            runCatching { Desktop.getDesktop().browse(URI(url)) }
        }
    }

    // The What's New page of the program's update on offer, else of its running version
    fun whatsNewHtml(): String = updateManager.state.value.let { it.availableFeedItem ?: it.currentFeedItem }?.whatsNew
        ?.let { runCatching { readWhatsNewHtml(it) }.getOrNull() } ?: ""
}
