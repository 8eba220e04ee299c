/*
 * Adds a log call to the start of a method body: after the code start it pushes the tag "LogCase"
 * and a "className.methodName(descriptor)" string, then calls the static android.util.Log.v.
 */
package com.cylerex.hook.case_

import com.cylerex.hook.Hook
import com.cylerex.tools.Log
import org.objectweb.asm.MethodVisitor
import org.objectweb.asm.Opcodes.INVOKESTATIC
import org.objectweb.asm.Opcodes.POP

@Suppress("unused")
class MyMethodVisitor(
    api: Int,
    methodVisitor: MethodVisitor,
    private val className: String?,
    private val methodName: String?,
    private val descriptor: String?
) : MethodVisitor(api, methodVisitor) {
    override fun visitCode() {
        super.visitCode()
        Log.d(Hook.TAG, "visitCode start class: $className")
        mv.visitLdcInsn("LogCase")
        mv.visitLdcInsn("$className.$methodName($descriptor)")
        mv.visitMethodInsn(
            INVOKESTATIC,
            "android/util/Log",
            "v",
            "(Ljava/lang/String;Ljava/lang/String;)I",
            false
        )
        // Log.v returns an int; popping it leaves the operand stack as the original method code
        // expects.
        mv.visitInsn(POP)
    }
}
