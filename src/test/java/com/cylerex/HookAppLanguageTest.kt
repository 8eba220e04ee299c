package com.cylerex

import com.cylerex.example.run
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HookAppLanguageTest {

    @Test
    fun applicationExtendsHookApplication() {
        val dir = newProject("""
            apply plugin: 'java-library'
            apply plugin: 'com.cylerex.hook-app-language'
        """)
        val classFile = File(dir.module("app"), "build/intermediates/javac/debug/classes/demo/App.class")
        writeClass(classFile, "demo/App", "android/app/Application", "onCreate")

        val project = run(dir, listOf("assembleDebug", "sky-application"))

        assertEquals("com/cylerex/application/HookApplication", superName(classFile))
        assertTrue(project.configurations.getByName("api").dependencies
            .any { "${it.group}:${it.name}:${it.version}" == "com.test.cylerex.hook:app:1.0.0-alpha04" })
        val compileJava = project.tasks.getByName("compileJava")
        assertEquals(setOf(project.tasks.getByName("sky-application")), compileJava.finalizedBy.getDependencies(compileJava))
    }
}
