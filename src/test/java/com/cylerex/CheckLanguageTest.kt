/*
 * Checks that the com.cylerex.check-language plugin fails a debug packaging build when a
 * translation's format placeholders differ from the default strings.xml, and passes once they
 * match. The reported size is 1 for app's bad string, then 2 after each of two modules under
 * features adds one.
 */
package com.cylerex

import com.cylerex.example.run
import org.junit.Assert.assertTrue
import org.junit.Test

class CheckLanguageTest {

    @Test
    fun translationWithLostPlaceholderFails() {
        val dir = newProject("apply plugin: 'com.cylerex.check-language'")
        dir.write("app/src/main/res/values/strings.xml", """
            <resources>
                <string name="app_name">Demo</string>
                <string name="files">%d files in %s</string>
            </resources>
        """)
        dir.write("app/src/main/res/values-de/strings.xml", """
            <resources><string name="files">%d Dateien in %s</string></resources>
        """)
        dir.write("app/src/main/res/values-fr/strings.xml", """
            <resources><string name="files">fichiers dans %s</string></resources>
        """)
        // fr keeps only %s, read as [1$s], against the default's [1$d, 2$s]; de keeps both and is
        // not reported.
        assertTrue(runFailing(dir, "assembleDebug").contains("check lang error:size=1"))

        dir.write("app/src/main/res/values-fr/strings.xml", """
            <resources><string name="files">%d fichiers dans %s</string></resources>
        """)
        run(dir, listOf("assembleDebug"))

        // each module in a folder of modules is checked
        listOf("features/a", "features/b").forEach {
            dir.write("$it/src/main/res/values/strings.xml", "<resources><string name=\"n\">%d</string></resources>")
            dir.write("$it/src/main/res/values-fr/strings.xml", "<resources><string name=\"n\">n</string></resources>")
        }
        assertTrue(runFailing(dir, "assembleDebug").contains("check lang error:size=2"))
    }
}
