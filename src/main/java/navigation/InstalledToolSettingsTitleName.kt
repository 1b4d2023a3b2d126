/*
 * Gives the title of an installed tool's settings screen: the tool's custom name when it is set
 * and not empty, else its name and version from the feed.
 */
package navigation

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

internal class InstalledToolSettingsTitleName (private val installedTools: List<ApplicationManagerModelLocalEntryModel>, private val screen: Screen.InstalledToolSettings) : () -> String {
    override fun invoke(): String {
        val marker = flowMarker()
        // first throws NoSuchElementException when no installed tool matches both the application
        // id and the channel of the screen.
        val tool = installedTools.first {
            it.feedItem.applicationType == screen.idAndChannel.applicationId && it.channelId == screen.idAndChannel.channelId
        }
        val customName = tool.settings?.customName
        val nameAndVersion = if (customName.isNullOrEmpty()) tool.feedItem.nameAndVersion else customName
        // When the package's flow marker is zero, the screen flow targets are set to an array of
        // two nulls before the title is returned. Otherwise only the title is returned.
        if (marker == 0) {
            Screen.setFlowTargets(arrayOfNulls<Screen>(2))
        }
        return nameAndVersion
    }
}
