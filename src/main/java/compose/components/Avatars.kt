package compose.components

import java.util.Locale

/**
 * Helper for avatar initials.
 */
private object Avatars {
    /**
     * Extracts initials from a full name.
     *
     * Rules:
     * - Drop surrogate characters
     * - Trim whitespace
     * - Split by spaces, commas, backticks and quotes
     * - If more than 2 parts, take first and last
     * - If only 1 part, use special camel case handling
     * - Return uppercase initials of at most 2 letters
     */
    fun initials(text: String): String {
        val cleaned = text.filter { it !in '\uD800'..'\uDFFF' } // remove surrogate characters
        val parts = cleaned
            .trim()
            .split(' ', ',', '`', '\'', '\"')
            .filter { it.isNotBlank() }

        val selectedParts = if (parts.size > 2) {
            listOf(parts.first(), parts.last())
        } else {
            parts
        }.take(2)

        return if (selectedParts.size == 1) {
            generateFromCamelCase(selectedParts.first())
        } else {
            selectedParts.map { it.first() }.joinToString("").uppercase(Locale.getDefault())
        }
    }

    // Keeps the first character and every uppercase one, then takes up to 2 of them.
    private fun generateFromCamelCase(fullName: String): String {
        var isFirst = true
        val letters = StringBuilder()

        for (c in fullName) {
            if (isFirst || c.isUpperCase()) {
                letters.append(c)
            }
            isFirst = false
        }

        return letters.toString().take(2).uppercase(Locale.getDefault())
    }

    /**
     * Given names and last names, compute initials by taking the first letter
     * of each provided token and joining them.
     */
    fun initials(firstName: String, lastName: String): String {
        return listOf(firstName, lastName)
            .joinToString(separator = "") { it.first().toString() }
    }
}
