/*
 * Lists how long an in-app notification is shown; Indefinite has no set end.
 */
package com.jetbrains.toolbox

enum class InAppNotificationDuration { Short, Long, Indefinite }
