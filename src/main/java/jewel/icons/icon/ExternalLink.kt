/*
 * Builds a 24 by 24 dp external-link arrow as a lazily cached ImageVector extension on Icon. It is
 * drawn from three filled rectangles: a top bar, a right-hand bar and a diagonal shaft, and they
 * meet at the upper-right corner. The vector's name comes from slot 0 of names, which the
 * top-level initializer decodes from chunks once when the file's class loads.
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
    val result = Array(2) { "" }
    var index = 0
    val encoded = ""
    val length = encoded.length
    var chunkLength = 12
    var position = -1
    while (true) {
        // This increment also steps over the length character read at the end of the previous
        // pass, so a chunk of length n takes n+1 characters after the first one.
        position++
        if (encoded.isEmpty()) break
        result[index++] = decode(44, prepare(encoded.substring(position, position + chunkLength)))
        position += chunkLength
        if (position >= length) {
            break
        }
        // The character's code becomes the next chunk's length.
        chunkLength = encoded[position].code
    }
    result
}

/**
 * Cache filled by the first read of Icon.ExternalLink and returned on every later read.
 */
private var _externalLink: ImageVector? = null

val Icon.ExternalLink: ImageVector
    get() {
        if (_externalLink != null) {
            return _externalLink!!
        }
        _externalLink = ImageVector.Builder(
            name = names[0],
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            path(
                fill = SolidColor(Color(0xFF19191C)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
            ) {
                // Horizontal bar covering x 8 to 18 and y 6 to 8.
                moveTo(8.0f, 6.0f)
                horizontalLineToRelative(10.0f)
                verticalLineToRelative(2.0f)
                horizontalLineToRelative(-10.0f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF19191C)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
            ) {
                // Vertical bar covering x 16 to 18 and y 6 to 16; it overlaps the right end of the
                // top bar to form the arrowhead corner.
                moveTo(16.0f, 16.0f)
                lineToRelative(0.0f, -10.0f)
                lineToRelative(2.0f, -0.0f)
                lineToRelative(0.0f, 10.0f)
                close()
            }
            path(
                fill = SolidColor(Color(0xFF19191C)),
                stroke = null,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
            ) {
                // Diagonal shaft at 45 degrees. Equal x and y steps of 11.1306 run it up to the
                // corner, and the 1.4142 side gives a width of 2, because 1.4142 times the square
                // root of 2 is about 2.
                moveTo(5.2285f, 17.2982f)
                lineToRelative(11.1306f, -11.1306f)
                lineToRelative(1.4142f, 1.4142f)
                lineToRelative(-11.1306f, 11.1306f)
                close()
            }
        }.build()
        return _externalLink!!
    }

private fun prepare(text: String): CharArray {
    val chars = text.toCharArray()
    // A one-character chunk gets an extra XOR with 0x1f before decode applies the positional
    // masks.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x1f).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 51
            1 -> 63
            2 -> 16
            3 -> 47
            4 -> 72
            5 -> 111
            else -> 31
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
