/*
 * Renders a settings section with one homepage link followed by four tool links, in that order,
 * and wires each link to a click handler that reports an analytics event. The display texts come
 * from a shared strings table, filled once in the companion object by unpacking blobs through
 * decodeString with keyTable. Each LinkN handler keeps the constructor's statistics manager, event
 * and base event data. On each click it adds its own decoded linkUrl to that data as
 * EventData.Link and passes the result to statisticsManager.event.
 */
package compose.views.settings

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.analytics.Counters.UI
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.HomepageLink
import compose.components.ToolLink
import org.xnap.commons.i18n.I18n
import unnamed.REPORT_ISSUE_URL

/**
 * The event and base data given here are shared by all five click handlers, so every link reports
 * the same event kind and differs only in the link it adds.
 */
class SettingsLinks(private val i18n: I18n,
                    private val statisticsManager: StatisticsManager,
                    private val openWebsiteEvent: UI,
                    private val openWebsiteData: EventData) {

    @Composable
    operator fun invoke() {
        // The homepage link takes its texts straight from the table, without i18n.tr.
        HomepageLink(
            strings[15],
            strings[5],
            Link1(statisticsManager, openWebsiteEvent, openWebsiteData)
        )
        // Of the three values passed in, only the second goes through i18n.tr before display.
        ToolLink(ApplicationManagerModelAdditionalLink(
            strings[4],
            i18n.tr(strings[0]),
            strings[2]
        ), onClick = Link2(statisticsManager, openWebsiteEvent, openWebsiteData))
        ToolLink(ApplicationManagerModelAdditionalLink(
            strings[8],
            i18n.tr(strings[11]),
            strings[10]
        ), onClick = Link3(statisticsManager, openWebsiteEvent, openWebsiteData))
        ToolLink(ApplicationManagerModelAdditionalLink(
            strings[16],
            i18n.tr(strings[14]),
            strings[7]
        ), onClick = Link4(statisticsManager, openWebsiteEvent, openWebsiteData))
        // This link takes its third value from REPORT_ISSUE_URL rather than from the strings
        // table.
        ToolLink(ApplicationManagerModelAdditionalLink(
            strings[6],
            i18n.tr(strings[9]),
            REPORT_ISSUE_URL
        ), onClick = Link5(statisticsManager, openWebsiteEvent, openWebsiteData))
    }

    companion object {
        /**
         * decodeString indexes this table by index % 7, so its seven entries repeat every seven
         * characters.
         */
        private val keyTable = intArrayOf(29, 54, 93, 96, 5, 82, 2)

        /**
         * Both unpackStrings calls append to the same list in order, so entries from the first
         * blob come before those from the second.
         */
        private val strings: Array<String> = MutableList(17) { "" }.apply {
            unpackStrings("", 3, 16, this)
            unpackStrings("", 11, 35, this)
        }.toTypedArray()

        // The blob holds encoded chunks; each chunk after the first is preceded by a char holding its length
        private fun unpackStrings(blob: String, firstLength: Int, key: Int, out: MutableList<String>) {
            var position = 0
            // The first chunk's length comes from the caller. For later chunks, the loop reads the
            // length from the blob itself: with firstLength 3, positions 0 to 2 are decoded, the
            // char at position 3 gives the next length, say 5, and positions 4 to 8 form the next
            // chunk.
            var length = firstLength
            while (true) {
                if (blob.isEmpty()) return
                out += decodeString(blob.substring(position, position + length), key, 2, keyTable)
                position += length
                // The loop ends only when a chunk ends exactly at or past the blob's end.
                if (position >= blob.length) return
                length = blob[position].code
                position++
            }
        }
    }

    private class Link1(private val statisticsManager: StatisticsManager,
                        private val openWebsiteEvent: UI,
                        private val openWebsiteData: EventData,) : Function0<Unit> {
        /**
         * Implementing Function0 lets each instance be passed directly as a no-argument click
         * callback.
         */
        override fun invoke() {
            statisticsManager.event(openWebsiteEvent, openWebsiteData + EventData.Link(linkUrl))
        }

        companion object {
            /**
             * linkUrl lives in the companion object, so it is decoded once per class and shared by
             * every instance.
             */
            private val linkUrl: String =
                decodeString("", 1, 0x2d, intArrayOf(87, 104, 20, 48, 28, 94, 45))
        }
    }

    private class Link2(private val statisticsManager: StatisticsManager,
                        private val openWebsiteEvent: UI,
                        private val openWebsiteData: EventData,) : Function0<Unit> {
        override fun invoke() {
            statisticsManager.event(openWebsiteEvent, openWebsiteData + EventData.Link(linkUrl))
        }

        companion object {
            private val linkUrl: String =
                decodeString("", 45, 0x22, intArrayOf(49, 78, 22, 103, 79, 12, 34))
        }
    }

    private class Link3(private val statisticsManager: StatisticsManager,
                        private val openWebsiteEvent: UI,
                        private val openWebsiteData: EventData,) : Function0<Unit> {
        override fun invoke() {
            statisticsManager.event(openWebsiteEvent, openWebsiteData + EventData.Link(linkUrl))
        }

        companion object {
            private val linkUrl: String =
                decodeString("", 17, 0x45, intArrayOf(123, 92, 107, 19, 122, 110, 69))
        }
    }

    private class Link4(private val statisticsManager: StatisticsManager,
                        private val openWebsiteEvent: UI,
                        private val openWebsiteData: EventData,) : Function0<Unit> {
        override fun invoke() {
            statisticsManager.event(openWebsiteEvent, openWebsiteData + EventData.Link(linkUrl))
        }

        companion object {
            private val linkUrl: String =
                decodeString("", 43, 0x58, intArrayOf(31, 84, 31, 120, 59, 73, 88))
        }
    }

    private class Link5(private val statisticsManager: StatisticsManager,
                        private val openWebsiteEvent: UI,
                        private val openWebsiteData: EventData,) : Function0<Unit> {
        override fun invoke() {
            statisticsManager.event(openWebsiteEvent, openWebsiteData + EventData.Link(linkUrl))
        }

        companion object {
            private val linkUrl: String =
                decodeString("", 10, 0x27, intArrayOf(29, 22, 116, 58, 89, 47, 39))
        }
    }
}

// Reverses the XOR encoding of a string literal; single-char strings get an extra mask first
private fun decodeString(text: String, key: Int, shortMask: Int, table: IntArray): String {
    val chars = text.toCharArray()
    if (chars.size == 1) {
        // This mask is applied before the loop below, so a one-char string gets both XORs.
        chars[0] = (chars[0].code xor shortMask).toChar()
    }
    for (index in chars.indices) {
        // For key 16, index 0 uses 16 xor 29 = 13, and index 7 wraps back to the same table entry.
        chars[index] = (chars[index].code xor (key xor table[index % 7])).toChar()
    }
    // intern makes equal decoded strings share one canonical instance.
    return String(chars).intern()
}
