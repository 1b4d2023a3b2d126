/*
 * Each UI constant's name becomes the group of the events sent through it.
 */
package com.jetbrains.toolbox.analytics

// The statistics counters that events are sent to
object Counters {
    enum class UI { SelfTabs, Tools, Projects, ToolsOpenWebsite, OnlineToolsPopup, Notifications, InstalledTools }
}
