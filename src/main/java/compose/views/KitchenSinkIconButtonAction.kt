/*
 * Click handler for the demo icon button; it does nothing.
 */
package compose.views

internal object KitchenSinkIconButtonAction {
    @JvmField
    val onClick: () -> Unit = {}
}
