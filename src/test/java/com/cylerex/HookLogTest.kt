/*
 * Checks that the hook-log plugin's sky-testLog task, in a debug build, inserts a Log.v call
 * before the super call in an Activity's onCreate. onResume is left untouched.
 */
package com.cylerex

import com.cylerex.example.run
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class HookLogTest {

    @Test
    fun onCreateLogsFirstInDebugBuilds() {
        val dir = newProject("apply plugin: 'com.cylerex.hook-log'")
        val classFile = File(dir, "build/intermediates/javac/debug/classes/demo/MainActivity.class")
        writeClass(classFile, "demo/MainActivity", "android/app/Activity", "onCreate", "onResume")

        run(dir, listOf("assembleDebug", "sky-testLog"))

        val calls = calls(classFile)
        assertEquals(listOf("android/util/Log.v", "android/app/Activity.onCreate"), calls["onCreate"])
        assertEquals(listOf("android/app/Activity.onResume"), calls["onResume"])

        // The task is not registered when the requested tasks are a release build or include
        // clean.
        assertNull(run(dir, listOf("assembleRelease")).tasks.findByName("sky-testLog"))
        assertNull(run(dir, listOf("clean", "assembleDebug")).tasks.findByName("sky-testLog"))
    }
}
