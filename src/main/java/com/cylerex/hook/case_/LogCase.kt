/*
 * Implements ICase with no effect: init does nothing, visit returns false without forwarding the
 * class header through classVisitor, and visitMethod returns null for every method.
 */
package com.cylerex.hook.case_

import org.gradle.api.Project
import org.objectweb.asm.ClassVisitor
import org.objectweb.asm.MethodVisitor

class LogCase : ICase {

    companion object {
        const val TAG = "LogCase"
        private const val KEY_DISABLE = true
    }

    private var className: String? = null

    override fun init(project: Project) {

    }

    override fun visit(
        classVisitor: ClassVisitor,
        version: Int,
        access: Int,
        name: String?,
        signature: String?,
        superName: String?,
        interfaces: Array<String>?
    ): Boolean {
        return false
    }

    override fun visitMethod(
        classVisitor: ClassVisitor,
        api: Int,
        methodVisitor: MethodVisitor,
        access: Int,
        name: String?,
        descriptor: String?,
        signature: String?,
        exceptions: Array<String>?
    ): MethodVisitor? {
        return null
    }
}
