/*
 * Supplies a disabled button for the demo page. Its label is the second entry of a two-entry
 * string table, unpacked once when the object is first used. The packed data is split into
 * length-prefixed parts, and each part goes through toChars and then decrypt with key 114.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

internal object KitchenSinkDisabledButton {
    // Unpacks length-prefixed obfuscated strings.
    private val strings: Array<String> = run {
        val parts = Array<String?>(2) { "" }
        var count = 0
        val packed = ""
        val length = packed.length
        // The first part is 11 chars long. After each part, the char at offset gives the next
        // length, and the part after it starts one char later. With only two slots, a third part
        // would throw.
        var partLength = '\u000b'.code
        var offset = -1
        while (true) {
            offset++
            if (packed.isEmpty()) break
            parts[count++] = decrypt(114, toChars(packed.substring(offset, offset + partLength)))
            offset += partLength
            if (offset >= length) {
                break
            }
            partLength = packed[offset].code
        }
        @Suppress("UNCHECKED_CAST")
        parts as Array<String>
    }

    @JvmField
    val content: @Composable RowScope.() -> Unit =
        {
            KitchenSinkShared.flowToken()
            Button(strings[1], onClick = {}, enabled = false)
        }

    private fun toChars(value: String): CharArray {
        val chars = value.toCharArray()
        // Only single-char parts get this extra XOR with 0xe.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0xe).toChar()
        }
        return chars
    }

    // Decodes an obfuscated string constant.
    private fun decrypt(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 27
                1 -> 18
                2 -> 37
                3 -> 119
                4 -> 71
                5 -> 125
                else -> 14
            }
            // The key is combined with a mask chosen by index % 7, so the mask sequence repeats
            // every seven chars.
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
