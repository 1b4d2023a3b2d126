/*
 * Supplies an inactive link button for the demo page. Its label is the first entry of a two-entry
 * table, unpacked once when the object is first used. The encoded data is split into
 * length-prefixed chunks, and each chunk goes through shortChunk and then decode with key 47.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import compose.components.LinkButton

internal object KitchenSinkInactiveLinkButton {
  // Decodes the packed string table: each chunk is prefixed by its length
  private val decodedStrings =
    Array<String?>(2) { "" }.apply {
      val encoded = ""
      val encodedLength = encoded.length
      var index = 0
      // The first chunk is 20 chars long. After each chunk, the char at offset gives the next
      // length, and the chunk after it starts one char later. A third chunk would overflow the two
      // slots.
      var chunkLength = '\u0014'.code
      var offset = -1
      while (true) {
        offset++
        if (encoded.isEmpty()) break
        this[index++] = decode(47, shortChunk(encoded.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= encodedLength) break
        chunkLength = encoded[offset].code
      }
    }

  @Composable
  fun invoke(scope: RowScope) {
    val marker = groupSkipMarker()
    // Slots are filled with non-null strings from the start, so the !! never throws. active is
    // false and the click does nothing.
    LinkButton(decodedStrings[0]!!, {  }, active = false)
    // A non-null marker ends the group after the content is emitted
    if (marker != null) {
      currentComposer.skipToGroupEnd()
    }
  }

  private fun shortChunk(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size == 1) {
      // Only single-char chunks get this extra XOR with 0x22.
      chars[0] = (chars[0].code xor 0x22).toChar()
    }
    return chars
  }

  private fun decode(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
      // The if chain is a seven-step table indexed by position % 7, so position 7 reuses the mask
      // of position 0.
      val mask = if (position % 7 == 0) 96
      else if (position % 7 == 1) 47
      else if (position % 7 == 2) 75
      else if (position % 7 == 3) 86
      else if (position % 7 == 4) 61
      else if (position % 7 == 5) 16
      else 34
      chars[position] = (chars[position].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
  }
}
