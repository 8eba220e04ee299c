/*
 * A Gradle task that rewrites compiled class files in place. It collects build/intermediates and
 * build/tmp/kotlin-classes under each module directory returned by ExportTools. Then, for each
 * case in turn, it walks every existing directory and passes each class file through ASM with a
 * MyClassVisitor bound to that case. With two cases, every file is read and rewritten twice, and
 * the second pass sees the first pass's output.
 */
package com.cylerex.hook

import com.cylerex.hook.Hook.Companion.TAG
import com.cylerex.hook.Hook.Companion.classFileCount
import com.cylerex.hook.case_.ICase
import com.cylerex.tools.ExportTools
import com.cylerex.tools.Log
import java.io.File
import org.gradle.api.DefaultTask
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.TaskAction
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.Opcodes

abstract class ModifyBytecodeTask : DefaultTask() {
    @get:Internal
    var caseList: List<ICase>? = null

    @TaskAction
    fun modify() {
        project.logger.lifecycle("$TAG, Starting bytecode modification...")
        val buildDir = project.layout.buildDirectory.asFile.get()
        val rootDir = project.rootDir
        // A null result leaves the directory list empty, so nothing is rewritten.
        val modules = ExportTools.getModuleDirList(rootDir)
        Log.i(TAG, "buildDir:$buildDir, rootDir:${project.rootDir} ,modules=${modules?.map { it.name }}")
        // 收集各模块中需要遍历的 class 目录
        val collectDirList = ArrayList<File>()
        modules?.forEach { dir ->
            val libBuildDir = File(dir, "build")
            collectDirList.add(File(libBuildDir, "intermediates"))
            collectDirList.add(File(libBuildDir, "tmp/kotlin-classes"))
        }
        // 修改字节码并保存
        classFileCount = 0
        caseList?.forEach { case ->
            collectDirList.forEach { dir ->
                if (dir.exists() && dir.isDirectory) {
                    dir.walkTopDown()
                        .filter { it.isFile && it.extension == "class" }
                        .forEach {
                            // This adds one per file per case, and the visitor adds more on case
                            // hits. For example, two cases, ten files and no hits give 20.
                            classFileCount++
                            val bytecode = it.readBytes()
                            val reader = ClassReader(bytecode)
                            // With flags 0, ASM computes neither max stack nor frames, so case
                            // edits must keep the existing values valid. Passing the reader lets
                            // the writer reuse its constant pool.
                            val writer = ClassWriter(reader, 0)
                            val classVisitor =
                                MyClassVisitor(
                                    Opcodes.ASM9,
                                    writer, case
                                )
                            reader.accept(classVisitor, 0)
                            // The rewritten bytes overwrite the source file directly, and no copy
                            // is kept.
                            it.writeBytes(writer.toByteArray())
                        }
                }
            }
        }
        when {
            // The "Modified" count includes every file read, not only files a case changed.
            classFileCount > 0 ->
                project.logger.lifecycle("$TAG, Bytecode modification completed. Modified $classFileCount class files.")

            else ->
                project.logger.lifecycle("$TAG, No class files found to modify.")
        }
        project.logger.lifecycle("$TAG, Hook successfully.")
    }
}
