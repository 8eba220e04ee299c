package com.cylerex.example

import java.io.File
import java.nio.file.Files
import kotlin.system.exitProcess
import org.gradle.api.Project
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.testfixtures.ProjectBuilder

/**
 * Does Gradle's part for a build of [taskNames] in [projectDir], with ProjectBuilder as the host:
 * applies the folder's build.gradle, fires the afterEvaluate actions, then runs the actions of each
 * named task that the project has. A failure is thrown.
 */
fun run(projectDir: File, taskNames: List<String>): Project {
    val project = ProjectBuilder.builder()
        .withProjectDir(projectDir)
        .withGradleUserHomeDir(Files.createTempDirectory("gradle-user-home").toFile())
        .build()
    // This is set before the build script is applied, so plugins that read the task names
    // (Config.isMatch) see this run's.
    project.gradle.startParameter.setTaskNames(taskNames)
    project.apply(mapOf("from" to File(projectDir, "build.gradle")))
    (project as ProjectInternal).projectEvaluationBroadcaster.afterEvaluate(project, project.state)
    // Names with no task are skipped. Only the task's own actions run, not its dependencies.
    taskNames.mapNotNull { project.tasks.findByName(it) }.forEach { task ->
        task.actions.forEach { it.execute(task) }
    }
    return project
}

/** The messages of [failure] and of its causes, one a line. */
fun failureMessage(failure: Throwable): String =
    generateSequence(failure) { it.cause }.mapNotNull { it.message }.distinct().joinToString("\n")

fun main(args: Array<String>) {
    if (args.isEmpty()) {
        System.err.println("usage: example/run <project dir> <task name>...")
        // Exit codes are 2 for usage, 1 for a failed run and 0 for a passed run.
        exitProcess(2)
    }
    try {
        run(File(args[0]).canonicalFile, args.drop(1))
    } catch (failure: Throwable) {
        println("FAILED: ${failureMessage(failure)}")
        exitProcess(1)
    }
    exitProcess(0)
}
