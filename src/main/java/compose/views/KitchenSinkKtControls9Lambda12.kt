package compose.views

internal object KitchenSinkKtControls9Lambda12 : (String) -> Unit {

    override operator fun invoke(value: String) {}
}
