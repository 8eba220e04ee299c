package com.cylerex.hook

import com.cylerex.example.run
import com.cylerex.module
import com.cylerex.newProject
import com.cylerex.superName
import com.cylerex.writeClass
import java.io.File
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.internal.snapshot.ValueSnapshotter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HookTest {

    @Test
    fun applicationExtendsHookApplicationAndTaskInputsSnapshot() {
        val dir = newProject("""
            apply plugin: 'java-library'
            apply plugin: 'com.cylerex.hook'
        """)
        val classFile = File(dir.module("app"), "build/intermediates/javac/debug/classes/demo/App.class")
        writeClass(classFile, "demo/App", "android/app/Application", "onCreate")

        val project = run(dir, listOf("assembleDebug", "sky-hook"))

        assertEquals("com/cylerex/application/HookApplication", superName(classFile))
        assertTrue(project.configurations.getByName("api").dependencies
            .any { "${it.group}:${it.name}:${it.version}" == "com.test.cylerex.hook:app:1.0.0-alpha05" })
        val compileJava = project.tasks.getByName("compileJava")
        val skyHook = project.tasks.getByName("sky-hook")
        assertEquals(setOf(skyHook), compileJava.finalizedBy.getDependencies(compileJava))
        // Gradle fingerprints a task's inputs before its action runs
        (project as ProjectInternal).services.get(ValueSnapshotter::class.java).snapshot(skyHook.inputs.properties)
    }
}
