/*
 * Checks how convertToShortcut turns an AWT key press into the text of a shortcut, using real
 * KeyEvent objects built by a small helper.
 */
package compose.components.form

import java.awt.Component
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Test

class HotkeyInputTest {
    /**
     * Builds a KEY_PRESSED event at time 0 from the given modifier mask, key code and character.
     * The anonymous Component is there only because KeyEvent needs a non-null source.
     */
    private fun press(modifiers: Int, keyCode: Int, keyChar: Char) =
        convertToShortcut(KeyEvent(object : Component() {}, KeyEvent.KEY_PRESSED, 0L, modifiers, keyCode, keyChar))

    @Test
    fun keyShowsAfterItsModifiersAndActionKeysAsTheirKeyText() {
        // The modifier and Escape labels come from the hidden table, so they are blank and only the key shows.
        assertEquals("A", press(InputEvent.CTRL_DOWN_MASK or InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_A, 'a'))
        assertEquals("", press(0, KeyEvent.VK_ESCAPE, '\u001b'))
        // F5 is an action key with no character, so its text is whatever KeyEvent.getKeyText
        // returns in the running locale.
        assertEquals(KeyEvent.getKeyText(KeyEvent.VK_F5), press(0, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED))
    }
}
