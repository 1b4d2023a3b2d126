/*
 * Shows a translated label by passing the first entry of a private lookup table through I18n.tr
 * and drawing it as Material Text. The table is built once, when the file is first loaded, by
 * cutting a packed string into chunks, where each chunk's length is the character that comes
 * before it, and XOR-decoding each chunk.
 */
package components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import org.xnap.commons.i18n.I18n

@Composable
internal fun OnlineToolText(i18n: I18n) {
    Text(i18n.tr(keyAndMessage[0]))
}

// Obfuscated string table, decoded in chunks; each chunk's length is the character that precedes it.
private val keyAndMessage: Array<String?> = run {
    val packed = ""
    val table = Array<String?>(2) { "" }
    var count = 0
    var chunkLength = 7
    var offset = -1
    while (true) {
        offset++
        if (packed.isEmpty()) break
        table[count++] = decodeString(72, toXorChars(packed.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= packed.length) break
        // The character at this offset gives the next chunk's length; the offset++ at the top of
        // the loop then steps past it to the chunk's first character.
        chunkLength = packed[offset].code
    }
    table
}

private fun toXorChars(s: String): CharArray {
    val chars = s.toCharArray()
    // Only one-character chunks get this extra XOR; longer chunks go to decodeString as they are.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 9).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // The mask depends on the position modulo 7, so the pattern repeats every seven characters
        // and is combined with the key for each one.
        val mask = when (i % 7) {
            0 -> 31
            1 -> 79
            2 -> 41
            3 -> 113
            4 -> 23
            5 -> 30
            else -> 9
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
