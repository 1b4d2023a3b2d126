/*
 * Shows a settings test view where pressing a link button fetches HTML from the OS integration in
 * a composition local and renders it below a one-unit spacer. The button label comes from a
 * private object that builds its text once, passing a character array through prepareChars and
 * then unscramble.
 */
package compose.views.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.demo.LocalOsIntegration

import components.layout.View

import compose.components.LinkButton
import compose.jewel.SimpleHtmlView

import jewel.unit

@Composable
fun TestWhatsNew() {
    // Holds the last fetched HTML; remember keeps it across recompositions, and each button press
    // overwrites it, which recomposes the HTML view.
    var whatsNewState by remember { mutableStateOf("") }
    val osIntegrationManager = LocalOsIntegration.current

    View {
        LinkButton(
            TestWhatsNewLabels.linkLabel,
            { whatsNewState = osIntegrationManager.whatsNewHtml() },
        )
        Spacer(Modifier.height(1.unit))

        SimpleHtmlView(whatsNewState)
    }
}

private object TestWhatsNewLabels {
    /**
     * Evaluated once, when the object is first accessed during composition of the button.
     */
    val linkLabel: String = unscramble(16, prepareChars(""))

    private fun prepareChars(s: String): CharArray {
        val chars = s.toCharArray()
        // Only a one-character input gets the extra 0x50 XOR; arrays of any other length are
        // returned unchanged.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x50).toChar()
        }
        return chars
    }

    // XORs each character with the key and a salt that cycles every seven positions
    private fun unscramble(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val salt = when (index % 7) {
                0 -> 109
                1 -> 30
                2 -> 118
                3 -> 100
                4 -> 106
                5 -> 74
                else -> 80
            }
            // XORing with the combined key and salt equals XORing with each separately, so the
            // order of the two values does not matter.
            chars[index] = (chars[index].code xor (key xor salt)).toChar()
        }
        return String(chars).intern()
    }
}
