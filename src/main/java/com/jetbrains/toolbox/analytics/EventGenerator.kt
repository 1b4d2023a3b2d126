package com.jetbrains.toolbox.analytics

// What the user acted with
enum class EventGenerator : EventData { Mouse, Keyboard }
