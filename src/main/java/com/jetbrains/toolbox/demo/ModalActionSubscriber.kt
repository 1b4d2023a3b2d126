/*
 * Function object that subscribes to modal action progress from the settings manager and shows
 * each progress message on a modal action screen.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import navigation.NavigatorImpl
import navigation.Screen

class ModalActionSubscriber(
    private val toolboxWindow: ToolboxWindow,
    private val navigator: NavigatorImpl
) : (DisposableEffectScope) -> Subscription<String> {
    override fun invoke(scope: DisposableEffectScope): Subscription<String> {
        // Each message triggers a separate navigation; the scope argument is unused.
        return toolboxWindow.settingsManager.onModalActionProgress { message ->
            navigator.navigate(Screen.ModalAction(message))
        }
    }
}
