/*
 * Builds a table of display strings when the file is first loaded, then offers two composable
 * links that read their labels from that table. Each link resolves the navigator, statistics
 * manager and i18n from composition locals, formats a localized label and, on click, records an
 * Open event before navigating to a what's-new screen. The tool link chooses its label from the
 * installed and available feed items.
 */
package compose.components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import navigation.Screen
import navigation.LocalNavigator

/**
 * Filled once at load. The count index is shared across decodeBlob calls, so the second blob's
 * entries follow the first's, and slots never written keep their initializer value.
 */
private val strings: Array<String> = run {
    val result = Array<String?>(15) { "" }
    var count = 0
    // Each blob holds length-prefixed entries; the first entry's length is passed separately
    fun decodeBlob(blob: String, firstLength: Int, key: Int) {
        var length = firstLength
        var index = 0
        while (true) {
            if (blob.isEmpty()) break
            // An entry of length 15 covers indices 0 to 14. The character at 15 then gives the
            // next entry's length, and that entry starts at 16.
            result[count++] = decodeString(key, decodeChars(blob.substring(index, index + length)))
            index += length
            // Stops cleanly when an entry ends exactly at the blob's end.
            if (index >= blob.length) break
            length = blob[index].code
            index++
        }
    }
    decodeBlob("", 15, 102)
    decodeBlob("", 12, 84)
    @Suppress("UNCHECKED_CAST")
    result as Array<String>
}

// Single-character entries carry an extra XOR mask
private fun decodeChars(value: String): CharArray {
    val chars = value.toCharArray()
    // Single-character entries get this extra XOR before the positional one.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x36).toChar()
    }
    return chars
}

// XORs every character with the key and a mask chosen by its position
private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask cycles every seven characters, and positions 5 and 6 share a mask; index 9
        // gives 9 % 7 = 2, so mask 70.
        val mask = when (index % 7) {
            0 -> 42
            1 -> 103
            2 -> 70
            3 -> 38
            4 -> 83
            5 -> 54
            else -> 54
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

/**
 * The label depends on the update. With no update, or when ignoreAvailableUpdate is set, it uses
 * the plain label. When versions match and distinguishBuilds is set, it names the build; otherwise
 * it names the version. Clicking logs the remote version, possibly null, and opens the remote item
 * or else the installed one.
 */
@Composable
fun WhatsNewInToolLink(tool: ApplicationManagerModelLocalEntryModel, sourceForFUS: EventSource, ignoreAvailableUpdate: Boolean = false, distinguishBuilds: Boolean = false) {
    val navigator = LocalNavigator.current
    val i18n = LocalI18n.current
    val statisticsManager = LocalStatisticsManager.current
    val feedItem = tool.feedItem
    val remoteFeedItem = if (ignoreAvailableUpdate) null else tool.defaultUpdate?.feedItem?.let {
        ApplicationManagerModelRemoteFeedItem.fromFeedItem(it)
    }
    val summary = when {
        remoteFeedItem == null -> i18n.tr(strings[12])
        feedItem.version == remoteFeedItem.version && distinguishBuilds -> i18n.tra(strings[10], strings[3] to remoteFeedItem.build)
        else -> i18n.tra(strings[5], strings[9] to remoteFeedItem.version)
    }
    Link(
        text = summary,
        onClick = {
            statisticsManager.toolWhatsNew(EventAction.Open, EventGenerator.Mouse, feedItem, remoteFeedItem?.version, sourceForFUS)
            navigator.navigate(Screen.WhatsNewInInstalledTool(remoteFeedItem ?: ApplicationManagerModelRemoteFeedItem.fromFeedItem(feedItem), ApplicationIdAndChannel(feedItem.applicationType, tool.channelId)))
        },
        fontStyle = MaterialTheme.typography.body2
    )
}

/**
 * Logs against ToolboxSettings whatever screen hosts it, then opens the app's what's-new screen
 * for the given update.
 */
@Composable
fun WhatsNewInAppLink(availableUpdate: UpdateInfo) {
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    Link(
        text = i18n.tra(strings[7], strings[8] to availableUpdate.version),
        onClick = {
            statisticsManager.whatsNew(EventAction.Open, EventGenerator.Mouse, availableUpdate.version, EventSource.ToolboxSettings)
            navigator.navigate(Screen.WhatsNewInApp(availableUpdate))
        },
        fontStyle = MaterialTheme.typography.body2
    )
}
