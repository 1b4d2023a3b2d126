/*
 * Shows the grid of other versions of a tool and records an install event for each version picked
 * from it. The view keeps the default top and bottom padding but drops the side padding, and it
 * does not scroll, so the grid spans the full width. The statistics manager is read inside the
 * view and captured by the grid's callback.
 */
package compose.views.tools.installed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import components.layout.View
import components.layout.defaultViewContentPaddings
import compose.components.ToolVersionsGrid

@Composable
fun OtherVersions(tool: ApplicationManagerModelRemoteEntryModel) {
    View(
        scrollable = false,
        paddings = PaddingValues(
            start = 0.dp,
            top = defaultViewContentPaddings.calculateTopPadding(),
            end = 0.dp,
            bottom = defaultViewContentPaddings.calculateBottomPadding()
        )
    ) {
        val statisticsManager = LocalStatisticsManager.current
        // Each event goes under the installed-tools counter. It carries the tool's type, the
        // picked build, the generator the grid passes and this screen as the source.
        ToolVersionsGrid(tool) { item, eventGenerator ->
            statisticsManager.event(
                Counters.UI.InstalledTools, EventAction.Install +
                        EventData.Tool(item.applicationType) +
                        EventData.Build(item.build) +
                        eventGenerator +
                        EventSource.OtherVersions
            )
        }
    }
}
