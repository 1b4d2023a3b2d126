/*
 * Shows disk usage as rows of a label and a size, with a link that opens the app data folder. It
 * also turns byte counts into short text with a binary unit.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.StandardPaths
import compose.components.Link

@Composable
fun DiskStatsTable(
    applicationDataSizeBytes: Long,
    toolBoxSizeBytes: Long,
    leftoverSizeBytes: Long,
    diskFreeBytes: Long,
    downloadCacheSizeBytes: Long,
    keepOnlyLatestVersion: Boolean,
    modifier: Modifier = Modifier,
    toolTip: Boolean,
    openInExplorer: (String) -> Unit,
    tr: (String) -> String,
) {
    // listOfNotNull drops the leftovers row when only the latest version is kept. The order of
    // this list is the order on screen.
    val rows = listOfNotNull(
        tr("Tools") to applicationDataSizeBytes,
        tr("This application") to toolBoxSizeBytes,
        (tr("Leftovers") to leftoverSizeBytes).takeUnless { keepOnlyLatestVersion },
        tr("Download cache") to downloadCacheSizeBytes,
        tr("Free disk space") to diskFreeBytes,
    )
    Column(modifier) {
        for ((label, size) in rows) {
            Row {
                Text(label, Modifier.weight(1f).padding(end = 8.dp))
                Text(size.formatSize())
            }
        }
        // a tooltip can't be clicked, so only the table outside one links to the folder
        if (!toolTip) {
            Link(tr("Open folder"), onClick = { openInExplorer(StandardPaths.getAppLocalDataLocation()) })
        }
    }
}

/**
 * Divides by 1024 at most four times, so T is the largest unit. Example: 1536 gives 1.5 with unit
 * 1, shown as "1.5 KB". 512 stays "512 B", and negative counts also print as plain bytes.
 */
fun Long.formatSize(): String {
    var value = toDouble()
    var unit = 0
    while (value >= 1024 && unit < 4) {
        value /= 1024
        unit++
    }
    // String.format is called without a locale, so the decimal separator follows the default
    // locale.
    return if (unit == 0) "$this B" else String.format("%.1f %sB", value, "KMGT"[unit - 1])
}
