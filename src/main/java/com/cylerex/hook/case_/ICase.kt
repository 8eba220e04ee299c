/*
 * Contract for one ASM bytecode rewrite applied per class: init sets up the Gradle project, visit
 * sees each class header, and visitMethod may supply a MethodVisitor for a method, with null
 * meaning none.
 */
package com.cylerex.hook.case_

import org.gradle.api.Project
import org.objectweb.asm.ClassVisitor
import org.objectweb.asm.MethodVisitor

interface ICase {

    fun init(project: Project)
    fun visit(
        classVisitor: ClassVisitor,
        version: Int,
        access: Int,
        name: String?,
        signature: String?,
        superName: String?,
        interfaces: Array<String>?
    ): Boolean

    fun visitMethod(
        classVisitor: ClassVisitor,
        api: Int,
        methodVisitor: MethodVisitor,
        access: Int,
        name: String?,
        descriptor: String?,
        signature: String?,
        exceptions: Array<String>?
    ): MethodVisitor?
}
