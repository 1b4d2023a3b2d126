/*
 * Implements a field that records key presses as a shortcut string instead of accepting typed
 * text. Every key event the input previews is converted by convertToShortcut into modifier names
 * followed by the key. The result is held in local state and is reported through onValueChange
 * only on a press that carries an action key or a character. On macOS the displayed text also
 * passes through beautifyShortcut, and the display strings come from tables that unpackStrings
 * builds when the file's properties are first initialised.
 */
package compose.components.form

import androidx.compose.animation.animateContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.demo.LocalI18n

import compose.components.LinkButton
import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultTween

import java.awt.event.KeyEvent

import jewel.Input

// Strings are stored scrambled. Each segment is a run of chunks; every chunk after the first is prefixed by its length.
private fun unpackStrings(segments: List<Triple<String, Int, Int>>, pad: IntArray, flip: Int): Array<String> {
    val table = MutableList(21) { "" }
    for ((packed, firstLength, key) in segments) {
        var length = firstLength
        var index = -1
        while (true) {
            index++
            if (packed.isEmpty()) break
            // Each chunk is unscrambled with its segment's key and appended in order.
            table += unscramble(packed.substring(index, index + length), key, pad, flip)
            index += length
            if (index >= packed.length) break
            // The character after a chunk gives the next chunk's length as its char code. The
            // index is left on that character, so the increment at the top of the loop skips it.
            length = packed[index].code
        }
    }
    return table.toTypedArray()
}

private fun unscramble(chunk: String, key: Int, pad: IntArray, flip: Int): String {
    val chars = chunk.toCharArray()
    // A one-character chunk is also XORed with flip, before the keyed pass below.
    if (chars.size == 1) chars[0] = (chars[0].code xor flip).toChar()
    for (i in chars.indices) {
        // Each character is XORed with the key combined with the seven-entry pad; pad[i % 7] means
        // the pattern repeats every seven characters.
        chars[i] = (chars[i].code xor (key xor pad[i % 7])).toChar()
    }
    return String(chars).intern()
}

private val hotkeyStrings: Array<String> = unpackStrings(
    listOf(Triple("", 3, 71), Triple("", 13, 98)),
    intArrayOf(11, 68, 109, 84, 40, 58, 41),
    0x29
)

private val linkButtonTextKey: String = unpackStrings(
    listOf(Triple("", 6, 33), Triple("", 37, 108)),
    intArrayOf(57, 29, 126, 47, 41, 117, 90),
    0x5a
)[0]

/**
 * Composable hotkey input that records pressed keys via a key listener.
 * Validation of pressed keys is not possible because every single KeyEvent is interpreted. Doesn't matter if its the right one.
 */
@Composable
fun HotkeyInput(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    label: String? = null,
    isErrorValue: Boolean = false
) {
    val i18n = LocalI18n.current
    // manage the internal state of the input field
    var innerValue by remember(value) { mutableStateOf(value) }

    Field(modifier = Modifier.animateContentSize(animationSpec = defaultTween()),
        endContent = {
            FadeInOut(visible = value.isNotEmpty()) {
                DescriptionEntry {
                    // Clearing sends an empty string, and the link is shown only while the
                    // committed value is non-empty.
                    LinkButton(text = i18n.tr(linkButtonTextKey),
                        onClick = { onValueChange("") })
                }
            }
        },
        startContent = {
            val text = beautifyShortcut(innerValue)
            val textFieldValue = TextFieldValue(text, TextRange(text.length))

            Input(
                value = textFieldValue,
                enabled = enabled,
                readOnly = readOnly,
                label = label,
                isErrorValue = isErrorValue,
                modifier = modifier
                    .onPreviewKeyEvent {
                        // The cast requires the native event to be an AWT KeyEvent, as it is on
                        // the desktop platform.
                        val rawKeyEvent = it.nativeKeyEvent as KeyEvent
                        // Every previewed event, including key releases and presses of modifier
                        // keys alone, overwrites the displayed value.
                        innerValue = convertToShortcut(rawKeyEvent)

                        // only a key press of an action key or a typed character completes the hotkey
                        if (rawKeyEvent.id == KeyEvent.KEY_PRESSED && (rawKeyEvent.isActionKey || rawKeyEvent.keyChar != KeyEvent.CHAR_UNDEFINED)) {
                            onValueChange(innerValue)
                        }

                        // When an event converts to nothing, the last committed value is restored
                        // so the field is not left blank.
                        if (innerValue.isEmpty()) {
                            innerValue = value
                        }
                        // Consuming every event stops the text field from inserting the typed
                        // characters itself.
                        true
                    },
                onValueChange = { /* ignore TextFieldValue because rawKeyEvent is listened and interpreted */ })
        })
}

// gross-brained conversion to readable hotkeys
fun convertToShortcut(e: KeyEvent): String {
    // Modifier names are collected first, in a fixed order that differs by platform, then the key
    // itself is added, and all parts are joined with no separator.
    val keys = mutableListOf<String>()

    if (OS.isMac()) {
        if (e.isControlDown) keys += hotkeyStrings[18]
        if (e.isAltDown) keys += hotkeyStrings[0]
        if (e.isShiftDown) keys += hotkeyStrings[3]
        if (e.isMetaDown) keys += hotkeyStrings[14]
    } else {
        if (e.isControlDown) keys += hotkeyStrings[18]
        if (e.isMetaDown) keys += hotkeyStrings[14]
        if (e.isShiftDown) keys += hotkeyStrings[3]
        if (e.isAltDown) keys += hotkeyStrings[0]
        if (e.isAltGraphDown) keys += hotkeyStrings[2]
    }

    if (e.keyChar != KeyEvent.CHAR_UNDEFINED) {
        // The key code is used rather than the typed character, so Shift+1 adds the entry for the
        // 1 key rather than '!'.
        val char = e.keyCode.toChar().let {
            if (it.isLetter()) {
                it.uppercaseChar().toString()
            } else if (it == KeyEvent.VK_ESCAPE.toChar()) {
                // Escape gets a named label from the string table instead of its control
                // character.
                hotkeyStrings[1]
            } else {
                it.toString()
            }
        }
        keys += char
    }

    if (e.isActionKey) {
        // Action keys such as the arrows or function keys add the AWT key text for their code.
        keys += KeyEvent.getKeyText(e.keyCode)
    }

    return keys.joinToString(separator = "")
}

/**
 * Off macOS the stored shortcut is shown unchanged; on macOS a chain of replacements rewrites
 * parts of it for display.
 */
@Composable
private fun beautifyShortcut(s: String): String {
    if (s.isEmpty()) return s
    if (!OS.isMac()) return s

    // prettify mac output
    return s.replace("", "")
        .replace(hotkeyStrings[7], "")
        .replace(hotkeyStrings[10], "")
        .replace(hotkeyStrings[6], "")
        .replace(hotkeyStrings[4], "")
        .replace(hotkeyStrings[11], "")
        .replace(hotkeyStrings[15], "")
        .replace(hotkeyStrings[17], "")
        .replace(hotkeyStrings[5], "")
        .replace(hotkeyStrings[20], "")
        .replace(hotkeyStrings[8], "")
        .replace(hotkeyStrings[12], "")
        .replace(hotkeyStrings[13], "")
}
