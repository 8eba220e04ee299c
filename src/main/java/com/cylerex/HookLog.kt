/*
 * Gradle plugin that, for debug builds not also running a clean, registers the onCreate logging
 * task and, once the project is evaluated, makes every JavaCompile task finalized by it, so class
 * files are rewritten after each compilation.
 */
package com.cylerex

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.tasks.compile.JavaCompile

class HookLog : Plugin<Project> {
    companion object {
        const val TAG = "Sky-Hook"
        const val DBG = true
    }

    override fun apply(project: Project) {
        project.logger.lifecycle("$TAG, applying HookLog....1")

        val taskNames = project.gradle.startParameter.taskNames
        project.logger.lifecycle("$TAG, Current tasks: $taskNames")

        if (taskNames.any { it.contains("clean", ignoreCase = true) }) {
            project.logger.lifecycle("$TAG, Clean task detected, exiting...")
            return
        }

        // An empty task list, as when Gradle runs with no task names, also exits here, as does a
        // release-only build such as assembleRelease.
        if (!taskNames.any { it.contains("debug", ignoreCase = true) }) {
            project.logger.lifecycle("$TAG, no debug task detected, exiting...")
            return
        }

        val modifyBytecodeTask = project.tasks.register("sky-testLog", ModifyBytecodeTask::class.java) {
            it.group = "bytecode"
            it.description = "Modifies bytecode to add log statements in onCreate methods"
        }

        project.afterEvaluate {
            project.tasks.withType(JavaCompile::class.java).configureEach {
                it.finalizedBy(modifyBytecodeTask)
            }
        }

        if (DBG) {
            project.logger.lifecycle("$TAG, Hook Activity successfully.")
        }
    }
}
