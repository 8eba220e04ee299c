/*
 * At the start of each visited method body, logs the class name through Gradle and injects a call
 * to android.util.Log.v with tag Sky-Hook and a className.methodName(descriptor) message.
 */
package com.cylerex

import org.gradle.api.logging.Logger
import org.objectweb.asm.MethodVisitor
import org.objectweb.asm.Opcodes.INVOKESTATIC
import org.objectweb.asm.Opcodes.POP

class MyMethodVisitor(api: Int, methodVisitor: MethodVisitor, private val logger: Logger, private val className: String?, private val methodName: String?, private val descriptor: String?) :
    MethodVisitor(api, methodVisitor) {



    override fun visitCode() {
        super.visitCode()
        logger.lifecycle("${HookLog.TAG}, visitCode start class: $className")
        mv.visitLdcInsn("Sky-Hook")
        mv.visitLdcInsn("${className}.${methodName}(${descriptor})")
        mv.visitMethodInsn(INVOKESTATIC, "android/util/Log", "v", "(Ljava/lang/String;Ljava/lang/String;)I", false)
        // POP drops the int that Log.v returns.
        mv.visitInsn(POP)

    }

}
