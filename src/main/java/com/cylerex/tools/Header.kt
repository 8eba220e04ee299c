/*
 * Constants for column names and a directory name; ExportTools uses Id to label report lines and
 * ValueTemp to skip that folder.
 */
package com.cylerex.tools

class Header {
    companion object {
        const val ProName = "ProjectName"
        const val Path = "Relative Path"
        const val Type = "String Type"
        const val Id = "String Id"
        const val CountN = "Count Number"
        const val Comment = "Comment"
        const val Index = "Index Number"
        const val ValueTemp = "values-temp"
        const val Remark = "remark"
    }
}
