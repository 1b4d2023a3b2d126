/*
 * Renders the proxy host and port inputs side by side inside a Field. Both show values read from
 * settingsState and pass edits to handler objects that write into settingsManager. Their label
 * keys come from a companion array built once when the class loads, by cutting a packed string
 * into chunks and XOR-decoding each one before it goes through i18n.tr.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import compose.components.form.Field
import jewel.Input
import org.xnap.commons.i18n.I18n

internal class ProxySectionField(
    private val i18n: I18n,
    private val settingsManager: SettingsManager,
    private val settingsState: State<SelfSettings>
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) = with(scope) {
        Field {
            Input(
                modifier = Modifier.weight(0.75f),
                value = settingsState.value.proxy.host,
                onValueChange = ProxySectionHostHandler(settingsManager),
                label = i18n.tr(fieldLabels[0]),
            )
            // The weights 0.75, 0.05 and 0.2 add up to 1, so the host input takes three quarters
            // of the row and the port input about a fifth.
            Spacer(Modifier.weight(0.05f))
            // A port of 0 is shown as an empty box rather than "0", so an unset port reads as
            // blank.
            Input(
                modifier = Modifier.weight(0.2f),
                value = if (settingsState.value.proxy.port == 0) "" else settingsState.value.proxy.port.toString(),
                onValueChange = ProxySectionPortHandler(settingsManager),
                label = i18n.tr(fieldLabels[2]),
            )
        }
    }

    private companion object {
        // The labels are stored scrambled in one packed string and decoded once when the class loads
        val fieldLabels: Array<String?> = run {
            val packed = ""
            val result = Array<String?>(3) { "" }
            var count = 0
            // Starting at -1 lets the first increment land on index 0. After each chunk, start
            // points at a length character, and the next increment steps past it, so with a first
            // chunk of 7 the next length sits at index 7 and the next chunk begins at 8.
            var start = -1
            var chunkLength = 7
            while (true) {
                start++
                if (packed.isEmpty()) break
                result[count++] = unscramble(98, packed.substring(start, start + chunkLength))
                start += chunkLength
                if (start >= packed.length) {
                    break
                }
                // The code point of the separator character becomes the length of the following
                // chunk.
                chunkLength = packed[start].code
            }
            result
        }

        /**
         * Each character is XORed with key xor a mask chosen by its index mod 7. At index 8 the
         * mask is 16, so the character is XORed with 98 xor 16 = 114. A one-character input gets
         * an extra XOR with 0x39 first.
         */
        fun unscramble(key: Int, text: String): String {
            val chars = text.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x39).toChar()
            }
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 125
                    1 -> 16
                    2 -> 38
                    3 -> 122
                    4 -> 16
                    5 -> 109
                    else -> 57
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            // intern returns the pooled canonical instance of the decoded text.
            return String(chars).intern()
        }
    }
}
