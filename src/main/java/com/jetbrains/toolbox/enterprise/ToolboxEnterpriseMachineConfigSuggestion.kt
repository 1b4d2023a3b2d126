/*
 * Wraps an offered Config; a missing companyName or tbeServerUrl defaults to an empty string.
 */
package com.jetbrains.toolbox.enterprise

// An organisation's configuration offered to this machine
data class ToolboxEnterpriseMachineConfigSuggestion(val config: Config) {
    data class Config(val companyName: String = "", val tbeServerUrl: String = "")
}
