/*
 * Shows a two-tab switch whose selection starts on the left and is held in remembered state. The
 * tab titles are slots 0 and 1 of a five-slot table built once at file load from two blobs. Each
 * blob is walked in length-prefixed chunks passed through toChars and decode, and the tab bodies
 * come from KitchenSinkShared. Position changes go through a PositionChangeHandler that is kept
 * for as long as the same selection state is.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import compose.components.POSITIONS
import compose.components.TabSwitch
import compose.components.TabSwitchItem
import compose.components.defaultTabSwitchContentPadding

import jewel.unit

internal val KitchenSinkTabSwitch: @Composable RowScope.() -> Unit = {
    val selection = remember { mutableStateOf(POSITIONS.LEFT) }
    val leftItem = TabSwitchItem(
        decodedStrings[0],
        Modifier,
        null,
        null,
        false,
        true,
        defaultTabSwitchContentPadding,
        KitchenSinkShared.leftTabContent
    )
    TabSwitch(
        leftItem,
        TabSwitchItem(decodedStrings[1], Modifier, "", null, false, true, defaultTabSwitchContentPadding, KitchenSinkShared.rightTabContent),
        remember(selection) { PositionChangeHandler(selection) },
        Modifier,
        selection.value,
        0.unit,
        0f,
        null
    )
}

// String table built from two length-prefixed blobs, decoded with keys 119 and 18.
@Suppress("UNCHECKED_CAST")
private val decodedStrings: Array<String> = run {
    val table = Array<String?>(5) { "" }
    var count = 0
    // Each triple holds the key, the blob and the first chunk's length. count carries on across
    // blobs, so the second blob fills the slots after the first.
    for ((key, blob, firstLength) in listOf(Triple(119, "", 5), Triple(18, "", 33))) {
        var length = firstLength
        var offset = 0
        while (true) {
            if (blob.isEmpty()) break
            // offset starts at 0 and is bumped past the length char after it is read. With a first
            // length of 5, the chunk is 0 until 5, the char at 5 gives the next length L, and the
            // next chunk is 6 until 6 + L.
            table[count++] = decode(key, toChars(blob.substring(offset, offset + length)))
            offset += length
            if (offset >= blob.length) {
                break
            }
            length = blob[offset].code
            offset++
        }
    }
    table as Array<String>
}

private fun toChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x1a).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 34
            1 -> 98
            2 -> 39
            3 -> 112
            4 -> 34
            5 -> 90
            else -> 26
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
