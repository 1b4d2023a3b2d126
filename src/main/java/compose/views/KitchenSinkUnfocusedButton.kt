/*
 * Shows an enabled, unfocused Button labelled with slot 0 of a two-slot string table. The table is
 * built once on first use of the object by running each chunk of a packed string through
 * shortChunk and then decode with key 109.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import jewel.Button

internal object KitchenSinkUnfocusedButton {
  // Decodes the packed string table: each chunk is prefixed by its length
  private val decodedStrings =
    Array<String?>(2) { "" }.apply {
      val encoded = ""
      val encodedLength = encoded.length
      var index = 0
      // The first chunk is 20 chars long. Each later chunk's length is the code of the char right
      // after the previous chunk, and the offset increment at the loop top skips that char.
      var chunkLength = '\u0014'.code
      var offset = -1
      while (true) {
        offset++
        if (encoded.isEmpty()) break
        this[index++] = decode(109, shortChunk(encoded.substring(offset, offset + chunkLength)))
        offset += chunkLength
        // Stopping once offset reaches the end means the last chunk has no trailing length char.
        if (offset >= encodedLength) break
        chunkLength = encoded[offset].code
      }
    }

  @Composable
  fun invoke(scope: RowScope) {
    val marker = groupSkipMarker()
    Button(decodedStrings[0]!!, {  }, focused = false, enabled = true)
    // A non-null marker ends the group after the content is emitted
    if (marker != null) {
      currentComposer.skipToGroupEnd()
    }
  }

  private fun shortChunk(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 0x2f).toChar()
    }
    return chars
  }

  private fun decode(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
      val mask = if (position % 7 == 0) 69
      else if (position % 7 == 1) 26
      else if (position % 7 == 2) 52
      else if (position % 7 == 3) 103
      else if (position % 7 == 4) 59
      else if (position % 7 == 5) 32
      else 47
      chars[position] = (chars[position].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
  }
}
