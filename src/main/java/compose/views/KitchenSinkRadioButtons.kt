/*
 * Shows a radio button group of three items. The first item is the initial selection, the second
 * uses the warning text colour, and the third is disabled. A nine-slot string table, built once at
 * object initialisation by two readChunks calls, supplies each item's first and third arguments.
 * Every chunk passes through prepare and then decode with key 67. The selection lives in
 * remembered state and is replaced by whatever value the group reports.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import jewel.RadioButtonGroup
import jewel.RadioItem
import unnamed.WARNING_TEXT_COLOR

object KitchenSinkRadioButtons {

    // Read from two packed data strings; the char after a chunk gives the next chunk's length
    @Suppress("UNCHECKED_CAST")
    private val strings: Array<String> = run {
        val arr = Array<String?>(9) { "" }
        // index is shared by both readChunks calls, so the second string's chunks land in the
        // slots after the first's.
        var index = 0

        fun readChunks(data: String, firstChunkLen: Int) {
            val dataLen = data.length
            var chunkLen = firstChunkLen
            var offset = -1
            while (true) {
                offset++
                if (data.isEmpty()) break
                // offset starts at -1 and is bumped before each read, which skips the length char.
                // With the first length of 15, the first chunk is 0 until 15, the char at 15 gives
                // the next length, and the next chunk starts at 16.
                arr[index++] = decode(67, prepare(data.substring(offset, offset + chunkLen)))
                offset += chunkLen
                if (offset >= dataLen) {
                    break
                }
                chunkLen = data[offset].code
            }
        }

        readChunks("", 15)
        readChunks("", 18)

        arr as Array<String>
    }

    val radioGroupRowContent: @Composable RowScope.() -> Unit = {
        KitchenSinkShared.flowToken()

        val items = listOf(
            RadioItem(strings[2], "", strings[7]),
            RadioItem(strings[3], "", strings[4], WARNING_TEXT_COLOR.current),
            RadioItem(strings[0], "", strings[6], enabled = false)
        )

        val radioButtonGroupState = remember { mutableStateOf(items[0].value) }

        RadioButtonGroup(items, radioButtonGroupState.value) { radioButtonGroupState.value = it }
    }

    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0xc).toChar()
        }
        return chars
    }

    // XORs every char with the key and a 7-step mask
    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val c = chars[i].code
            chars[i] = (c xor (key xor when (i % 7) {
                0 -> 0x43
                1 -> 0x4f
                2 -> 0x46
                3 -> 0x23
                4 -> 0xe
                5 -> 0x3
                else -> 0xc
            })).toChar()
        }
        return String(chars).intern()
    }
}
