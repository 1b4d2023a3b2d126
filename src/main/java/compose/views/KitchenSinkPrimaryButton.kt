/*
 * Draws a primary, enabled, unfocused Button labelled with slot 1 of a two-slot string table. The
 * table is filled once on first use from a packed string cut into length-prefixed chunks, each
 * converted by shortChunk and then decode with key 74.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import jewel.Button

internal object KitchenSinkPrimaryButton {
  // Decodes the packed string table: each chunk is prefixed by its length
  private val decodedStrings = Array<String?>(2) { "" }.apply {
    val encoded = ""
    val encodedLength = encoded.length
    var index = 0
    var chunkLength = '\u000b'.code
    var offset = -1
    while (true) {
      offset++
      if (encoded.isEmpty()) break
      this[index++] = decode(74, shortChunk(encoded.substring(offset, offset + chunkLength)))
      offset += chunkLength
      if (offset >= encodedLength) break
      chunkLength = encoded[offset].code
    }
  }

  @Composable
  public fun invoke(scope: RowScope) {
    val marker = groupSkipMarker()
    Button(text = decodedStrings[1]!!, onClick = {  }, focused = false, enabled = true, primary = true)
    // A non-null marker ends the group after the content is emitted
    if (marker != null) {
      currentComposer.skipToGroupEnd()
    }
  }

  private fun shortChunk(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 0x6a).toChar()
    }
    return chars
  }

  private fun decode(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
      val mask = if (position % 7 == 0) 8 else if (position % 7 == 1) 28 else if (position % 7 == 2) 41 else if (position % 7 == 3) 70 else if (position % 7 == 4) 111 else if (position % 7 == 5) 108 else 106
      // Each char is XORed with the key combined with a mask that repeats every seven positions,
      // so chars 0 and 7 share a mask. The array is rewritten in place and the interned result is
      // returned.
      chars[position] = (chars[position].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
  }
}
