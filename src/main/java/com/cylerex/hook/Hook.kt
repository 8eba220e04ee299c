/*
 * A Gradle plugin that sets up the "sky-hook" bytecode task only when a requested task name
 * contains "debug" and none contains "clean". It then runs that task after every JavaCompile task.
 * The case list is created once, handed to the task and initialised in afterEvaluate, so each
 * case's init runs before any compile task.
 */
package com.cylerex.hook

import com.cylerex.hook.case_.ICase
import com.cylerex.hook.case_.LangCase
import com.cylerex.hook.case_.LogCase
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.tasks.compile.JavaCompile

class Hook : Plugin<Project> {

    private val caseList: List<ICase> = arrayListOf<ICase>(LogCase(), LangCase())

    override fun apply(project: Project) {
        project.logger.lifecycle("$TAG, applying HookLog....1")
        // 动态获取当前执行的Task名称
        val taskNames = project.gradle.startParameter.taskNames
        project.logger.lifecycle("$TAG, Current tasks: $taskNames")

        // Both checks are substring matches on the task names as typed, so "assembleDebug" counts
        // as debug and "cleanBuild" counts as clean. Clean wins even when a debug task is also
        // requested.
        if (taskNames.any { it.contains("clean", ignoreCase = true) }) {
            project.logger.lifecycle("$TAG, Clean task detected, exiting...")
            return // 如果是clean任务，直接返回
        }
        if (taskNames.none { it.contains("debug", ignoreCase = true) }) {
            project.logger.lifecycle("$TAG, no debug task detected, exiting...")
            return
        }

        // register is lazy; the task is realised only when the finalizedBy links below need it.
        val modifyBytecodeTask = project.tasks.register("sky-hook", ModifyBytecodeTask::class.java) {
            it.group = "bytecode"
            it.description = "Modifies bytecode"
            it.caseList = caseList
        }
        project.afterEvaluate {
            caseList.forEach { case ->
                case.init(project)
            }
            // configureEach also reaches JavaCompile tasks added later. Gradle runs a task at most
            // once per build, so sky-hook runs once however many compile tasks finalize with it.
            project.tasks.withType(JavaCompile::class.java).configureEach { compileTask ->
                compileTask.finalizedBy(modifyBytecodeTask)
            }
        }
    }

    companion object {
        var classFileCount: Int = 0
        const val TAG = "Sky-Hook"
        const val DBG = true
    }
}
