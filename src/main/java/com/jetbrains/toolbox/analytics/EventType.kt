/*
 * As an event part, Online adds the field EventType to Online.
 */
package com.jetbrains.toolbox.analytics

enum class EventType : EventData { Online }
