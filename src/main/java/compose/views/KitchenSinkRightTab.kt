/*
 * Supplies the right tab's content: a single Text whose string is worked out once at object
 * initialisation, through toChars and then decrypt with key 72. KitchenSinkShared wraps it in a
 * Box tagged for tests.
 */
package compose.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal object KitchenSinkRightTab {
    private val text: String = decrypt(72, toChars(""))

    @JvmField
    val content: @Composable () -> Unit =
        {
            KitchenSinkShared.flowToken()
            Text(text)
        }

    private fun toChars(value: String): CharArray {
        val chars = value.toCharArray()
        // A one-char input is XORed here before decrypt's positional XOR is applied.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x26).toChar()
        }
        return chars
    }

    // Decodes an obfuscated string constant.
    private fun decrypt(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 83
                1 -> 54
                2 -> 101
                3 -> 50
                4 -> 30
                5 -> 81
                else -> 38
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
