/*
 * Shows one translated label inside a LabelEntry. The text key comes from a companion array
 * decoded when the class loads, using the same chunk walk and index-mod-7 XOR as the field labels
 * but with key 66, different masks and a first chunk length of 16.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import compose.components.form.LabelEntry
import jewel.Label
import org.xnap.commons.i18n.I18n

internal class ProxySectionLabelEntry(private val i18n: I18n) {
    @Composable
    operator fun invoke() {
        LabelEntry(label = {
            Label(i18n.tr(entryLabels[2]))
        })
    }

    private companion object {
        // The label is stored scrambled in one packed string and decoded once when the class loads
        val entryLabels: Array<String?> = run {
            val packed = ""
            val result = Array<String?>(3) { "" }
            var count = 0
            var start = -1
            var chunkLength = 16
            while (true) {
                start++
                if (packed.isEmpty()) break
                result[count++] = unscramble(66, packed.substring(start, start + chunkLength))
                start += chunkLength
                if (start >= packed.length) {
                    break
                }
                chunkLength = packed[start].code
            }
            result
        }

        fun unscramble(key: Int, text: String): String {
            val chars = text.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x3b).toChar()
            }
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 82
                    1 -> 51
                    2 -> 39
                    3 -> 47
                    4 -> 55
                    5 -> 44
                    else -> 59
                }
                // At index 0 the mask is 82, so the character is XORed with 66 xor 82 = 16. At
                // index 7 the cycle returns to mask 82.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
