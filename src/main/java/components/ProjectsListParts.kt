/*
 * Holds the small composables that the project and tool lists share, and three private decoders
 * that build their text keys once, when these top-level values initialise. Each decoder XORs every
 * character with seed XOR a key chosen by index modulo 7. A one-character input is first XORed
 * with that table's last key as well.
 */
package components

import androidx.compose.material.TabRowDefaults
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.i18n.i18n
import compose.components.MoreIcon
import compose.jewel.TooltipArea
import jewel.Icon
import jewel.icons.Icon as Icons
import jewel.icons.icon.download
import jewel.unit

private val downloadDescriptionKey = decodeDownloadDescriptionKey(15, "")

// The packed literal holds length-prefixed segments; the first one is five characters long.
private val downloadTooltipKey = decodeDownloadTooltipKey(101, "".take(5))

private val projectMoreIconName = decodeProjectMoreIconName(52, "")

/**
 * The argument is ignored, so every caller gets the same divider.
 */
internal val listDivider: @Composable (Boolean) -> Unit = { _ ->
    TabRowDefaults.Divider()
}

/**
 * The description is translated from the decoded key each time the icon composes.
 */
internal val downloadIcon: @Composable () -> Unit = {
    Icon(
        Icons.download,
        i18n.tr(downloadDescriptionKey),
        2.unit,
        3.unit
    )
}

/**
 * The tooltip wraps downloadIcon, so the icon and its translated tooltip always appear together.
 */
internal val downloadTooltip: @Composable () -> Unit = {
    TooltipArea(
        i18n.tr(downloadTooltipKey),
        downloadIcon
    )
}

internal val projectMoreIcon: @Composable () -> Unit = {
    MoreIcon(projectMoreIconName)
}

// Decodes an XOR-encoded string literal.
private fun decodeDownloadDescriptionKey(seed: Int, encoded: String): String {
    val chars = encoded.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 7).toChar()
    }
    for (index in chars.indices) {
        // The key cycles every seven characters: index 8 takes the key of index 1.
        val key = when (index % 7) {
            0 -> 26
            1 -> 15
            2 -> 4
            3 -> 89
            4 -> 55
            5 -> 52
            else -> 7
        }
        // Applying a decoder twice gives back its input, for one character as for many, because
        // each XOR cancels itself.
        chars[index] = (chars[index].code xor (seed xor key)).toChar()
    }
    // intern returns the pooled instance for equal strings.
    return String(chars).intern()
}

// Decodes an XOR-encoded string literal.
private fun decodeDownloadTooltipKey(seed: Int, encoded: String): String {
    val chars = encoded.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x16).toChar()
    }
    for (index in chars.indices) {
        val key = when (index % 7) {
            0 -> 102
            1 -> 92
            2 -> 14
            3 -> 121
            4 -> 31
            5 -> 115
            else -> 22
        }
        chars[index] = (chars[index].code xor (seed xor key)).toChar()
    }
    return String(chars).intern()
}

// Decodes an XOR-encoded string literal.
private fun decodeProjectMoreIconName(seed: Int, encoded: String): String {
    val chars = encoded.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 2).toChar()
    }
    for (index in chars.indices) {
        val key = when (index % 7) {
            0 -> 113
            1 -> 70
            2 -> 38
            3 -> 98
            4 -> 115
            5 -> 28
            else -> 2
        }
        chars[index] = (chars[index].code xor (seed xor key)).toChar()
    }
    return String(chars).intern()
}
