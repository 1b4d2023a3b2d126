package compose.views.settings.components

import compose.components.layout.CollapsibleColumnScope

/**
 * Функтор для обработки изменений видимости CollapsibleColumn.
 * Убеждается, что компонент остается видимым или скрытым через CollapsibleColumnScope.
 */
internal class CollapsibleVisibilityHandler(
    private val scope: CollapsibleColumnScope
) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        scope.ensureVisible(visible)
    }
}
