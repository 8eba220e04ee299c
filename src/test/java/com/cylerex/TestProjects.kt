package com.cylerex

import com.cylerex.example.failureMessage
import com.cylerex.example.run
import java.io.File
import java.nio.file.Files
import org.gradle.api.Project
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassVisitor
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.MethodVisitor
import org.objectweb.asm.Opcodes

/** A new project folder holding [buildGradle] as its build.gradle. */
fun newProject(buildGradle: String): File {
    // Each call makes a fresh temp folder, so projects never share build files.
    val dir = Files.createTempDirectory("cylerex-project").toFile()
    File(dir, "build.gradle").writeText(buildGradle.trimIndent())
    return dir
}

/**
 * Parent folders are made. trimIndent strips the test source's indentation from the text.
 */
fun File.write(path: String, text: String): File =
    File(this, path).also { it.parentFile.mkdirs(); it.writeText(text.trimIndent()) }

/** A module as the plugins find one: a folder holding src/main/res/values/strings.xml. */
fun File.module(name: String): File {
    // An empty resources file is enough for a folder to count as a module.
    write("$name/src/main/res/values/strings.xml", "<resources/>")
    return File(this, name)
}

/** The failure message of a run that must fail. */
fun runFailing(dir: File, vararg taskNames: String): String {
    try {
        run(dir, taskNames.toList())
    } catch (failure: Throwable) {
        return failureMessage(failure)
    }
    // This throw sits outside the try, so catch Throwable cannot turn it into a returned message.
    throw AssertionError("the run of ${taskNames.toList()} passed")
}

/** A class file [name] extending [superName], with void methods that call the super method of their name. */
fun writeClass(file: File, name: String, superName: String, vararg methods: String) {
    // Straight-line bodies need no stack map frames, so COMPUTE_MAXS suffices and replaces
    // visitMaxs(0, 0).
    val writer = ClassWriter(ClassWriter.COMPUTE_MAXS)
    writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, name, null, superName, null)
    methods.forEach {
        val mv = writer.visitMethod(Opcodes.ACC_PUBLIC, it, "()V", null, null)
        mv.visitCode()
        // Loads this for INVOKESPECIAL. For "<init>" this makes the constructor call the super
        // constructor.
        mv.visitVarInsn(Opcodes.ALOAD, 0)
        mv.visitMethodInsn(Opcodes.INVOKESPECIAL, superName, it, "()V", false)
        mv.visitInsn(Opcodes.RETURN)
        mv.visitMaxs(0, 0)
        mv.visitEnd()
    }
    writer.visitEnd()
    file.parentFile.mkdirs()
    file.writeBytes(writer.toByteArray())
}

/** method name -> the methods it calls, in order, as owner.name */
fun calls(file: File): Map<String, List<String>> {
    val calls = LinkedHashMap<String, MutableList<String>>()
    ClassReader(file.readBytes()).accept(object : ClassVisitor(Opcodes.ASM9) {
        override fun visitMethod(
            access: Int, name: String, descriptor: String?, signature: String?, exceptions: Array<out String>?
        ): MethodVisitor {
            // Every method gets an entry, even one with no calls.
            val list = calls.getOrPut(name) { ArrayList() }
            return object : MethodVisitor(Opcodes.ASM9) {
                override fun visitMethodInsn(opcode: Int, owner: String, name: String, descriptor: String, isInterface: Boolean) {
                    list.add("$owner.$name")
                }
            }
        }
    }, 0)
    return calls
}

/**
 * Runs [pluginId]'s [taskName] in a debug build of a java-library project, and checks that an Application
 * subclass in module app now extends HookApplication and calls its constructor and onCreate, that api holds
 * [dependency] and that compileJava is finalized by the task.
 */
fun assertHooksApplication(pluginId: String, taskName: String, dependency: String): Project {
    val dir = newProject("""
        apply plugin: 'java-library'
        apply plugin: '$pluginId'
    """)
    val classFile = File(dir.module("app"), "build/intermediates/javac/debug/classes/demo/App.class")
    writeClass(classFile, "demo/App", "android/app/Application", "<init>", "onCreate")

    val project = run(dir, listOf("assembleDebug", taskName))

    assertEquals("com/cylerex/application/HookApplication", ClassReader(classFile.readBytes()).superName)
    val hooked = listOf("com/cylerex/application/HookApplication.<init>", "com/cylerex/application/HookApplication.onCreate")
    // All methods together, in order, must call only HookApplication, with no call left to
    // android/app/Application.
    assertEquals(hooked, calls(classFile).values.flatten())
    assertTrue(project.configurations.getByName("api").dependencies
        .any { "${it.group}:${it.name}:${it.version}" == dependency })
    val compileJava = project.tasks.getByName("compileJava")
    // compileJava must be finalized by exactly this task and nothing else.
    assertEquals(setOf(project.tasks.getByName(taskName)), compileJava.finalizedBy.getDependencies(compileJava))
    return project
}
