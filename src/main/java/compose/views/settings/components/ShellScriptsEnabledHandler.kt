package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.flow.update

/**
 * Функтор для обработки изменений включения shell-скриптов.
 * Изменяет настройки shellScripts в настройках приложения.
 */
internal class ShellScriptsEnabledHandler(
    private val settingsManager: SettingsManager
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        settingsManager.settings.update { selfSettings ->
            selfSettings.copy(shellScripts = selfSettings.shellScripts.copy(enabled))
        }
    }
}
