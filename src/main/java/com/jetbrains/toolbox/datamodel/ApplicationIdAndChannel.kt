/*
 * Pairs an application id with a channel id, compared by value.
 */
package com.jetbrains.toolbox.datamodel

data class ApplicationIdAndChannel(val applicationId: String, val channelId: String)
