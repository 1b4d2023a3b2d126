/*
 * Supplies the settings icon drawn inside the demo icon button. Its content description is
 * computed once, when the object is first used: the text goes through toChars and then decrypt
 * with key 51.
 */
package compose.views

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.settings

internal object KitchenSinkIcon {
    private val iconDescription: String = decrypt(51, toChars(""))

    /**
     * Drawn at 2 units square, and the same description is passed on every composition.
     */
    @JvmField
    val content: @Composable () -> Unit =
        {
            KitchenSinkShared.flowToken()
            Icon(
                imageVector = Icon.settings,
                contentDescription = iconDescription,
                modifier = Modifier.size(2.unit),
            )
        }

    private fun toChars(value: String): CharArray {
        val chars = value.toCharArray()
        // Only a single-char input gets this extra XOR with 0xd.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0xd).toChar()
        }
        return chars
    }

    // Decodes an obfuscated string constant.
    private fun decrypt(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 58
                1 -> 74
                2 -> 120
                3 -> 54
                4 -> 2
                5 -> 77
                else -> 13
            }
            // The key is combined with a mask chosen by index % 7 for each char.
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
