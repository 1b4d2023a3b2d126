package compose.components.form

import java.awt.Component
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Test

class HotkeyInputTest {
    private val source = object : Component() {}

    private fun press(modifiers: Int, keyCode: Int, keyChar: Char) =
        KeyEvent(source, KeyEvent.KEY_PRESSED, 0L, modifiers, keyCode, keyChar)

    @Test
    fun modifierLabelsComeFromTheBlankTable() {
        // The hidden modifier labels load as blank strings, so only the key itself shows.
        assertEquals("A", convertToShortcut(press(InputEvent.CTRL_DOWN_MASK or InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_A, 'a')))
    }

    @Test
    fun escapeUsesItsTableLabelAndActionKeysTheirKeyText() {
        assertEquals("", convertToShortcut(press(0, KeyEvent.VK_ESCAPE, '\u001b')))
        assertEquals(KeyEvent.getKeyText(KeyEvent.VK_F5), convertToShortcut(press(0, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED)))
    }
}
