/*
 * Loads translations for the default locale and adds tra, which fills named placeholders.
 */
package com.jetbrains.toolbox.i18n

import com.jetbrains.toolbox.Build
import java.util.Locale
import org.xnap.commons.i18n.I18n
import org.xnap.commons.i18n.I18nFactory

val i18n: I18n = I18nFactory.getI18n(Build::class.java, Locale.getDefault(), I18nFactory.FALLBACK)

// Translates text and puts each value in place of its {name}
fun I18n.tra(text: String, vararg pairs: Pair<String, Any?>): String =
    pairs.fold(tr(text)) { result, (name, value) -> result.replace("{$name}", value.toString()) }
