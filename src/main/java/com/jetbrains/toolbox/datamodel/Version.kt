/*
 * Compares dotted versions one number at a time.
 */
package com.jetbrains.toolbox.datamodel

// A dotted version, ordered number by number; a longer version comes after its prefix
class Version(val version: String) : Comparable<Version> {
    /**
     * A part counts only its leading digits: "12rc" is 12 and "rc" is 0.
     */
    private val numbers = version.split('.').map { it.takeWhile(Char::isDigit).toLongOrNull() ?: 0 }

    override fun compareTo(other: Version): Int {
        for ((mine, theirs) in numbers.zip(other.numbers)) {
            if (mine != theirs) return mine.compareTo(theirs)
        }
        // Example: 1.2 comes before 1.2.0.
        return numbers.size.compareTo(other.numbers.size)
    }

    override fun toString() = version
}
