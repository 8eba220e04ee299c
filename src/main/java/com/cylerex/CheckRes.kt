package com.cylerex

import com.cylerex.tools.Config
import com.cylerex.tools.Log
import groovy.json.JsonSlurper
import java.io.File
import javax.imageio.ImageIO
import org.gradle.api.Plugin
import org.gradle.api.Project

class CheckRes : Plugin<Project> {

    override fun apply(project: Project) {
        project.afterEvaluate {
            val startParameter = project.gradle.startParameter
            val taskNames = startParameter.taskNames
            log(taskNames.toString())
            val pass = Config.isMatch(taskNames)
            if (pass) {
                checkImageSize(project)
            }
        }
    }

    private fun checkImageSize(project: Project) {
        log("==== check image size start. ====")
        val startTime = System.currentTimeMillis()

        // listFiles returns null if the root cannot be listed, so the loop is skipped rather than
        // crashing.
        val rootFiles = project.rootDir.listFiles()

        val moduleList = ArrayList<File>()
        rootFiles?.forEach {
            val name = it.name
            // Hidden entries such as .gradle or .idea are never treated as modules.
            if (name.startsWith(".")) {
                return@forEach
            }
            if (it.isDirectory) {
                // A directory is added once, for res, or for assets only when res is absent; both
                // folders are still scanned later.
                var file = File(it.absolutePath, "src${File.separator}main${File.separator}res${File.separator}")
                if (file.exists()) {
                    moduleList.add(it)
                } else {
                    file = File(it.absolutePath, "src${File.separator}main${File.separator}assets")
                    if (file.exists()) {
                        moduleList.add(it)
                    }
                }
            }
        }

        val config = readConfig(project)
        // Defaults are 50 KB and 5 KB with an empty whitelist; when the JSON file exists it must
        // supply "max" and "ignore" as integers and "image" as a list, or these casts fail.
        val maxSizeLimit = if (config == null) 50 * 1024 else config["max"] as Int
        val ignoreCompressSize = if (config == null) 5 * 1024 else config["ignore"] as Int
        val whiteListPre = if (config == null) ArrayList() else config["image"] as List<String>
        val whiteList = ArrayList<String>()
        whiteListPre.forEach {
            // Only one separator kind is replaced per entry, so an entry should not mix / and \.
            val format = if (it.contains("/")) {
                it.replace("/", KEY_SPLIT)
            } else if (it.contains("\\")) {
                it.replace("\\", KEY_SPLIT)
            } else {
                it
            }
            whiteList.add(format)
        }

        val checkResConfig = CheckResConfig(whiteList, maxSizeLimit, ignoreCompressSize)
        log("white list size:${whiteList.size}")

        val pathList = ArrayList<String>()
        val noCompressList = ArrayList<String>()
        moduleList.forEach {
            val resFile = File(it.absolutePath, "src${File.separator}main${File.separator}res${File.separator}")
            if (resFile.exists()) {
                val resFiles = resFile.listFiles()
                // Matches folders such as drawable-xxhdpi or mipmap-hdpi; other res folders like
                // layout are skipped.
                resFiles?.forEach { imageDir ->
                    if (imageDir.name.startsWith("drawable") || imageDir.name.startsWith("mipmap")) {
                        checkResImages(imageDir, pathList, checkResConfig, noCompressList, project)
                    }
                }
            }
            val assetsFile = File(it.absolutePath, "src${File.separator}main${File.separator}assets")
            if (assetsFile.exists()) {
                checkAssetsImage(assetsFile, pathList, checkResConfig, noCompressList, project)
            }
        }

        // Both lists are filled before deciding, so every offending image is reported in one run.
        val isAbort = pathList.isNotEmpty() || noCompressList.isNotEmpty()
        if (pathList.isNotEmpty()) {
            log("find ${pathList.size} images over size.")
            pathList.forEach {
                log(it)
            }
        }

        if (noCompressList.isNotEmpty()) {
            log("find ${noCompressList.size} images no compress.")
            noCompressList.forEach {
                log(it)
            }
        }

        if (isAbort) {
            // Throwing here aborts the Gradle build during configuration.
            throw Exception("find image size error!")
        }

        val costTime = System.currentTimeMillis() - startTime
        log("==== check image size end. cost ${costTime}ms ====")
    }

    private fun checkResImages(
        file: File,
        pathList: MutableList<String>,
        checkResConfig: CheckResConfig,
        noCompressList: MutableList<String>,
        project: Project
    ) {
        // Only direct children are checked; res image folders are not searched recursively.
        val files = file.listFiles()
        files?.forEach {
            checkImageOverSize(it, pathList, checkResConfig, noCompressList, project)
        }
    }

    private fun checkAssetsImage(
        file: File,
        pathList: MutableList<String>,
        checkResConfig: CheckResConfig,
        noCompressList: MutableList<String>,
        project: Project
    ) {
        // Assets are walked recursively, so images in any subfolder are checked.
        if (file.isDirectory) {
            val files = file.listFiles()
            files?.forEach {
                checkAssetsImage(it, pathList, checkResConfig, noCompressList, project)
            }
        } else {
            checkImageOverSize(file, pathList, checkResConfig, noCompressList, project)
        }
    }

    private fun checkImageOverSize(
        imgFile: File,
        pathList: MutableList<String>,
        checkResConfig: CheckResConfig,
        noCompressList: MutableList<String>,
        project: Project
    ) {
        // The extension test is case-sensitive, so a file ending in .PNG is ignored.
        if (!imgFile.name.endsWith(".png")
            && !imgFile.name.endsWith(".jpg")
            && !imgFile.name.endsWith(".webp")
        ) {
            return
        }

        val maxSize = checkResConfig.maxSizeLimit
        val ignoreCompressSize = checkResConfig.ignoreCompressSize

        // Path relative to the root with a leading separator, e.g.
        // /app/src/main/res/drawable/a.png.
        val logPath = imgFile.path.replace(project.rootDir.path, "")
        // The path above becomes #app#src#main#res#drawable#a.png, so whitelist entries must
        // include the leading separator to match.
        val whitePath = logPath.replace(File.separator, KEY_SPLIT)

        // Strictly greater: a file of exactly maxSize bytes passes.
        if (imgFile.length() > maxSize) {
            if (!checkResConfig.whiteList.contains(whitePath)) {
                pathList.add(logPath)
            }
        }
        // Nine-patch images skip the depth check but are still subject to the size limit above.
        if (!imgFile.name.endsWith(".9.png")) {
            if (imgFile.length() > ignoreCompressSize && !checkResConfig.whiteList.contains(whitePath)) {
                // More than 8 bits per pixel means the image was not palette-compressed
                val depth = checkImageDepth(imgFile)
                // A 32-bit RGBA PNG reports pixelSize 32 and is flagged; an 8-bit palette image
                // passes.
                if (depth > 8) {
                    noCompressList.add(logPath)
                }
            }
        }
    }

    private fun checkImageDepth(imgFile: File?): Int {
        // Starts at 8 so an image ImageIO cannot decode, or that has no colour model, counts as
        // compressed and is not flagged.
        var result = 8
        try {
            val read = ImageIO.read(imgFile)
            if (read != null && read.colorModel != null) {
                result = read.colorModel.pixelSize
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return result
    }

    private fun readConfig(project: Project): Map<String, Any>? {
        val path = project.rootDir.toString() + File.separator +
                "build-script" + File.separator +
                "check_res_white_list.json"
        val file = File(path)
        if (!file.exists()) {
            return null
        }
        val jsonSlurper = JsonSlurper()
        // A top-level JSON value that is not an object makes this cast fail.
        return jsonSlurper.parse(file) as Map<String, Any>
    }

    private fun log(msg: String) {
        Log.d(TAG, msg)
    }

    companion object {
        private const val TAG = "check_res"
        /**
         * Separator-neutral marker used to compare file paths with whitelist entries.
         */
        const val KEY_SPLIT = "#"
    }

}
