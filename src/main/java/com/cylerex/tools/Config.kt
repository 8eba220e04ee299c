package com.cylerex.tools

object Config {

    private val packageTasks = listOf("assemble", "bundle")

    /**
     * True when the build packages the app (assemble or bundle, debug or release);
     * false for clean, help or an IDE sync with no task names.
     */
    fun isMatch(taskNames: List<String>): Boolean {
        // This is a substring match that ignores case, so ":app:bundleRelease" and "assembledebug"
        // count. An empty list gives false.
        return taskNames.any { taskName ->
            packageTasks.any { taskName.contains(it, ignoreCase = true) }
        }
    }
}
