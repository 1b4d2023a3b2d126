/*
 * The pair is built with Kotlin's to, name first; nothing more is done with it here.
 */
package compose.views.settings.components

// A settings statistics entry: the setting's name and its value
object StatisticsSetting {
    fun entry(name: String, value: String): Pair<String, String> = name to value
}
