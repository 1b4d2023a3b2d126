/*
 * Supplies an enabled input whose text cannot change. Its texts come from a three-entry table that
 * init fills before invoke can run. The encoded data is split into length-prefixed segments, and
 * each segment goes through toXorChars and then decodeString with key 62.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Input

internal object KitchenSinkFixedEnabledInput {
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
            var key = 62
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
        // The shown value is always strings[1], and each edit is dropped. strings[0] serves as
        // both placeholder and helper text.
        Input(
            value = strings[1],
            onValueChange = { },
            enabled = true,
            placeholder = strings[0],
            helperText = strings[0],
        )
    }

    private fun toXorChars(s: String): CharArray {
        val cs = s.toCharArray()
        if (cs.size == 1) {
            // Only single-char segments get this extra XOR with 0x37.
            cs[0] = (cs[0].code xor 0x37).toChar()
        }
        return cs
    }

    private fun decodeString(key: Int, cs: CharArray): String {
        for (index in cs.indices) {
            val mask = when (index % 7) {
                0 -> 107
                1 -> 78
                2 -> 33
                3 -> 98
                4 -> 43
                5 -> 76
                else -> 55
            }
            // The key is combined with a mask chosen by index % 7 for each char.
            cs[index] = (cs[index].code xor (key xor mask)).toChar()
        }
        return String(cs).intern()
    }
}
