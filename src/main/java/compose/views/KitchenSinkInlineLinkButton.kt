/*
 * Draws an inline LinkButton whose text is slot 1 of a two-slot string table. The table is built
 * once, when the object is first used. It cuts a packed string into chunks and passes each one
 * through shortChunk and then decode with key 50, always in that order.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import compose.components.LinkButton

internal object KitchenSinkInlineLinkButton {
  // Decodes the packed string table: each chunk is prefixed by its length
  private val decodedStrings =
    Array<String?>(2) { "" }.apply {
      val encoded = ""
      val encodedLength = encoded.length
      var index = 0
      var chunkLength = '\u000b'.code
      // Starting at -1 lets the increment at the loop top give 0 for the first chunk and step over
      // the length char before each later one. With the first length of 11, chunk one spans 0
      // until 11, the char at 11 holds the next length L, and chunk two spans 12 until 12 + L.
      var offset = -1
      while (true) {
        offset++
        if (encoded.isEmpty()) break
        this[index++] = decode(50, shortChunk(encoded.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= encodedLength) break
        chunkLength = encoded[offset].code
      }
    }

  @Composable
  fun invoke(scope: RowScope) {
    val marker = groupSkipMarker()
    LinkButton(decodedStrings[1]!!, {  }, inline = true)
    // A non-null marker ends the group after the content is emitted
    if (marker != null) {
      currentComposer.skipToGroupEnd()
    }
  }

  private fun shortChunk(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size == 1) {
      // A one-char chunk gets this extra XOR before decode applies its positional one.
      chars[0] = (chars[0].code xor 0x42).toChar()
    }
    return chars
  }

  private fun decode(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
      val mask = if (position % 7 == 0) 2
      else if (position % 7 == 1) 80
      else if (position % 7 == 2) 39
      else if (position % 7 == 3) 58
      else if (position % 7 == 4) 120
      else if (position % 7 == 5) 23
      else 66
      chars[position] = (chars[position].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
  }
}
