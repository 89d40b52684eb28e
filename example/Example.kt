/*
 * Runs the AAnalytics facade twice, first with DefaultAAnalytics and then with MixpanelAAnalytics
 * posting to a local MixpanelServer, calling init, track, setProfile and destroy in that order
 * each time.
 */
package com.ellera.analytics.example

import com.ellera.analytics.AAnalytics
import com.ellera.analytics.impl.DefaultAAnalytics
import com.ellera.analytics.impl.MixpanelAAnalytics
import com.ellera.analytics.stubs.MixpanelServer
import com.mixpanel.mixpanelapi.MixpanelAPI

fun main() {
    AAnalytics.init(DefaultAAnalytics)
    AAnalytics.track("open", "screen" to "home")
    AAnalytics.setProfile(mapOf("name" to "Ann", "email" to null))
    AAnalytics.destroy()

    MixpanelServer().use { server ->
        AAnalytics.init(MixpanelAAnalytics("token-1", "uid-1", MixpanelAPI("${server.url}/track", "${server.url}/engage")))
        AAnalytics.track("open", "screen" to "home")
        AAnalytics.setProfile(mapOf("name" to "Ann", "email" to null))
        // Waits for the two messages, one for track and one for setProfile, up to 5000 ms each, so
        // that they reach the server before destroy and before use closes it.
        repeat(2) { server.take() }
        AAnalytics.destroy()
    }
}
