/*
 * Wraps text between an ANSI color escape and the reset escape, so only that text is colored and
 * later terminal output keeps its default look.
 */
package com.cylerex.tools

class ColorfulString {

    companion object {
        private const val ULTRAMARINE = "\u001B[34m"
        private const val YELLOW = "\u001B[33m"
        private const val RED = "\u001B[31m"
        private const val RESET = "\u001B[0m"
    }

    fun renderUltramarine(text: String): String = render(ULTRAMARINE, text)

    fun renderYellow(text: String): String = render(YELLOW, text)

    fun renderRed(text: String): String = render(RED, text)

    private fun render(color: String, text: String): String = "$color$text$RESET"
}
