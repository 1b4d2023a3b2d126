/*
 * Draws the external-link icon at 1.5 units (12 dp) through jewel's Icon, with no content
 * description.
 */
package jewel

import androidx.compose.runtime.Composable
import jewel.icons.Icon as Icons
import jewel.icons.icon.ExternalLink

// The arrow shown after a link that opens outside the program, in the current content colour.
@Composable
fun ExternalLinkIcon() {
    Icon(Icons.ExternalLink, null, 1.5.unit)
}
