/*
 * Lays out a tool's versions as a lazy adaptive grid of bordered cards, each showing the version,
 * the build and an Install button. A press goes through GridItem's callback, which starts the
 * install on the application manager's coroutine scope and then tells onInstall.
 */
package compose.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import jewel.Button
import jewel.unit
import kotlinx.coroutines.launch

// The feed's builds of one tool, each with its Install button; onInstall hears which build and how it was chosen
@Composable
fun ToolVersionsGrid(
    tool: ApplicationManagerModelRemoteEntryModel,
    onInstall: (RemoteFeedItem, EventGenerator) -> Unit = IgnoreToolVersionInstall
) {
    val applicationManager = LocalApplicationManager.current
    LazyVerticalGrid(
        GridCells.Adaptive(20.unit),
        contentPadding = PaddingValues(horizontal = 3.unit),
        verticalArrangement = Arrangement.spacedBy(1.unit),
        horizontalArrangement = Arrangement.spacedBy(1.unit)
    ) {
        items(tool.versions) { item ->
            GridItem(item) { generator ->
                applicationManager.launch { GridMenuInstallAction(applicationManager, item).install() }
                onInstall(item, generator)
            }
        }
    }
}

@Composable
private fun GridItem(item: RemoteFeedItem, onInstall: (EventGenerator) -> Unit = IgnoreGridItemInstall) {
    Column(
        Modifier.border(1.dp, MaterialTheme.colors.onSurface.copy(alpha = 0.2f), RoundedCornerShape(4.dp)).padding(1.unit),
        verticalArrangement = Arrangement.spacedBy(0.5.unit)
    ) {
        Text(item.version, style = MaterialTheme.typography.subtitle1)
        Text(item.build, style = MaterialTheme.typography.body2)
        // The label is translated through LocalI18n on each composition, and a press always
        // reports EventGenerator.Mouse.
        Button(LocalI18n.current.tr("Install"), { onInstall(EventGenerator.Mouse) }, compact = true)
    }
}
