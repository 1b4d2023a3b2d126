/*
 * Holds the tools model that ApplicationManager publishes; installed joins the three local lists,
 * and newestInstalled picks a tool's highest build among them.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.Version

// The tools model: installed tools (local), tools found on the machine (manual), tools installed via a link (auto)
// and the tools of the feed that can be installed (online)
data class ModelJson(
    val local: List<ApplicationManagerModelLocalEntryModel> = emptyList(),
    val manual: List<ApplicationManagerModelLocalEntryModel> = emptyList(),
    val auto: List<ApplicationManagerModelLocalEntryModel> = emptyList(),
    val online: List<ApplicationManagerModelRemoteEntryModel> = emptyList(),
) {
    /**
     * Recomputed on each access, in the order local, manual, auto.
     */
    val installed: List<ApplicationManagerModelLocalEntryModel> get() = local + manual + auto

    // The newest installed build of a tool, or null when none is installed
    fun newestInstalled(id: String): ApplicationManagerModelLocalEntryModel? =
        installed.filter { it.id == id }.maxByOrNull { Version(it.channelId) }
}
