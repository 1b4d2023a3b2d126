/*
 * Function object that, given a Compose disposable-effect scope, subscribes to enterprise machine
 * config suggestions and opens a proposal screen for each suggestion delivered.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import navigation.NavigatorImpl
import navigation.Screen

class EnterpriseConfigSubscriber(
    private val toolboxWindow: ToolboxWindow,
    private val navigator: NavigatorImpl
) : (DisposableEffectScope) -> Subscription<ToolboxEnterpriseMachineConfigSuggestion> {
    override fun invoke(scope: DisposableEffectScope): Subscription<ToolboxEnterpriseMachineConfigSuggestion> {
        // The scope argument is unused; the subscription from candidateUserConfig goes back
        // unchanged to the caller.
        return toolboxWindow.enterpriseInviteManager.candidateUserConfig { config ->
            navigator.navigate(Screen.ProposeEnterpriseConfig(config))
        }
    }
}
