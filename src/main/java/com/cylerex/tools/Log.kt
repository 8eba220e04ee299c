/*
 * Console logger in which each level prints the time with milliseconds, the thread id in
 * parentheses, a level letter, the tag and the content. The i, w and e levels pass the line
 * through a ColorfulString render call, while d prints it plain.
 */
package com.cylerex.tools

import java.text.SimpleDateFormat
import java.util.Date

object Log {
    private val colorful = ColorfulString()

    private fun getNowTimeDetail(date: Date): String {
        val sdf = SimpleDateFormat("HH:mm:ss SSS")
        return sdf.format(date) + "(" + Thread.currentThread().id + ")"
    }


    fun d(tag: String = "", content: String) {
        println(getNowTimeDetail(Date()) + " D/$tag: $content")
    }

    fun i(tag: String = "", content: String) {
        println(colorful.renderUltramarine(getNowTimeDetail(Date()) + " I/$tag: $content"))
    }

    fun w(tag: String = "", content: String) {
        println(colorful.renderYellow(getNowTimeDetail(Date()) + " W/$tag: $content"))
    }

    fun e(tag: String = "", content: String) {
        println(colorful.renderRed(getNowTimeDetail(Date()) + " E/$tag: $content"))
    }
}
