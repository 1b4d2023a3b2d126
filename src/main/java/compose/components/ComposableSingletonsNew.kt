/*
 * Keeps one shared composable lambda that renders nothing and skips its group whenever the
 * composer permits.
 */
package compose.components

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsNew {
    @Suppress("UNCHECKED_CAST")
    internal var emptyContent: (Composer, Int) -> Unit = composableLambdaInstance(-985533326, false) { composer: Composer, _: Int ->
        if (composer.skipping) {
            composer.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit
}
