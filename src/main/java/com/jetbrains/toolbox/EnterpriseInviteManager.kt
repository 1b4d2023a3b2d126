/*
 * Parses the given files at construction and queues each readable configuration as a suggestion.
 * Listeners receive the suggestions from a channel, so each one goes to exactly one collector and
 * is never repeated.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow

// Offers the organisation configurations in the files given at the start, one to each listener in turn
class EnterpriseInviteManager(files: List<String>) {
    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Unlimited capacity makes trySend in init succeed before any listener exists.
     */
    private val suggestions = Channel<ToolboxEnterpriseMachineConfigSuggestion>(Channel.UNLIMITED)

    init {
        files.mapNotNull(::readEnterpriseConfig).forEach { suggestions.trySend(ToolboxEnterpriseMachineConfigSuggestion(it)) }
    }

    fun candidateUserConfig(listener: (ToolboxEnterpriseMachineConfigSuggestion) -> Unit): Subscription<ToolboxEnterpriseMachineConfigSuggestion> =
        scope.subscribe(suggestions.receiveAsFlow(), listener)
}
