/*
 * Activates the selected installed tool. While holding the selection mutex it checks that the
 * index lies within the list and then calls that item's onEnter; an index such as -1 does nothing.
 */
package components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class ToolsListEnterSelected(
    private val selectionMutex: Mutex,
    private val installedTools: List<ToolItem>,
    private val selectedIndex: MutableState<Int>
) {
    suspend operator fun invoke() {
        selectionMutex.withLock {
            if (selectedIndex.value in 0..installedTools.lastIndex) {
                installedTools[selectedIndex.value].onEnter()
            }
        }
    }
}
