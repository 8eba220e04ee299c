/*
 * Fails the build when resolved dependency versions differ from a JSON file under the root
 * project. checkDependencies resolves each resolvable configuration, and collectDependencies walks
 * every dependency tree, merging entries through checkAndAdd so each group and name keeps the
 * highest version. The result is compared with the file, and any added or changed entries are
 * logged and thrown as one exception.
 */
package com.cylerex.tools

import java.io.File
import kotlin.math.max
import org.gradle.api.Project
import org.gradle.api.artifacts.ResolvedDependency

object DependenciesTools {

    const val TAG = "DependenciesTools"

    /**
     * Builds a map from each dependency's packageName() to its merged version, then splits it into
     * keys missing from the file and keys whose version differs; keys found only in the file are
     * ignored.
     */
    @Suppress("UNCHECKED_CAST")
    fun checkDependencies(project: Project) {
        val depMap = hashMapOf<String, String>()
        val dependencyInfoSet = mutableSetOf<DependencyInfo>()
        val configurations = project.configurations
        // Only resolvable configurations are read, since Gradle rejects resolving the others.
        configurations.filter {
            it.isCanBeResolved
        }.forEach {
            try {
                val resolvedConfiguration = it.resolvedConfiguration
                resolvedConfiguration.firstLevelModuleDependencies.forEach { dep ->
                    collectDependencies(dep, dependencyInfoSet)
                }
            } catch (ex: Exception) {
                // configurations that fail to resolve are skipped
            }
        }

        for (info in dependencyInfoSet) {
            Log.d(TAG, "sdk name:$info")

            depMap[info.packageName()] = info.version
        }

        var localMap: MutableMap<String, String>? = null
        val json = groovy.json.JsonSlurper()
        val file =
            File("${project.rootDir}${File.separator}build-script${File.separator}depend_version.json")
        // On a first run the file is created holding an empty JSON object and localMap stays null,
        // so every dependency counts as added and the check fails.
        if (!file.exists()) {
            file.parentFile.mkdirs()
            file.createNewFile()
            file.writeText("{\n}")
        } else {
            val result = json.parse(file)
            // JSON whose top level is not an object leaves localMap null, with the same effect as
            // a missing file.
            if (result is MutableMap<*, *>) {
                localMap = result as MutableMap<String, String>
            }
        }

        val addMap = hashMapOf<String, String>()
        val changeMap = HashMap<String, String>()
        depMap.forEach {
            val localVersion = localMap?.get(it.key)
            // Versions are compared as strings, so 1.0 against 1.0.0 counts as changed even though
            // getMaxVersion ranks them equal.
            if (localVersion == null) {
                addMap[it.key] = it.value
            } else {
                if (localVersion != it.value) {
                    changeMap[it.key] = it.value
                }
            }
        }

        val isAbort = addMap.isNotEmpty() || changeMap.isNotEmpty()
        val sb = StringBuilder()

        if (isAbort) {
            Log.d(TAG, "==== print all depend. ====")
            // Prints lines to paste into the file: the current version of each key the file
            // already has, then the added keys.
            localMap?.forEach {
                val currentVersion = depMap[it.key]
                if (currentVersion != null) {
                    Log.d(TAG, "\"${it.key}\": \"$currentVersion\",")
                }
            }
            addMap.forEach {
                Log.d(TAG, "\"${it.key}\": \"${it.value}\",")
            }
        }

        if (addMap.isNotEmpty()) {
            val tip = "add new depend:"
            sb.append(tip).append("\n")
            Log.e(TAG, tip)
            addMap.forEach {
                val item = "\"${it.key}\": \"${it.value}\","
                Log.e(TAG, item)
                sb.append(item).append("\n")
            }
        }

        if (changeMap.isNotEmpty()) {
            val tip = "change depend version:"
            Log.e(TAG, tip)
            sb.append(tip).append("\n")

            changeMap.forEach {
                val item = "${it.key} ${localMap?.get(it.key)} -> ${it.value}"
                Log.e(TAG, item)
                sb.append(item).append("\n")
            }
        }

        if (isAbort) {
            throw Exception("find depend version error:\n $sb")
        }
    }

    private fun collectDependencies(
        resolvedDependency: ResolvedDependency,
        dependencyInfoSet: MutableSet<DependencyInfo>,
    ) {
        val item = DependencyInfo(
            resolvedDependency.moduleGroup,
            resolvedDependency.moduleName,
            resolvedDependency.moduleVersion
        )

        // 检查是否已存在该依赖
        checkAndAdd(dependencyInfoSet, item)

        // 递归处理子依赖
        for (childDependency in resolvedDependency.children) {
            collectDependencies(childDependency, dependencyInfoSet)
        }
    }

    /**
     * Matches on group and name only, scanning the set linearly; a repeat updates the stored
     * item's version in place instead of adding a second entry.
     */
    private fun checkAndAdd(dependencyInfoSet: MutableSet<DependencyInfo>, item: DependencyInfo) {
        val existing =
            dependencyInfoSet.firstOrNull { it.group == item.group && it.name == item.name }
        if (existing != null) {
            existing.version = getMaxVersion(existing.version, item.version)
        } else {
            dependencyInfoSet.add(item)
        }
    }

    /**
     * Compares dot-separated parts as integers, treating missing parts as 0. For example, 1.10.0
     * vs 1.9: 1=1, then 10>9, so 1.10.0 wins. Parts that are not plain integers, such as 0-alpha,
     * count as 0, and a full tie returns version1, keeping the existing value.
     */
    private fun getMaxVersion(version1: String, version2: String): String {
        val ver1Array = version1.split(".")
        val ver2Array = version2.split(".")
        for (i in 0 until max(ver1Array.size, ver2Array.size)) {
            val ver1Item = ver1Array.getOrNull(i)?.toIntOrNull() ?: 0
            val ver2Item = ver2Array.getOrNull(i)?.toIntOrNull() ?: 0
            if (ver1Item < ver2Item) {
                return version2
            } else if (ver1Item > ver2Item) {
                return version1
            }
        }
        return version1
    }
}
