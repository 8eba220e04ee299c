/*
 * Gradle plugin that, after the project is evaluated, logs the requested task names and calls
 * ExportTools.exportError on the root directory when Config.isMatch accepts them.
 */
package com.cylerex

import com.cylerex.tools.Config
import com.cylerex.tools.ExportTools
import com.cylerex.tools.Log
import org.gradle.api.Plugin
import org.gradle.api.Project

class CheckLanguage : Plugin<Project> {

    override fun apply(project: Project) {
        project.afterEvaluate {
            val startParameter = project.gradle.startParameter
            val taskNames = startParameter.taskNames
            Log.i(TAG, "$taskNames")
            val pass = Config.isMatch(taskNames)
            if (pass) {
                ExportTools.exportError(project.rootDir)
            }
        }
    }

    companion object {
        /**
         * Also tags the task-name log line in CheckDependencies, which uses the same literal.
         */
        const val TAG = "check_lang"
    }
}
