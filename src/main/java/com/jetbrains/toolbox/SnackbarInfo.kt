/*
 * Describes one in-app message: its text, an optional action label, how long it shows and an
 * optional notification kind.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.analytics.Notification

data class SnackbarInfo(
    val legacyMessage: String,
    val legacyActionLabel: String? = null,
    val duration: InAppNotificationDuration = InAppNotificationDuration.Short,
    val notificationType: Notification? = null,
)
