/*
 * Thin wrappers that show a homepage link or one of a tool's extra links through Link, which opens
 * the URL and then runs onClick.
 */
package compose.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink

@Composable
fun HomepageLink(text: String, url: String, onClick: () -> Unit) {
    Link(text, url, onClick)
}

@Composable
fun ToolLink(link: ApplicationManagerModelAdditionalLink, onClick: () -> Unit) {
    Link(link.title, link.url, onClick)
}
