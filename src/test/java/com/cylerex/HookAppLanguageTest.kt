/*
 * Checks that the hook-app-language plugin's sky-application task makes App extend
 * HookApplication.
 */
package com.cylerex

import org.junit.Test

class HookAppLanguageTest {

    @Test
    fun applicationExtendsHookApplication() {
        assertHooksApplication("com.cylerex.hook-app-language", "sky-application", "com.test.cylerex.hook:app:1.0.0-alpha04")
    }
}
