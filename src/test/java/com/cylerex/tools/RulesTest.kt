/*
 * Unit-tests Config.isMatch and WordHelper.processResError directly, with no Gradle run.
 */
package com.cylerex.tools

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest {

    @Test
    fun onlyPackagingBuildsAreChecked() {
        assertTrue(Config.isMatch(listOf(":app:bundleRelease")))
        // Matching ignores case, so assembledebug counts, and one packaging name among other tasks
        // is enough.
        assertTrue(Config.isMatch(listOf("clean", "assembledebug")))
        assertFalse(Config.isMatch(listOf("clean", "help")))
        assertFalse(Config.isMatch(emptyList()))
    }

    @Test
    fun placeholdersMustKeepTheirArguments() {
        val errors = WordHelper.processResError(mapOf(
            "reordered" to mapOf("values" to "%1\$s has %2\$d", "values-de" to "%2\$d hat %1\$s"),
            "indexed" to mapOf("values" to "%s has %d", "values-de" to "%1\$s hat %2\$d"),
            "swapped" to mapOf("values" to "%s has %d", "values-de" to "%d hat %s"),
            "percent" to mapOf("values" to "%.1f%%", "values-de" to "%.1f %%", "values-fr" to "%.2f %%"),
            "untranslated" to mapOf("values-de" to "%s"),
        ))
        // reordered and indexed pass because placeholders keep their indexes and are sorted.
        // swapped fails, [1$s, 2$d] against [1$d, 2$s]. untranslated has no default text and is
        // skipped.
        assertEquals(setOf("swapped", "percent"), errors.keys)
        assertEquals(mapOf(Header.Id to "swapped", "values" to "%s has %d", "values-de" to "%d hat %s"), errors["swapped"])
        // percent's de only moves %%, which is ignored, so only fr, with .2f for .1f, is reported.
        assertEquals(setOf(Header.Id, "values", "values-fr"), errors["percent"]!!.keys)
    }
}
