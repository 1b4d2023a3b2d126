/*
 * Loads a project list from a JSON file in the data folder into a state flow that writes changes
 * back to that file.
 */
package com.jetbrains.toolbox

import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.StateFlow

/**
 * The defaults let Gson leave missing fields at empty values.
 */
data class Project(val name: String = "", val path: String = "", val applicationType: String = "", val lastOpened: Long = 0)

// The projects listed in a JSON file of the data folder (projects.json for the machine's, space-projects.json for the team server's)
class ProjectsManager(fileName: String) {
    val state: StateFlow<List<Project>> = storedFlow(fileName, emptyList(), object : TypeToken<List<Project>>() {}.type)
}
