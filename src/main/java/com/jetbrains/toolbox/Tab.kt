/*
 * Lists the two tabs, tools and projects.
 */
package com.jetbrains.toolbox

enum class Tab { Tools, Projects }
