/*
 * Searches a directory tree for module folders that contain src/main/res/values/strings.xml, then
 * checks each module's res folder. exportError passes each module through the WordHelper collect,
 * transform and process steps. It keeps the keys from the collect step as column headers. It then
 * matches every processed entry against the language headers and writes one report line for each
 * non-empty value. If there are any lines, it logs them and throws; otherwise it logs
 * check_success.
 */
package com.cylerex.tools

import java.io.File

class ExportTools {

    companion object {

        private const val Tag: String = "ExportTools"
        /**
         * This relative path marks a directory as a module, and it is built with the platform
         * separator.
         */
        private val keyStrings = "src${File.separator}main${File.separator}res${File.separator}values${File.separator}strings.xml"

        @JvmStatic
        fun exportError(currentFile: File) {
            val moduleDirList = getModuleDirList(currentFile)
            Log.i(Tag, "modules=${moduleDirList?.map { it.name }}")
            // Results are keyed by module directory, and HashMap order is unspecified, so the
            // order of report lines can differ between runs.
            val moduleResDataList: HashMap<File, Map<String, MutableMap<String, Any>>> = HashMap()
            val headList = ArrayList<String>()
            moduleDirList?.forEach {
                val resRowData = WordHelper.collectResError(File(it, "src${File.separator}main${File.separator}res"))
                if (resRowData.isEmpty()) {
                    return@forEach
                }
                // Headers are merged across modules in first-seen order with no duplicates, so a
                // language found in any module is checked for every module.
                resRowData.keys.toList().forEach {
                    if (!headList.contains(it)) {
                        headList.add(it)
                    }
                }
                val nameValuePair = WordHelper.transformResData(resRowData)
                if (nameValuePair.isEmpty()) {
                    return@forEach
                }
                val resData = WordHelper.processResError(nameValuePair)
                moduleResDataList[it] = resData
            }
            val resultList = ArrayList<String>()
            moduleResDataList.forEach { (file, resData) ->
                resData.forEach { (key, data) ->
                    val enRes = data["values"].toString()
                    headList.forEach {
                        if (!it.startsWith("values")) {
                            return@forEach
                        }
                        // The base values column and values-temp are never reported as languages.
                        if (isSkipLang(it)) {//跳过无效翻译
                            return@forEach
                        }
                        // A null value and an empty value both count as missing, so neither
                        // produces a report line.
                        val value = if (data[it] == null) "" else data[it].toString()
                        if (value == "") {//跳过无效翻译
                            return@forEach
                        }
                        val result = "path=${getModulePath(file)} id=${data[Header.Id]} en=${enRes} lang=${it} value=${data[it]}"
                        resultList.add(result)
                    }
                }
            }
            if (resultList.size == 0) {
                Log.i(Tag, "check_success")
                return
            }
            Log.d(Tag, "size=${resultList.size}")
            resultList.forEach {
                Log.e(Tag, it)
            }
            // Every line is logged before the throw, so the caller sees the full list along with
            // the failure.
            throw Exception("check lang error:size=${resultList.size}")

        }

        fun getModuleDirList(currentFile: File): Array<File>? {
            // The result is never null, and an empty array means no module was found.
            return isContainSrc(currentFile).toTypedArray()
        }

        private fun isContainSrc(fileDir: File?): List<File> {

            val moduleDirList = ArrayList<File>()
            if (fileDir == null) {
                return moduleDirList
            }
            val files = fileDir.listFiles { pathname: File ->
                if (pathname.name.startsWith(".")) {
                    return@listFiles false
                }
                if (!pathname.isDirectory) {
                    return@listFiles false
                }
                pathname.isDirectory
            }
            // A directory that holds strings.xml becomes a module and is not searched further; any
            // other directory is searched recursively. A null listing adds nothing.
            files?.forEach { file ->
                val stringsFile = File(file.absolutePath, keyStrings)
                if (stringsFile.exists()) {
                    moduleDirList.add(file)
                } else {
                    moduleDirList.addAll(isContainSrc(file))
                }
            }

            return moduleDirList
        }

        private fun isSkipLang(lang: String): Boolean {
            return lang == "values" || lang == Header.ValueTemp
        }

        private fun getModulePath(file: File): String {
            // Removes every dot, for example ./app/lib becomes /app/lib and my.lib becomes mylib.
            return file.path.replace(".", "")
        }
    }
}
