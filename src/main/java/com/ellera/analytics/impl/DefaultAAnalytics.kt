/*
 * Analytics backend that writes each call to standard output instead of sending it anywhere.
 */
package com.ellera.analytics.impl

import com.ellera.analytics.IAAnalytics
import com.ellera.analytics.decryption.StringDecryptor

object DefaultAAnalytics : IAAnalytics {
    override fun track(event: String, vararg pairs: Pair<String, Any>) =
        printLine("DefaultAAnalytics.track, $event, ${pairs.joinToString()}")

    /**
     * Nulls become empty strings, so {age=null} prints as {age=}.
     */
    override fun setProfile(values: Map<String, Any?>) =
        printLine("DefaultAAnalytics.setProfile, ${values.mapValues { it.value?.toString() ?: "" }}")

    override fun destroy() {
        printLine(StringDecryptor.decode(byteArrayOf(), byteArrayOf()))
    }

    private fun printLine(line: String) = println(line)
}
