/*
 * Turns event parts into string fields; + merges their maps, and a later key replaces an earlier
 * one.
 */
package com.jetbrains.toolbox.analytics

// Data of one statistics event: named values; parts combine with + into one event's data
interface EventData {
    // An enum part gives its kind and its name
    val fields: Map<String, String> get() = mapOf(javaClass.simpleName to toString())

    /**
     * Example: EventAction.Open + EventGenerator.Mouse gives EventAction to Open and
     * EventGenerator to Mouse, held in one Fields.
     */
    operator fun plus(other: EventData): EventData = Fields(fields + other.fields)

    class Fields(override val fields: Map<String, String>) : EventData

    class Tool(id: String) : EventData {
        override val fields = mapOf("Tool" to id)
    }

    class Link(url: String) : EventData {
        override val fields = mapOf("Link" to url)
    }

    class Build(build: String) : EventData {
        override val fields = mapOf("Build" to build)
    }
}
