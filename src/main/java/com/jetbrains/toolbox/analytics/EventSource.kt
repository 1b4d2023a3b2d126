package com.jetbrains.toolbox.analytics

// The screen an event came from
enum class EventSource : EventData { OtherVersions, ToolboxSettings, Tools }
