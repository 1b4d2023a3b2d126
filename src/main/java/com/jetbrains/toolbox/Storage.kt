package com.jetbrains.toolbox

// What the program remembers between runs besides the settings
data class Storage(
    val displayOnlineTools: Boolean = true,
    val lastShownWhatsNewVersion: String? = null,
)
