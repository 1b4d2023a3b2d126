/*
 * As an event part, Remove adds the field SelectedItem to Remove.
 */
package com.jetbrains.toolbox.analytics

enum class SelectedItem : EventData { Remove }
