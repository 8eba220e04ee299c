/*
 * Checks that the com.cylerex.check-dependencies plugin fails a release packaging build in two
 * cases: when resolved versions are missing from build-script/depend_version.json, or when they
 * differ from it. A local folder of pom files serves core 1.1, which pulls in base 2.0
 * transitively. The test then writes the record itself, first a matching one, which passes, then a
 * stale one, which fails.
 */
package com.cylerex

import com.cylerex.example.run
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test

class CheckDependenciesTest {

    private fun File.pom(group: String, name: String, version: String, dependency: String = "") {
        write("repo/${group.replace('.', '/')}/$name/$version/$name-$version.pom", """
            <project><modelVersion>4.0.0</modelVersion>
            <groupId>$group</groupId><artifactId>$name</artifactId><version>$version</version><packaging>pom</packaging>
            <dependencies>$dependency</dependencies></project>
        """)
    }

    @Test
    fun newAndChangedVersionsFailTheBuild() {
        val dir = newProject("""
            apply plugin: 'java-library'
            apply plugin: 'com.cylerex.check-dependencies'
            repositories { maven { url = uri('repo') } }
            dependencies { implementation 'org.demo:core:1.1' }
        """)
        dir.pom("org.demo", "base", "2.0")
        dir.pom("org.demo", "core", "1.1",
            "<dependency><groupId>org.demo</groupId><artifactId>base</artifactId><version>2.0</version></dependency>")

        val added = runFailing(dir, "assembleRelease")
        assertTrue(added, added.contains("find depend version error"))
        val newDepends = added.substringAfter("add new depend:")
        assertTrue(added, newDepends.contains("\"org.demo:core\": \"1.1\"") && newDepends.contains("\"org.demo:base\": \"2.0\""))
        // The failing run still leaves the versions file behind.
        assertTrue(File(dir, "build-script/depend_version.json").exists())

        dir.write("build-script/depend_version.json", """{"org.demo:core": "1.1", "org.demo:base": "2.0"}""")
        run(dir, listOf("assembleRelease"))

        // Only base's recorded version differs, so the message reports it as 1.9 -> 2.0.
        dir.write("build-script/depend_version.json", """{"org.demo:core": "1.1", "org.demo:base": "1.9"}""")
        val changed = runFailing(dir, "assembleRelease")
        assertTrue(changed, changed.contains("org.demo:base 1.9 -> 2.0"))
    }
}
