/*
 * Makes any class whose direct superclass is android/app/Application extend
 * com/cylerex/application/HookApplication instead. visit forwards the changed header itself and
 * returns true, storing the old superclass in oldSuperName. visitMethod reads that field, so visit
 * must run for a class before its methods; it then returns a SuperCallMethodVisitor built from the
 * old and new superclass names.
 */
package com.cylerex.hook.case_

import com.cylerex.ModifyApplicationBytecodeTask.SuperCallMethodVisitor
import com.cylerex.tools.Log
import org.gradle.api.Project
import org.objectweb.asm.ClassVisitor
import org.objectweb.asm.MethodVisitor

class LangCase : ICase {


    companion object {
        const val TAG = "LangCase"

        private val classNameMap = hashMapOf(
            "android/app/Application" to "com/cylerex/application/HookApplication"
        )
    }

    private var oldSuperName: String? = null

    override fun init(project: Project) {
        project.dependencies.add("api", "com.test.cylerex.hook:app:1.0.0-alpha05")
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
        // Cleared for every class so a superclass recorded for an earlier class does not carry
        // over to this one.
        oldSuperName = null
        val sName = superName ?: return false
        var isChange = false
        classNameMap.forEach { (key, value) ->
            if (sName == key && name != value) {
                classVisitor.visit(version, access, name, signature, value, interfaces)
                isChange = true
                oldSuperName = key
                Log.i(TAG, "$key -> $value")
            }
        }
        return isChange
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
        // Classes that visit left unchanged get null; any non-null value here is always a key of
        // classNameMap, so getValue cannot fail.
        val from = oldSuperName ?: return null
        return SuperCallMethodVisitor(api, methodVisitor, from, classNameMap.getValue(from))
    }
}
