/*
 * Builds a 24 by 24 dp right-pointing chevron as an ImageVector extension property on Icon. The
 * first read creates the vector, and later reads return the cached one. Its name comes from the
 * names array, which is filled once when the file's class loads: an encoded string is split into
 * chunks, and each chunk goes through prepare and then decode.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

// Strings kept encoded in the file and decoded once when it is loaded.
private val names: Array<String> = run {
    // Two slots, each starting as an empty string; the getter below reads slot 1.
    val result = Array(2) { "" }
    var index = 0
    val encoded = ""
    val length = encoded.length
    var chunkLength = 6
    var position = -1
    // The first chunk has the fixed length set above, and every later chunk is preceded by one
    // character whose code gives its length.
    while (true) {
        position++
        if (encoded.isEmpty()) break
        result[index++] = decode(89, prepare(encoded.substring(position, position + chunkLength)))
        position += chunkLength
        if (position >= length) {
            break
        }
        chunkLength = encoded[position].code
    }
    result
}

/**
 * Holds the built vector; it stays null until the first read of Icon.Expand.
 */
private var _expand: ImageVector? = null

val Icon.Expand: ImageVector
    get() {
        if (_expand != null) {
            return _expand!!
        }
        _expand = ImageVector.Builder(
            name = names[1],
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // One open stroke of width 2 with a zero-alpha fill, so only the line shows.
            path(
                fill = SolidColor(Color(0x000000)),
                stroke = SolidColor(Color(0xFF19191C)),
                strokeLineWidth = 2.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
            ) {
                // Goes from (9,19) to the tip at (16,12) and back to (9,5), which draws the
                // chevron pointing right.
                moveTo(9.0f, 19.0f)
                lineTo(16.0f, 12.0f)
                lineTo(9.0f, 5.0f)
            }
        }.build()
        return _expand!!
    }

private fun prepare(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x71).toChar()
    }
    return chars
}

/**
 * Each character is XORed with key XOR a mask picked by its position mod 7, and the resulting
 * string is interned.
 */
private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 61
            1 -> 33
            2 -> 14
            3 -> 118
            4 -> 96
            5 -> 61
            else -> 113
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
