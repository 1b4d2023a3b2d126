/*
 * Dropdown selection callback that takes the chosen value and does nothing with it.
 */
package compose.views

internal object DropdownSelectHandler : (String) -> Unit {

    override operator fun invoke(value: String) {}
}
