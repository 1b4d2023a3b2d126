/*
 * Draws a top-aligned row of ten determinate progress indicators and one indeterminate one, spaced
 * two units apart. Object initialisation fills a six-slot string table from two packed strings,
 * converting each segment with toXorChars and then decodeString.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import jewel.ProgressIndicator
import jewel.unit

internal object KitchenSinkProgress {
    private val strings: Array<String>

    init {
        val ss = Array<String>(6, { "" })

        var count = 0
        var encoded: String = ""
        var length: Int = encoded.length
        var segmentLength: Char = '\u001c'
        var pos = -1
        // Segments of the first packed string use key 76, those of the second use key 17
        outer@ while (true) {
            var key = 76
            pos++
            if (encoded.isEmpty()) break@outer
            var segment: String = encoded.substring(pos, pos + segmentLength.code)
            // A stage of -1 marks a first-string segment; its branch either returns to the outer
            // loop for the next segment or switches to the second string. A stage of 0 marks a
            // second-string segment, and reaching that string's end finishes the table.
            var stage = -1
            while (true) {
                val decoded: String = decodeString(key, toXorChars(segment))
                if (stage != 0) {
                    ss[count++] = decoded
                    pos += segmentLength.code
                    if (pos < length) {
                        segmentLength = encoded.get(pos)
                        // Returning to the outer loop resets key and steps pos past the length
                        // char, so each segment starts one char after its length.
                        continue@outer
                    }
                    // The second string restarts with the same first length of 28 and pos at -1,
                    // so the pos++ below puts its first segment at 0 until 28.
                    encoded = ""
                    length = encoded.length
                    segmentLength = '\u001c'
                    pos = -1
                }
                else {
                    ss[count++] = decoded
                    pos += segmentLength.code
                    if (pos >= length) {
                        break@outer
                    }
                    segmentLength = encoded.get(pos)
                }
                key = 17
                pos++
                segment = encoded.substring(pos, pos + segmentLength.code)
                stage = 0
            }
        }
        strings = ss
    }

    // A row of ten determinate progress indicators (0.1 to 1.0) followed by an indeterminate one
    @Composable
    operator fun invoke(scope: RowScope) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(2.unit),
            verticalAlignment = Alignment.Top,
        ) {
            repeat(10) { index ->
                ProgressIndicator((index + 1) / 10F)
            }
            ProgressIndicator()
        }
    }

    private fun toXorChars(s: String): CharArray {
        val cs = s.toCharArray()
        if (cs.size == 1) {
            cs[0] = (cs[0].code xor 0x5d).toChar()
        }
        return cs
    }

    private fun decodeString(key: Int, cs: CharArray): String {
        for (index in cs.indices) {
            val mask = when (index % 7) {
                0 -> 59
                1 -> 120
                2 -> 65
                3 -> 3
                4 -> 41
                5 -> 76
                else -> 93
            }
            cs[index] = (cs[index].code xor (key xor mask)).toChar()
        }
        return String(cs).intern()
    }
}
