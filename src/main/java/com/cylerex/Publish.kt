/*
 * Gradle plugin that applies a remote publishing script to the project by URL.
 */
package com.cylerex

import org.gradle.api.Plugin
import org.gradle.api.Project

class Publish : Plugin<Project> {

    override fun apply(project: Project) {
        val from =
            "https://git.example/team/publish-scripts/-/raw/master/publish.gradle"
        project.apply(mapOf("from" to from))
    }
}
