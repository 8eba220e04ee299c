/*
 * Carries the whitelist and byte limits that CheckRes passes to every image check.
 */
package com.cylerex

data class CheckResConfig(val whiteList: List<String>, val maxSizeLimit: Int, val ignoreCompressSize: Int)
