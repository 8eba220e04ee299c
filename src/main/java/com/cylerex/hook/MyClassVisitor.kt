/*
 * An ASM visitor placed between the ClassReader and the ClassWriter that lets one ICase take over
 * the class header and wrap each method's visitor. With a null case it passes everything through
 * unchanged. Each case hit adds one to the shared classFileCount.
 */
package com.cylerex.hook

import com.cylerex.hook.Hook.Companion.classFileCount
import com.cylerex.hook.case_.ICase
import org.objectweb.asm.ClassVisitor
import org.objectweb.asm.MethodVisitor

class MyClassVisitor(api: Int, classVisitor: ClassVisitor, private val case: ICase?) :
    ClassVisitor(api, classVisitor) {

    override fun visit(
        version: Int, access: Int, name: String?,
        signature: String?, superName: String?, interfaces: Array<String>?
    ) {
        if (case == null) {
            super.visit(version, access, name, signature, superName, interfaces)
            return
        } else {
            // A true result means the case handled the header itself, and super.visit is skipped
            // for this class.
            if (case.visit(this, version, access, name, signature, superName, interfaces)) {
                classFileCount++
            } else {
                super.visit(version, access, name, signature, superName, interfaces)
            }
        }
    }

    override fun visitMethod(
        access: Int, name: String?, descriptor: String?,
        signature: String?, exceptions: Array<String>?
    ): MethodVisitor {
        //在methodVisitor处理方法
        val mv = super.visitMethod(access, name, descriptor, signature, exceptions)
        val result = case?.visitMethod(this, api, mv, access, name, descriptor, signature, exceptions)
        if (result != null) {
            classFileCount++
        }
        // A null result falls back to the writer's visitor, so the method is copied unchanged.
        return result?: mv
    }

}
