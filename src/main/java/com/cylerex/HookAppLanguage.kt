/*
 * Gradle plugin that acts only when the requested task names mention debug and none mention clean.
 * It then registers the application-bytecode task and, after evaluation, adds a library to the api
 * configuration and finalizes every JavaCompile task with that rewrite, so it runs right after
 * compilation.
 */
package com.cylerex

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.tasks.compile.JavaCompile

class HookAppLanguage : Plugin<Project> {
    companion object {
        const val TAG = "Sky-HookLang"
        const val DBG = true
    }

    override fun apply(project: Project) {


        val taskNames = project.gradle.startParameter.taskNames
        project.logger.lifecycle("$TAG, Current tasks: $taskNames")

        // Matching is by substring, so clean assembleDebug stops here even though a debug task is
        // also requested.
        if (taskNames.any { it.contains("clean", ignoreCase = true) }) {
            project.logger.lifecycle("$TAG, Clean task detected, exiting...")
            return
        }


        if (!taskNames.any { it.contains("debug", ignoreCase = true) }) {
            project.logger.lifecycle("$TAG, no debug task detected, exiting...")
            return
        }

        val modifyApplicationBytecodeTask = project.tasks.register("sky-application", ModifyApplicationBytecodeTask::class.java) {
            it.group = "applicationBytecode"
            it.description = "Modifies bytecode to add app language."
        }


        project.afterEvaluate {
            project.dependencies.add("api", "com.test.cylerex.hook:app:1.0.0-alpha04")
            project.tasks.withType(JavaCompile::class.java).configureEach {
                it.finalizedBy(modifyApplicationBytecodeTask)
            }
        }
    }
}
