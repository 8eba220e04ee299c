package com.cylerex.tools

import java.io.File
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

object WordHelper {

    private const val KEY_DEFAULT = "values"
    private const val STRINGS_FILE = "strings.xml"

    // %s, %d, %1$s, %.2f, %-5d ...: argument index, flags, width, precision, conversion
    private val placeholderRegex = Regex("%(\\d+\\$)?([-#+ 0,(<]*\\d*(\\.\\d+)?[a-zA-Z%])")

    /**
     * folder ("values", "values-de", ...) -> (string name -> text), for each values folder of [resDir] with a strings.xml
     */
    fun collectResError(resDir: File): Map<String, Map<String, String>> {
        val rows = LinkedHashMap<String, Map<String, String>>()
        // listFiles is null when resDir is missing or not a folder, and then the map is empty.
        // Sorting puts "values" before "values-de".
        resDir.listFiles()?.sortedBy { it.name }?.forEach { dir ->
            val stringsFile = File(dir, STRINGS_FILE)
            // startsWith also admits folders such as values-night or values-v21 when they hold a
            // strings.xml.
            if (dir.name.startsWith(KEY_DEFAULT) && stringsFile.isFile) {
                rows[dir.name] = readStrings(stringsFile)
            }
        }
        return rows
    }

    /**
     * string name -> (folder -> text)
     */
    fun transformResData(rows: Map<String, Map<String, String>>): Map<String, Map<String, String>> {
        val pairs = LinkedHashMap<String, MutableMap<String, String>>()
        rows.forEach { (folder, strings) ->
            strings.forEach { (name, text) ->
                pairs.getOrPut(name) { LinkedHashMap() }[folder] = text
            }
        }
        return pairs
    }

    /**
     * For each string with a default text, the translations whose format placeholders differ from the default's,
     * with Header.Id -> name and "values" -> default text; strings with no such translation are left out.
     */
    fun processResError(pairs: Map<String, Map<String, String>>): Map<String, MutableMap<String, Any>> {
        val errors = LinkedHashMap<String, MutableMap<String, Any>>()
        pairs.forEach { (name, texts) ->
            val defaultText = texts[KEY_DEFAULT] ?: return@forEach
            val defaultPlaceholders = placeholders(defaultText)
            val wrong = texts.filter { (folder, text) ->
                folder != KEY_DEFAULT && placeholders(text) != defaultPlaceholders
            }
            if (wrong.isNotEmpty()) {
                // Id and the default text go first, then each mismatching translation keyed by its
                // folder.
                val data = mutableMapOf<String, Any>(Header.Id to name, KEY_DEFAULT to defaultText)
                data.putAll(wrong)
                errors[name] = data
            }
        }
        return errors
    }

    /**
     * The placeholders of [text] as String.format reads them: each with its argument index, sorted,
     * so that translations may reorder indexed arguments ("%1$s %2$d" -> "%2$d %1$s").
     */
    private fun placeholders(text: String): List<String> {
        // Only unindexed placeholders advance index. "%s has %d" gives [1$s, 2$d], which equals
        // "%2$d hat %1$s" once sorted. "%d hat %s" gives [1$d, 2$s] and differs.
        var index = 0
        return placeholderRegex.findAll(text)
            .filter { it.value != "%%" }
            .map { (it.groups[1]?.value ?: "${++index}$") + it.groupValues[2] }
            .sorted()
            .toList()
    }

    private fun readStrings(file: File): Map<String, String> {
        val strings = LinkedHashMap<String, String>()
        // Malformed XML makes parse throw, and the whole collection fails.
        val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
        val nodes = document.getElementsByTagName("string")
        for (i in 0 until nodes.length) {
            val element = nodes.item(i) as Element
            // textContent joins nested text, so markup inside a string is dropped. A name repeated
            // in one file keeps its last text.
            strings[element.getAttribute("name")] = element.textContent
        }
        return strings
    }
}
