/*
 * Shows a labelled text input with a line under it that echoes what has been typed. A twelve-slot
 * string table is built at file load by unpackPool, which walks two packed pools in turn. Each
 * pool has its own key and first chunk length, and the second pool writes on from where the first
 * stopped. The composable reads slots 1, 3, 10 and 11 and keeps the typed text in remembered
 * state.
 */
package compose.views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import compose.components.decorations.SecondaryText

import jewel.Input
import jewel.unit

private val strings: Array<String> = buildStrings()

@Suppress("UNCHECKED_CAST")
private fun buildStrings(): Array<String> {
    // All twelve slots start as empty strings, and decodeString only ever stores non-null results,
    // so the unchecked cast at the end never meets a null.
    val result = Array<String?>(12) { "" }
    var count = 0
    // The returned count is the next free slot, so the second pool extends the table rather than
    // overwriting the first pool's entries.
    count = unpackPool("", 28, 24, result, count)
    unpackPool("", 3, 50, result, count)
    return result as Array<String>
}

// Splits a packed pool into chunks (each later chunk is preceded by a char holding its length)
// and decodes every chunk with the pool's key.
private fun unpackPool(packed: String, firstLength: Int, key: Int, into: Array<String?>, start: Int): Int {
    var count = start
    var chunkLength = firstLength
    var index = 0
    while (true) {
        if (packed.isEmpty()) return count
        // Here the index starts at 0, and the increment after the length char is read steps past
        // it. With a first length of 28, chunk one covers 0 until 28, the char at 28 gives the
        // next length, and the next chunk begins at 29.
        into[count++] = decodeString(key, toXorChars(packed.substring(index, index + chunkLength)))
        index += chunkLength
        if (index >= packed.length) return count
        chunkLength = packed[index].code
        index++
    }
}

private fun toXorChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x25).toChar()
    }
    return chars
}

private fun decodeString(i: Int, cs: CharArray): String {
    val size2 = cs.size
    var i2 = 0
    while (size2 > i2) {
        cs[i2] = (cs[i2].code xor (i xor when (i2 % 7) {
            0 -> 93
            1 -> 103
            2 -> 108
            3 -> 111
            4 -> 108
            5 -> 98
            else -> 37
        })).toChar()
        i2++
    }
    return String(cs).intern()
}

internal val KitchenSinkInput: @Composable RowScope.() -> Unit = {
    val inputState = remember { mutableStateOf("") }
    Column {
        Input(
            inputState.value,
            onValueChange = { inputState.value = it },
            labelText = strings[1],
            placeholderText = strings[3],
        )

        Spacer(Modifier.height(0.75.unit))
        // When nothing has been typed yet, slot 10 takes the place of the input text in the echoed
        // line.
        SecondaryText(strings[11] + inputState.value.ifEmpty { strings[10] })
    }
}
