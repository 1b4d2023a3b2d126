/*
 * Reads, at construction, the machine configuration file that a system property names into a state
 * flow. A missing property, an unreadable file or bad JSON gives null.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Shared with EnterpriseInviteManager; any read or parse error becomes null.
 */
internal fun readEnterpriseConfig(path: String): ToolboxEnterpriseMachineConfigSuggestion.Config? =
    runCatching { gson.fromJson(File(path).readText(), ToolboxEnterpriseMachineConfigSuggestion.Config::class.java) }.getOrNull()

// The organisation's configuration of this machine: the file that toolbox.enterprise.config names, or none
class EnterpriseConfigManager {
    val solidConfig: MutableStateFlow<ToolboxEnterpriseMachineConfigSuggestion.Config?> =
        MutableStateFlow(System.getProperty("toolbox.enterprise.config")?.let(::readEnterpriseConfig))
}
