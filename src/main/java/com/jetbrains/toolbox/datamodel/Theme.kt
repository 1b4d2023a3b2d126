/*
 * Auto is the default theme in SelfSettings.Ui.
 */
package com.jetbrains.toolbox.datamodel

enum class Theme { Light, Dark, Auto }
