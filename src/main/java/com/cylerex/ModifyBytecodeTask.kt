/*
 * Rewrites, in place, every class file under this project's own build/intermediates and
 * build/tmp/kotlin-classes directories. Each file passes through MyClassVisitor with the project
 * logger, and the task then reports how many files were processed. Unlike the application task, it
 * looks only at the current project's build directory, not at other modules.
 */
package com.cylerex

import org.gradle.api.DefaultTask
import org.gradle.api.tasks.TaskAction
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.Opcodes
import java.io.File

abstract class ModifyBytecodeTask : DefaultTask() {

    @TaskAction
    fun modify() {
        project.logger.lifecycle("${HookLog.TAG}, Starting bytecode modification...")

        val buildDir = project.layout.buildDirectory.asFile.get()

        val bytecodeDirs = listOf(
            File(buildDir, "intermediates"),
            File(buildDir, "tmp/kotlin-classes")
        )

        var classFileCount = 0

        // Missing directories, as before the first compile, are skipped; if neither exists the
        // task only logs that nothing was found.
        for (dir in bytecodeDirs) {
            if (dir.exists() && dir.isDirectory) {
                dir.walkTopDown().filter { isClassFile(it) }.forEach { classFile ->
                    classFileCount++

                    val classReader = ClassReader(classFile.readBytes())
                    // Passing the reader lets the writer reuse its constant pool; flag 0 means no
                    // frames or max sizes are recomputed.
                    val classWriter = ClassWriter(classReader, 0)

                    val classVisitor = MyClassVisitor(
                        Opcodes.ASM9,
                        classWriter,
                        project.logger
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

}
