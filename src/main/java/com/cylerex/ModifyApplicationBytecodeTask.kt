/*
 * Rewrites compiled classes in the modules under the root project so that classes extending
 * android.app.Application extend com.cylerex.application.HookApplication instead. The task
 * collects each module's intermediates and tmp/kotlin-classes directories. Every class file found
 * runs through a ClassReader, a fresh ApplicationClassVisitor and a ClassWriter, then is
 * overwritten in place. The visitor records the replaced superclass in visit, which ClassReader
 * calls before any visitMethod, then wraps each method so its super and constructor calls follow
 * the new parent.
 */
package com.cylerex

import com.cylerex.tools.ExportTools
import com.cylerex.tools.Log
import org.gradle.api.DefaultTask
import org.gradle.api.tasks.TaskAction
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassVisitor
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.MethodVisitor
import org.objectweb.asm.Opcodes
import java.io.File

abstract class ModifyApplicationBytecodeTask : DefaultTask() {
    @TaskAction
    fun modify() {


        val buildDir = project.layout.buildDirectory.asFile.get()
        val rootDir: File = project.rootDir
        val modules = ExportTools.getModuleDirList(rootDir)
        Log.i(HookAppLanguage.TAG, "buildDir:$buildDir, rootDir:$rootDir ,modules=${modules?.map { it.name }}")

        val bytecodeDirs = arrayListOf<File>()

        // A null module list leaves bytecodeDirs empty, so the task only logs that no class files
        // were found.
        modules?.forEach { module ->
            //check build/intermediates and build/tmp/kotlin-classes of each module
            val moduleBuildDir = File(module, "build")
            bytecodeDirs.add(File(moduleBuildDir, "intermediates"))
            bytecodeDirs.add(File(moduleBuildDir, "tmp/kotlin-classes"))
        }

        var classFileCount = 0

        for (dir in bytecodeDirs) {
            if (dir.exists() && dir.isDirectory) {
                Log.i(HookAppLanguage.TAG, "bytecodeDirs:${dir.absolutePath}")
                // Every class file is rewritten and counted, even ones the visitor leaves
                // unchanged, so the logged count is of files processed, not of superclasses
                // replaced.
                dir.walkTopDown().filter { isClassFile(it) }.forEach { classFile ->
                    classFileCount++

                    // Process the class file
                    val classReader = ClassReader(classFile.readBytes())
                    // Passing the reader lets the writer start from its constant pool; flag 0
                    // means no frames or max sizes are recomputed.
                    val classWriter = ClassWriter(classReader, 0)

                    val classVisitor = ApplicationClassVisitor(
                        Opcodes.ASM9,
                        classWriter,
                    )

                    classReader.accept(classVisitor, 0)
                    val modifiedClassBytes = classWriter.toByteArray()

                    // Write modified class file back to build directory
                    classFile.writeBytes(modifiedClassBytes)
                }

            }
        }

        if (classFileCount > 0) {
            project.logger.lifecycle("${HookLog.TAG}, Bytecode modification completed. Modified $classFileCount class files.")
        } else {
            project.logger.lifecycle("${HookLog.TAG}, No class files found to modify.")
        }
    }

    private fun isClassFile(file: File) = file.isFile && file.extension == "class"

    class ApplicationClassVisitor(api: Int, classVisitor: ClassVisitor) : ClassVisitor(api, classVisitor) {
        private var oldSuperName: String? = null

        override fun visit(version: Int, access: Int, name: String?, signature: String?, superName: String?, interfaces: Array<out String>?) {

            // HookApplication itself is skipped so it keeps android.app.Application as its parent
            // rather than being made to extend itself.
            if (superName != null && superName == "android/app/Application" && name != "com/cylerex/application/HookApplication") {
                if (HookAppLanguage.DBG) {
                    Log.d(HookAppLanguage.TAG, "Sky-superName:$superName")
                }
                oldSuperName = superName
                return super.visit(
                    version,
                    access,
                    name,
                    signature,
                    "com/cylerex/application/HookApplication",
                    interfaces
                )
            }
            super.visit(version, access, name, signature, superName, interfaces)
        }

        override fun visitMethod(access: Int, name: String?, descriptor: String?, signature: String?, exceptions: Array<out String>?): MethodVisitor? {
            val mv = super.visitMethod(access, name, descriptor, signature, exceptions)
            // Classes whose superclass was not replaced get the writer's method visitor unwrapped.
            // For a replaced one, super.onCreate() compiled as INVOKESPECIAL
            // android/app/Application.onCreate is redirected to HookApplication.onCreate, and the
            // constructor's call to Application.<init> likewise.
            val from = oldSuperName ?: return mv
            return SuperCallMethodVisitor(api, mv, from, "com/cylerex/application/HookApplication")
        }
    }

    /** Points the constructor and super calls of a class whose superclass was switched from [from] to [to] at [to]. */
    class SuperCallMethodVisitor(api: Int, methodVisitor: MethodVisitor?, private val from: String, private val to: String) :
        MethodVisitor(api, methodVisitor) {

        override fun visitMethodInsn(opcode: Int, owner: String?, name: String?, descriptor: String?, isInterface: Boolean) {
            val target = if (opcode == Opcodes.INVOKESPECIAL && owner == from) to else owner
            super.visitMethodInsn(opcode, target, name, descriptor, isInterface)
        }
    }
}
