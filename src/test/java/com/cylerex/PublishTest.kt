/*
 * Checks that running publish with the com.cylerex.publish plugin leaves maven-publish applied to
 * the project.
 */
package com.cylerex

import com.cylerex.example.run
import org.junit.Assert.assertTrue
import org.junit.Test

class PublishTest {

    /** Needs the Git server stand-in: stubs/git-server/start. */
    @Test
    fun appliesTheServedPublishScript() {
        val dir = newProject("apply plugin: 'com.cylerex.publish'")
        assertTrue(run(dir, listOf("publish")).plugins.hasPlugin("maven-publish"))
    }
}
