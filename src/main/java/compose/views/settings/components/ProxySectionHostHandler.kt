/*
 * Writes the proxy host exactly as typed into the settings flow, keeping every other setting and
 * proxy field.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.flow.update

internal class ProxySectionHostHandler(
    private val settingsManager: SettingsManager
) : (String) -> Unit {
    override fun invoke(value: String) {
        // update retries the copy if the flow changes in between, so an edit made at the same time
        // is not overwritten.
        settingsManager.settings.update {
            it.copy(proxy = it.proxy.copy(host = value))
        }
    }
}
