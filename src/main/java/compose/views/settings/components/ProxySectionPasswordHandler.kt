/*
 * Applies an edited proxy password in two places: the caller-owned Compose state that displays it,
 * and the password inside the proxy auth of the shared settings flow.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.flow.update

internal class ProxySectionPasswordHandler(
    private val settingsManager: SettingsManager,
    private val savedPassword: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Writing the MutableState first makes composables reading it recompose with the typed
        // text.
        savedPassword.value = value

        // update re-runs the lambda if another writer changed the settings in between, and the
        // nested copies leave every other proxy and auth field as it was.
        settingsManager.settings.update {
            it.copy(
                proxy = it.proxy.copy(
                    auth = it.proxy.auth.copy(
                        password = value
                    )
                )
            )
        }
    }
}
