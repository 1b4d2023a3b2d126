package navigation

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

internal class InstalledToolSettingsTitleName (private val containingCollection: List<ApplicationManagerModelLocalEntryModel>, private val settings: Screen.InstalledToolSettings) : () -> String {
    override fun invoke(): String {
        val marker = flowMarker()
        val next = containingCollection.first {
            it.feedItem.applicationType == settings.idAndChannel.applicationId && it.channelId == settings.idAndChannel.channelId
        }
        val customName = next.settings?.customName
        val nameAndVersion = if (customName.isNullOrEmpty()) next.feedItem.nameAndVersion else customName
        if (marker == 0) {
            Screen.setFlowTargets(arrayOfNulls<Screen>(2))
        }
        return nameAndVersion
    }
}
