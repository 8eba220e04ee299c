/*
 * Checks that the com.cylerex.hook plugin's sky-hook task makes App extend HookApplication and
 * adds the alpha05 library. Its input properties must also snapshot through Gradle's
 * ValueSnapshotter without throwing.
 */
package com.cylerex.hook

import com.cylerex.assertHooksApplication
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.internal.snapshot.ValueSnapshotter
import org.junit.Test

class HookTest {

    @Test
    fun applicationExtendsHookApplicationAndTaskInputsSnapshot() {
        val project = assertHooksApplication("com.cylerex.hook", "sky-hook", "com.test.cylerex.hook:app:1.0.0-alpha05")
        // Gradle fingerprints a task's inputs before its action runs
        val inputs = project.tasks.getByName("sky-hook").inputs.properties
        (project as ProjectInternal).services.get(ValueSnapshotter::class.java).snapshot(inputs)
    }
}
