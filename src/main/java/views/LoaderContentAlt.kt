/*
 * Shows a loading indicator with a translated caption and does not use the scope argument. The
 * companion decodes its own three-entry table once at class initialisation. It walks the
 * length-prefixed chunks, XORs single-character chunks with an extra mask, and decodes each chunk
 * with a seven-step key combined with seed 116. Only the entry at index 0 is displayed.
 */
package views

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

import compose.components.Loader

import org.xnap.commons.i18n.I18n

class LoaderContentAlt(private val i18n: I18n) : @Composable (AnimatedVisibilityScope) -> Unit {
    private companion object {
        private val strings: Array<String> = loadStrings()

        @Suppress("UNCHECKED_CAST")
        private fun loadStrings(): Array<String> {
            val result = Array<String?>(3) { "" }
            readTable("", 9, 116, result, 0)
            return result as Array<String>
        }

        // The table holds length-prefixed chunks; each chunk is decoded into one entry
        private fun readTable(table: String, firstLength: Int, seed: Int, into: Array<String?>, start: Int): Int {
            var count = start
            var chunkLength = firstLength
            // The offset starts one below zero because each pass increments it first, which also
            // skips the length character that comes before every later chunk.
            var offset = -1
            while (true) {
                offset++
                if (table.isEmpty()) return count
                into[count++] = decode(seed, unmask(table.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= table.length) {
                    return count
                }
                // The next chunk's length is the code value of the character that follows the
                // current chunk.
                chunkLength = table[offset].code
            }
        }

        private fun unmask(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x7b).toChar()
            }
            return chars
        }

        private fun decode(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // As a worked example, with seed 116 at index 0 the XOR mask is 116 xor 88 = 44.
                val key = when (index % 7) {
                    0 -> 88
                    1 -> 76
                    2 -> 21
                    3 -> 15
                    4 -> 115
                    5 -> 62
                    else -> 123
                }
                chars[index] = (chars[index].code xor (seed xor key)).toChar()
            }
            return String(chars).intern()
        }
    }

    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // The caption is looked up through I18n.tr and falls back to the entry itself when no
        // translation exists.
        Loader(i18n.tr(strings[0]))
    }
}
