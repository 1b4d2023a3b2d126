/*
 * Checks that parts joined with + give one map from each part's name to its value, with no part
 * lost.
 */
package com.jetbrains.toolbox.analytics

import org.junit.Assert.assertEquals
import org.junit.Test

class EventDataTest {
    @Test
    fun partsCombineIntoOneEventsData() {
        val data = EventAction.Open + EventGenerator.Mouse + EventData.Tool("tool-id") + EventData.Link("file:/x")
        assertEquals(
            mapOf("EventAction" to "Open", "EventGenerator" to "Mouse", "Tool" to "tool-id", "Link" to "file:/x"),
            data.fields,
        )
    }
}
