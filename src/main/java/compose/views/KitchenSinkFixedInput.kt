/*
 * Supplies a read-only input with a fixed value. Its texts come from a three-entry table that init
 * fills before invoke can run. The encoded data is split into length-prefixed segments, and each
 * segment goes through toXorChars and then decodeString with key 40.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Input

internal object KitchenSinkFixedInput {
    private val strings: Array<String>

    init {
        val ss = Array(3) { "" }

        var count = 0
        var encoded: String = ""
        var length: Int = encoded.length
        // The first segment is 14 chars long. After each segment, the char at pos gives the next
        // length, and the segment after it starts one char later. A fourth segment would overflow
        // the three slots.
        var segmentLength: Char = '\u000e'
        var pos = -1
        while (true) {
            pos++
            if (encoded.isEmpty()) break
            var segment: String = encoded.substring(pos, pos + segmentLength.code)
            var key = 40
            var decoded: String = decodeString(key, toXorChars(segment))
            ss[count++] = decoded
            pos += segmentLength.code
            if (pos >= length) {
                break
            }
            segmentLength = encoded.get(pos)
        }
        strings = ss
    }

    // Input field that ignores edits
    @Composable
    operator fun invoke(scope: RowScope) {
        // readOnly is set and the change callback is empty, so the field always shows strings[2].
        // strings[0] serves as both placeholder and helper text.
        Input(
            value = strings[2],
            onValueChange = { },
            readOnly = true,
            placeholder = strings[0],
            helperText = strings[0],
        )
    }

    private fun toXorChars(s: String): CharArray {
        val cs = s.toCharArray()
        if (cs.size == 1) {
            // Only single-char segments get this extra XOR with 0x6d.
            cs[0] = (cs[0].code xor 0x6d).toChar()
        }
        return cs
    }

    private fun decodeString(key: Int, cs: CharArray): String {
        for (index in cs.indices) {
            val mask = when (index % 7) {
                0 -> 4
                1 -> 89
                2 -> 120
                3 -> 28
                4 -> 116
                5 -> 6
                else -> 109
            }
            // The key is combined with a mask chosen by index % 7, so index 7 reuses the mask of
            // index 0.
            cs[index] = (cs[index].code xor (key xor mask)).toChar()
        }
        return String(cs).intern()
    }
}
