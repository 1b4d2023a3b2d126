/*
 * Actions an event records; each one adds the field EventAction with its own name.
 */
package com.jetbrains.toolbox.analytics

enum class EventAction : EventData { Open, Switch, Search, Install, Uninstall, Action, Ok, Cancel }
