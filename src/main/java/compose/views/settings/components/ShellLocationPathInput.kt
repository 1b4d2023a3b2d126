/*
 * Renders a path field for the shell-script location. It shows the stored path, or the folder
 * resolved for the OS when none is stored, and hands edits to ShellLocationChangeHandler, which
 * writes them into the settings flow. The label, description and browse-button texts come from a
 * companion array that unpackStrings fills once, passed through i18n.tr. Reading
 * settingsState.value inside composition makes the field recompose when settings change.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.jetbrains.toolbox.OSShellLaunchersPathResolver
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings

import compose.components.form.PathInput

import org.xnap.commons.i18n.I18n

/**
 * @property i18n доступ к переводам
 * @property settingsState доступ к настройкам
 * @property settingsManager модификатор настроек
 */
internal class ShellLocationPathInput(
    private val i18n: I18n,
    private val settingsState: State<SelfSettings>,
    private val settingsManager: SettingsManager
) {
    /**
     * @param scope зона видимости, используемая для управления анимацией
     */
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // A null result from the resolver becomes an empty string, so the fallback and the
        // placeholder are never null.
        val defaultPath = OSShellLaunchersPathResolver().resolveShellLinksTargetFolder() ?: ""
        val storedPath = settingsState.value.shellScripts.location
        // A null or empty stored location shows the resolved default instead.
        val currentValue = if (storedPath.isNullOrEmpty()) defaultPath else storedPath

        // The placeholder is always the default path, even when a stored path is shown.
        PathInput(
            pathValue = currentValue,
            onPathChange = ShellLocationChangeHandler(settingsManager),
            labelText = i18n.tr(decodedStrings[2]),
            description = i18n.tr(decodedStrings[1]),
            browseButtonText = i18n.tr(decodedStrings[0]),
            placeholder = defaultPath
        )
    }

    companion object {
        /**
         * Filled once, when the companion object is initialised; indices 0 to 2 are used above.
         */
        private val decodedStrings: Array<String?> = unpackStrings()

        /**
         * Распаковывает строки из двух упакованных блоков: первый декодируется ключом 16,
         * второй ключом 44; длина каждого следующего фрагмента хранится символом перед ним.
         */
        private fun unpackStrings(): Array<String?> {
            val result = Array<String?>(5) { "" }
            var index = 0
            var packed = ""
            var length = packed.length
            var chunkLength = 101
            var position = -1
            var key = 16
            var lastBlock = false
            // Each pass steps past the length character, decodes chunkLength characters with the
            // current key and stores the result. For example, position goes from -1 to 0, the
            // chunk is substring(0, 101), and position becomes 101, where the next length
            // character is read.
            while (true) {
                position++
                if (packed.isEmpty()) break
                result[index++] = decodeString(key, toCharBuffer(packed.substring(position, position + chunkLength)))
                position += chunkLength
                if (position < length) {
                    chunkLength = packed[position].code
                    continue
                }
                // After the first block runs out, the loop switches once to the second block with
                // key 44 and a first chunk length of 15.
                if (lastBlock) {
                    break
                }
                packed = ""
                length = packed.length
                chunkLength = 15
                position = -1
                key = 44
                lastBlock = true
            }
            return result
        }

        private fun toCharBuffer(value: String): CharArray {
            val chars = value.toCharArray()
            // Only one-character chunks get this extra XOR with 0x48 before decodeString.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x48).toChar()
            }
            return chars
        }

        private fun decodeString(key: Int, chars: CharArray): String {
            var offset = 0
            while (chars.size > offset) {
                // The mask repeats every 7 characters and is combined with the key. For example,
                // offset 8 gives mask 124, and with key 16 the character is XORed with 108.
                val mask = when (offset % 7) {
                    0 -> 46
                    1 -> 124
                    2 -> 86
                    3 -> 22
                    4 -> 1
                    5 -> 45
                    else -> 72
                }
                chars[offset] = (chars[offset].code xor (key xor mask)).toChar()
                offset++
            }
            // intern returns the shared instance of an equal string.
            return String(chars).intern()
        }
    }
}
