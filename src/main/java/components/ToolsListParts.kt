/*
 * Supplies composable slots for a tools list: three three-dot menu icons and a dot that marks new
 * items. Each icon's name is computed once, when the file's properties are initialised, by its own
 * private helper. Each helper XORs every character with the seed combined with a key that repeats
 * every seven positions.
 */
package components

import androidx.compose.runtime.Composable
import compose.components.MoreIcon
import compose.components.NewIndicator

/**
 * Computed once, before any icon lambda below can run, so recomposing an icon never repeats the
 * decoding.
 */
private val toolMoreIconName = decodeToolMoreIconName(78, "")

private val toolAlternateMoreIconName = decodeToolAlternateMoreIconName(1, "")

private val toolExtraMoreIconName = decodeToolExtraMoreIconName(104, "")

/**
 * The name becomes the icon's content description, which screen readers announce for the three
 * dots.
 */
internal val toolMoreIcon: @Composable () -> Unit = {
    MoreIcon(toolMoreIconName)
}

internal val toolAlternateMoreIcon: @Composable () -> Unit = {
    MoreIcon(toolAlternateMoreIconName)
}

internal val toolNewIndicator: @Composable () -> Unit = {
    NewIndicator()
}

internal val toolExtraMoreIcon: @Composable () -> Unit = {
    MoreIcon(toolExtraMoreIconName)
}

// Decodes an XOR-encoded string literal.
private fun decodeToolMoreIconName(seed: Int, encoded: String): String {
    val chars = encoded.toCharArray()
    // A one-character input first gets an extra XOR with a fixed value, so its only character is
    // masked twice.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x56).toChar()
    }
    for (index in chars.indices) {
        // The key depends only on index % 7, so index 9 uses the same key as index 2; each
        // character is XORed with seed xor key.
        val key = when (index % 7) {
            0 -> 62
            1 -> 54
            2 -> 62
            3 -> 73
            4 -> 8
            5 -> 125
            else -> 86
        }
        chars[index] = (chars[index].code xor (seed xor key)).toChar()
    }
    // intern() returns the JVM's canonical instance, so equal names share one String object.
    return String(chars).intern()
}

// Decodes an XOR-encoded string literal.
private fun decodeToolAlternateMoreIconName(seed: Int, encoded: String): String {
    val chars = encoded.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x53).toChar()
    }
    for (index in chars.indices) {
        val key = when (index % 7) {
            0 -> 94
            1 -> 17
            2 -> 116
            3 -> 99
            4 -> 61
            5 -> 94
            else -> 83
        }
        chars[index] = (chars[index].code xor (seed xor key)).toChar()
    }
    return String(chars).intern()
}

// Decodes an XOR-encoded string literal.
private fun decodeToolExtraMoreIconName(seed: Int, encoded: String): String {
    val chars = encoded.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x35).toChar()
    }
    for (index in chars.indices) {
        val key = when (index % 7) {
            0 -> 70
            1 -> 50
            2 -> 102
            3 -> 28
            4 -> 46
            5 -> 82
            else -> 53
        }
        chars[index] = (chars[index].code xor (seed xor key)).toChar()
    }
    return String(chars).intern()
}
