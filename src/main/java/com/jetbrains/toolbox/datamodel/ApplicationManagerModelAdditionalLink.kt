/*
 * A titled link with an id; two are equal when all three values match.
 */
package com.jetbrains.toolbox.datamodel

data class ApplicationManagerModelAdditionalLink(val id: String, val title: String, val url: String)
