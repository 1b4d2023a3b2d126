/*
 * Turns each event into a JSON object holding the group, the time and the event's fields, then
 * writes it to the collector. The event methods only pick the group and combine EventData parts;
 * send does the writing, one call at a time.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.gson
import java.io.File
import java.net.HttpURLConnection
import java.net.URI

// Sends each event as one JSON line to the collector that toolbox.statistics.url names:
// a file: address gets the line appended, an http(s) one gets it posted
class StatisticsManager {
    /**
     * Read once at construction; when the property is unset, send returns before doing anything.
     */
    private val collector: String? = System.getProperty("toolbox.statistics.url")

    fun event(counters: Counters.UI, setting: EventData) = send(counters.name, setting)

    /**
     * The version falls back to the feed item's own version when none is given.
     */
    fun toolWhatsNew(action: EventAction, generator: EventGenerator, feedItem: RemoteFeedItem, version: String?, source: EventSource) =
        send("ToolWhatsNew", action + generator + EventData.Tool(feedItem.applicationType) + EventData.Fields(mapOf("Version" to (version ?: feedItem.version))) + source)

    fun whatsNew(action: EventAction, generator: EventGenerator, version: String, source: EventSource) =
        send("WhatsNew", action + generator + EventData.Fields(mapOf("Version" to version)) + source)

    fun statisticsEntry(entry: Pair<String, String>) = send("Settings", EventData.Fields(mapOf(entry)))

    @Synchronized
    private fun send(group: String, data: EventData) {
        val url = URI(collector ?: return).toURL()
        // The data's fields are added last, so a field named group or time would replace that key.
        val line = gson.toJson(mapOf("group" to group, "time" to System.currentTimeMillis()) + data.fields)
        // A failed write or post is swallowed, and the event is lost.
        runCatching {
            if (url.protocol == "file") {
                File(url.toURI()).appendText(line + "\n")
            } else {
                (url.openConnection() as HttpURLConnection).run {
                    requestMethod = "POST"
                    doOutput = true
                    outputStream.use { it.write(line.toByteArray()) }
                    // Reading the response code waits for the server's reply.
                    responseCode
                }
            }
        }
    }
}
