/*
 * Checks that DefaultAAnalytics, installed through AAnalytics.init, prints one line per call.
 * System.out is swapped for an in-memory stream during the calls and then restored, and the
 * captured lines are compared.
 */
package com.ellera.analytics

import com.ellera.analytics.impl.DefaultAAnalytics
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class AAnalyticsTest {

    @Test
    fun defaultAnalyticsPrintsEachCall() {
        val out = ByteArrayOutputStream()
        val console = System.out
        // Autoflush is on, so every println reaches the buffer before it is read.
        System.setOut(PrintStream(out, true))
        AAnalytics.init(DefaultAAnalytics)
        AAnalytics.track("open", "screen" to "home", "count" to 2)
        AAnalytics.setProfile(mapOf("name" to "Ann", "email" to null))
        AAnalytics.destroy()
        // The console is restored before the assertion, so a failing assert does not leave
        // System.out redirected.
        System.setOut(console)
        // The text ends with a newline, so lines() yields a trailing empty piece, which dropLast
        // removes. The remaining empty string is one more empty line printed after setProfile. A
        // null value is expected to print as "email=".
        assertEquals(
            listOf(
                "DefaultAAnalytics.track, open, (screen, home), (count, 2)",
                "DefaultAAnalytics.setProfile, {name=Ann, email=}",
                ""
            ),
            out.toString().lines().dropLast(1)
        )
    }
}
