/*
 * Wraps every method named onCreate of a visited class in MyMethodVisitor, handing it the class
 * name that visit stored, plus the method's name, descriptor and the logger. Every other method
 * gets the next visitor's MethodVisitor unchanged.
 */
package com.cylerex

import org.gradle.api.logging.Logger
import org.objectweb.asm.ClassVisitor
import org.objectweb.asm.MethodVisitor

class MyClassVisitor(api: Int, classVisitor: ClassVisitor, private val logger: Logger) :
    ClassVisitor(api, classVisitor) {

    private var className: String? = null

    override fun visit(version: Int, access: Int, name: String?, signature: String?, superName: String?, interfaces: Array<out String>?) {
        className = name
        super.visit(version, access, name, signature, superName, interfaces)
    }

    override fun visitMethod(access: Int, name: String?, descriptor: String?, signature: String?, exceptions: Array<out String>?): MethodVisitor {
        val mv = super.visitMethod(access, name, descriptor, signature, exceptions)
        // The match is on the name alone, so every onCreate overload, whatever its descriptor, is
        // wrapped.
        if (name == "onCreate") {
            return MyMethodVisitor(api, mv, logger, className, name, descriptor)
        }
        return mv
    }
}
