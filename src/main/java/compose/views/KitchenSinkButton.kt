/*
 * Supplies the plain button row for the demo page. The button label comes from a two-entry string
 * table, unpacked once when the object is first used: the packed data is cut into chunks, and each
 * chunk goes through prepare and then decode.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

object KitchenSinkButton {

    // Each entry is a chunk of the packed data; the char after a chunk gives the next chunk's length
    @Suppress("UNCHECKED_CAST")
    private val strings: Array<String> = run {
        // The first chunk is 11 chars long. After a chunk, the char at offset gives the next
        // length. For example, the first chunk is data[0 until 11], the length is read at 11, and
        // the next chunk starts at 12. Only two slots exist, so a third chunk would throw
        // ArrayIndexOutOfBoundsException.
        val arr = Array<String?>(2) { "" }
        var index = 0
        val data = ""
        val dataLen = data.length
        var chunkLen = 11
        var offset = -1
        while (true) {
            offset++
            if (data.isEmpty()) break
            arr[index++] = decode(1, prepare(data.substring(offset, offset + chunkLen)))
            offset += chunkLen
            if (offset >= dataLen) {
                break
            }
            chunkLen = data[offset].code
        }
        // Every slot starts as a non-null string, so the unchecked cast never exposes a null.
        arr as Array<String>
    }

    val buttonRowContent: @Composable RowScope.() -> Unit = {
        KitchenSinkShared.flowToken()

        Button(
            strings[1],
            onClick = { }
        )
    }

    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        // Only one-char chunks get this extra XOR with 0x56; longer chunks go to decode unchanged.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x56).toChar()
        }
        return chars
    }

    // XORs every char with the key and a 7-step mask
    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val c = chars[i].code
            // The key is combined with a mask chosen by position, so the pattern repeats every
            // seven chars.
            chars[i] = (c xor (key xor when (i % 7) {
                0 -> 0x70
                1 -> 0x50
                2 -> 0x9
                3 -> 0x6a
                4 -> 0x10
                5 -> 0x12
                else -> 0x56
            })).toChar()
        }
        // intern returns the pooled String instance, so equal decoded texts share one object.
        return String(chars).intern()
    }
}
