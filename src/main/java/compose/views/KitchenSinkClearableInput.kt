/*
 * Shows a text input with a clear button and keeps its text in remembered state. The label and
 * placeholder come from a five-entry string table. The table is unpacked from two packed blobs
 * when the object is first used, and each part goes through prepareChars and then decodeString.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import jewel.Input

internal object KitchenSinkClearableInput {

    // Packed string table: each part is prefixed by its length; the first blob uses key 6, the second key 91.
    private val strings: Array<String> = run {
        // The first blob starts with a part length of 33 ('!') and key 6; the second starts with
        // 15 and key 91. After each part, the char at offset gives the next length; for example,
        // part one is blob[0 until 33], the next length is read at 33, and the next part starts at
        // 34. When offset reaches a blob's end, the loop switches to the second blob, or stops if
        // it is already on it.
        val result = Array(5) { "" }
        var index = 0
        var blob = ""
        var length = blob.length
        var partLength = '!'.code
        var offset = -1
        var key = 6
        var secondBlob = false
        while (true) {
            offset++
            if (blob.isEmpty()) break
            result[index++] = decodeString(key, prepareChars(blob.substring(offset, offset + partLength)))
            offset += partLength
            if (offset < length) {
                partLength = blob[offset].code
                continue
            }
            if (secondBlob) break
            blob = ""
            length = blob.length
            partLength = 0x0f
            offset = -1
            key = 91
            secondBlob = true
        }
        // The five slots cap the total number of parts across both blobs.
        result
    }

    @Composable
    operator fun RowScope.invoke() {
        // Destructuring the MutableState gives its current value and a setter; because value is
        // read during composition, each set recomposes the input.
        val (value, onValueChange) = remember { mutableStateOf("") }
        Input(
            value = value,
            onValueChange = { onValueChange(it) },
            label = strings[3],
            inputPlaceholder = strings[2],
            showTrailingClearButton = value.isNotEmpty(),
        )
    }

    private fun prepareChars(s: String): CharArray {
        val chars = s.toCharArray()
        // Only single-char parts get this extra XOR with 0x7f.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x7f).toChar()
        }
        return chars
    }

    private fun decodeString(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 123
                1 -> 13
                2 -> 123
                3 -> 104
                4 -> 71
                5 -> 64
                else -> 127
            }
            // The key is combined with a mask chosen by i % 7 for each char.
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
