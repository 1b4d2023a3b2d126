package compose.views

internal object ComposableSingletonsKitchenSinkKt23_1 {
    @JvmField
    val lambda: () -> Unit = {}
}
