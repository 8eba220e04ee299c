/*
 * Holds a group, name and mutable version, formatted as group:name:version or as group:name.
 */
package com.cylerex.tools

data class DependencyInfo(val group: String, val name: String, var version: String) {
    override fun toString(): String {
        return "$group:$name:$version"
    }
    fun packageName(): String {
        return "$group:$name"
    }
}
