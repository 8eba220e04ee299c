/*
 * Gradle plugin that checks dependency versions through DependenciesTools after the project is
 * evaluated, but only when Config.isMatch accepts the requested task names; it logs a start line,
 * an end line and the elapsed milliseconds around the check.
 */
package com.cylerex

import com.cylerex.tools.Config
import com.cylerex.tools.DependenciesTools
import com.cylerex.tools.Log
import org.gradle.api.Plugin
import org.gradle.api.Project

class CheckDependencies : Plugin<Project> {

    override fun apply(project: Project) {
        // Deferred to afterEvaluate so the build script, and the dependencies it declares, are
        // fully configured first.
        project.afterEvaluate {
            val startParameter = project.gradle.startParameter
            val taskNames = startParameter.taskNames
            Log.i("check_lang", "$taskNames")
            val pass = Config.isMatch(taskNames)
            if (pass) {
                val startTime = System.currentTimeMillis()
                Log.d(DependenciesTools.TAG, "==== check depend version start. ====")
                DependenciesTools.checkDependencies(project)
                val costTime = System.currentTimeMillis() - startTime
                Log.d(DependenciesTools.TAG, "==== check depend version end. cost ${costTime}ms ====")
            }
        }
    }
}
