/*
 * Supplies the left tab's content: a single Text whose string is computed once at object
 * initialisation, through toChars and then decrypt with key 53. KitchenSinkShared wraps this
 * lambda in a tagged Box.
 */
package compose.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal object KitchenSinkLeftTab {
    private val text: String = decrypt(53, toChars(""))

    @JvmField
    val content: @Composable () -> Unit =
        {
            KitchenSinkShared.flowToken()
            Text(text)
        }

    private fun toChars(value: String): CharArray {
        val chars = value.toCharArray()
        // A one-char input gets this extra XOR before decrypt applies its positional one.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x13).toChar()
        }
        return chars
    }

    // Decodes an obfuscated string constant.
    private fun decrypt(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 76
                1 -> 38
                2 -> 83
                3 -> 52
                4 -> 13
                5 -> 79
                else -> 19
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
