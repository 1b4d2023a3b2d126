/*
 * Provides the navigator to composition, builds the label of the back link and keeps an integer
 * marker shared across the package. Its strings are kept masked. Each character is XORed with the
 * key XORed with one entry of a seven-entry pattern, cycling by index. The text is read chunk by
 * chunk into a list of fixed start size.
 */
package navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import com.jetbrains.toolbox.demo.LocalI18n
import compose.navigation.Navigator

// Key patterns for the masked string table and for the missing-navigator message
private val navigatorPattern = intArrayOf(75, 53, 101, 63, 41, 106, 21)
private val missingNavigatorPattern = intArrayOf(7, 4, 48, 23, 116, 72, 50)

// Control-flow marker shared with other classes of this package
private var flowMarkerValue = 74

private val navigatorStrings: Array<String> = MutableList(5) { "" }.also {
    readNavigatorChunks("", 15, 51, it)
    readNavigatorChunks("", 25, 123, it)
}.toTypedArray()

private val missingNavigatorMessage: String = unmaskString("", 62, 0x32, missingNavigatorPattern)

/**
 * Read where no navigator has been provided, this throws IllegalStateException with the unmasked
 * message.
 */
val LocalNavigator: ProvidableCompositionLocal<Navigator> = compositionLocalOf<Navigator> {
    error(missingNavigatorMessage)
}

@Composable
fun Navigator.getBackLabel() : String {
    val i18n = LocalI18n.current
    // On Main the label is the selected tab's name, translated. Elsewhere it is the previous
    // screen's title, or a fixed translated string when there is no previous screen or no title.
    return if (previousScreen == Screen.Main) {
        i18n.tr(mainPageTab.name)
    } else {
        previousScreen?.title ?: i18n.tr(navigatorStrings[4])
    }
}

fun setFlowMarker(value: Int) {
    flowMarkerValue = value
}

fun flowMarker(): Int = flowMarkerValue

/**
 * Returns 14 when the marker is zero and 0 otherwise.
 */
fun flowMarkerFallback(): Int = if (flowMarker() == 0) 14 else 0

// Each chunk after the first is prefixed by one char holding its length
private fun readNavigatorChunks(data: String, firstLength: Int, key: Int, into: MutableList<String>) {
    // Reads firstLength characters, then one character whose code is the next chunk's length, and
    // so on to the end. Each decoded chunk is appended after the entries the list already holds.
    var index = 0
    var length = firstLength
    while (true) {
        if (data.isEmpty()) return
        into += unmaskString(data.substring(index, index + length), key, 0x15, navigatorPattern)
        index += length
        if (index >= data.length) return
        length = data[index].code
        index++
    }
}

private fun unmaskString(text: String, key: Int, shortMask: Int, pattern: IntArray): String {
    val chars = text.toCharArray()
    // A one-character string is XORed with shortMask first, then gets the same per-index XOR as
    // longer strings.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor shortMask).toChar()
    }
    for (index in chars.indices) {
        // XOR undoes itself, so the same call both masks and unmasks. pattern[index % 7] repeats
        // every seven characters.
        chars[index] = (chars[index].code xor (key xor pattern[index % 7])).toChar()
    }
    // Interned, so equal decoded strings share one instance.
    return String(chars).intern()
}
