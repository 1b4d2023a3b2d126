/*
 * Shows the Projects tab from two project lists and the installed-tool model. The projects are
 * merged, filtered by name and sorted by when they were last opened. Each row looks up the newest
 * installed build of its tool in the model, uses it to launch the project, and offers a menu item
 * that shows the project's folder.
 */
package components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.Project
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.LinkButton
import compose.components.decorations.mouseClickable
import jewel.Dropdown
import jewel.DropdownItem
import jewel.unit
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.APP_VERTICAL_PADDING
import unnamed.humanizedRelativeTime

// The Projects tab: the machine's and the team server's projects, last opened first; a click opens one with
// the newest installed build of its tool
@Composable
fun ProjectsList(projects: List<Project>, spaceProjects: List<Project>, filter: String, listState: LazyListState, onClearFilter: () -> Unit) {
    val i18n = LocalI18n.current
    val applicationManager = LocalApplicationManager.current
    // Collected so that the rows follow changes to the installed tools.
    val model by applicationManager.state.collectAsState()
    // The match ignores case, so an empty filter keeps every project. The sort is stable, so
    // projects opened at the same moment keep the local ones first.
    val shown = (projects + spaceProjects).filter { it.name.contains(filter, true) }.sortedByDescending { it.lastOpened }
    LazyColumn(Modifier.fillMaxSize(), listState) {
        // The clear link shows only when a filter hides every project.
        if (shown.isEmpty() && filter.isNotEmpty()) {
            item {
                Box(Modifier.padding(horizontal = APP_HORIZONTAL_PADDING, vertical = APP_VERTICAL_PADDING)) {
                    LinkButton(i18n.tr("Clear filter"), onClearFilter)
                }
            }
        }
        itemsIndexed(shown) { index, project ->
            if (index > 0) listDivider(false)
            // Null when no build of the project's tool is installed; the row then shows the raw
            // application type, and a click does nothing.
            val tool = model.newestInstalled(project.applicationType)
            Row(
                Modifier.fillMaxWidth()
                    .mouseClickable { tool?.let { applicationManager.launchApplication(it.id, it.channelId, project.path) } }
                    .padding(horizontal = APP_HORIZONTAL_PADDING, vertical = APP_VERTICAL_PADDING),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f)) {
                    Text(project.name)
                    Row {
                        Text(tool?.feedItem?.name ?: project.applicationType, style = MaterialTheme.typography.body2)
                        Spacer(Modifier.width(1.unit))
                        Text(humanizedRelativeTime(project.lastOpened), style = MaterialTheme.typography.body2)
                    }
                }
                // Checked by equality against the space list, so a project present in both lists
                // gets the icon in both of its rows.
                if (project in spaceProjects) downloadTooltip()
                // The menu's one item has an empty key, and the handler ignores which key it
                // receives.
                Dropdown(listOf(DropdownItem("") { Text(i18n.tr("Show in folder")) }), {
                    applicationManager.openInFileManager(project.path, true)
                }) { projectMoreIcon() }
            }
        }
    }
}
