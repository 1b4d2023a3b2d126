package com.jetbrains.toolbox.analytics

// The in-app notification an event is about
enum class Notification : EventData { ConfirmUninstall }
