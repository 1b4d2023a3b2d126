/*
 * Turns the port field's text into the stored proxy port.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.flow.update

// An empty field stores 0 (shown empty); text that is not a port number is ignored
internal class ProxySectionPortHandler(
    private val settingsManager: SettingsManager
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Examples: "8080" stores 8080. "" stores 0. "70000", "-1" and "abc" return before the
        // update, so the stored port stays as it was.
        val port = if (value.isEmpty()) 0 else value.toIntOrNull()?.takeIf { it in 0..65535 } ?: return
        settingsManager.settings.update {
            it.copy(proxy = it.proxy.copy(port = port))
        }
    }
}
