package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import kotlinx.coroutines.flow.update

/**
 * Функтор для обработки изменений пути расположения shell-скриптов.
 * Изменяет настройки shellScripts.location в настройках приложения.
 */
internal class ShellLocationChangeHandler(
    private val settingsManager: SettingsManager
) : (String) -> Unit {
    override fun invoke(location: String) {
        settingsManager.settings.update { selfSettings ->
            selfSettings.copy(shellScripts = selfSettings.shellScripts.copy(location = location))
        }
    }
}
