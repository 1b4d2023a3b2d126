/*
 * Lays out a select box with four items and a dropdown with three items side by side, two units
 * apart. All item labels come from a sixteen-slot string table decoded in init from two
 * length-prefixed blocks. The first block uses key 37 and a first chunk length of 50; the second
 * uses key 24 and a first chunk length of 11. Each chunk goes through toCharArrayFixed and then
 * decodeChars, and the select's value is held in remembered state.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment

import jewel.Dropdown
import jewel.DropdownItem
import jewel.Select
import jewel.unit

@Suppress("TooManyFunctions")
internal object KitchenSinkSelect {

    @Composable
    operator fun RowScope.invoke() {
        Row(
            horizontalArrangement = Arrangement.spacedBy(2.unit),
            verticalAlignment = Alignment.Top,
        ) {
            // The items are rebuilt on every composition, but selected is seeded from
            // items[0].value only once, because remember keeps the state.
            val items = listOf(
                DropdownItem(strings[15], strings[3]),
                DropdownItem(strings[9], ""),
                DropdownItem(strings[2], ""),
                DropdownItem(strings[13], ""),
            )
            var selected by remember {
                mutableStateOf(
                    items[0].value,
                )
            }
            Select(
                items,
                selected,
                { value -> selected = value },
            )
            Dropdown(
                listOf(
                    DropdownItem(strings[6], ""),
                    DropdownItem(strings[11], ""),
                    DropdownItem(strings[7], ""),
                ),
                { },
            ) {
            }
        }
    }

    /**
     * Although declared after invoke, strings is assigned in the object's init, which runs before
     * any call to invoke.
     */
    private val strings: Array<String>

    // Decodes the string table: two encoded blocks of length-prefixed chunks.
    init {
        val decoded = Array<String?>(16) { "" }
        var count = 0
        var source = ""
        var length = source.length
        var chunkLength = '2'.code
        var index = -1
        var key = 37
        // secondBlock tells the end of the first block, which switches to the second, apart from
        // the end of the second, which stops the loop.
        var secondBlock = false
        while (true) {
            index++
            if (source.isEmpty()) break
            val chunk = source.substring(index, index + chunkLength)
            decoded[count++] = chunk.toCharArrayFixed().decodeChars(key)
            index += chunkLength
            // After a chunk, index points at the next length char; continue returns to the loop
            // top, whose index++ steps past it. For example, chunk one is 0 until 50, its length
            // char is at 50, and chunk two starts at 51.
            if (index < length) {
                chunkLength = source[index].code
                continue
            }
            if (secondBlock) {
                break
            }
            source = ""
            length = source.length
            chunkLength = 11
            // index is reset to -1 so that the first chunk of the second block starts at 0 with
            // length 11.
            index = -1
            key = 24
            secondBlock = true
        }
        @Suppress("UNCHECKED_CAST")
        strings = decoded as Array<String>
    }

    private fun String.toCharArrayFixed(): CharArray {
        val chars = toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x5e).toChar()
        }
        return chars
    }

    private fun CharArray.decodeChars(key: Int): String {
        for (i in indices) {
            val mask = when (i % 7) {
                0 -> 97
                1 -> 86
                2 -> 72
                3 -> 76
                4 -> 76
                5 -> 17
                else -> 94
            }
            this[i] = (this[i].code xor (key xor mask)).toChar()
        }
        return String(this).intern()
    }
}
