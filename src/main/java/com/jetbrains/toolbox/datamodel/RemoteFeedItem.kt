/*
 * Describes one build of the feed; every field has a default, so an entry that lacks some of them
 * still constructs.
 */
package com.jetbrains.toolbox.datamodel

// One build of a tool in the feed: whatsNew is the address of its What's New page,
// downloadUrl the address of its archive
data class RemoteFeedItem(
    val applicationType: String = "",
    val name: String = "",
    val version: String = "",
    val build: String = "",
    val whatsNew: String? = null,
    val downloadUrl: String = "",
) {
    val nameAndVersion: String get() = "$name $version"
    /**
     * Example: name A, version 1.0 and build 7 give "A 1.0 (7)".
     */
    val presentableFullNameAndVersionAndBuild: String get() = "$name $version ($build)"
}
