/*
 * Tests MixpanelAAnalytics end to end against a local MixpanelServer. Each test calls through the
 * AAnalytics facade and reads what the server received with take(). @Before installs the
 * analytics, and @After destroys it before stopping the server. The cases cover payload fields,
 * the enable flag, a missing uid, an empty map, destroy and a failed delivery.
 */
package com.ellera.analytics.impl

import com.ellera.analytics.AAnalytics
import com.ellera.analytics.stubs.MixpanelServer
import com.mixpanel.mixpanelapi.MixpanelAPI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

class MixpanelAAnalyticsTest {

    /**
     * JUnit builds a new instance per test method, so each test gets its own server, API and
     * analytics.
     */
    private val server = MixpanelServer()
    private val api = MixpanelAPI("${server.url}/track", "${server.url}/engage")
    private val analytics = MixpanelAAnalytics("token-1", "uid-1", api)

    @Before
    fun initAnalytics() = AAnalytics.init(analytics)

    @After
    fun stopServer() {
        AAnalytics.destroy()
        server.close()
    }

    @Test
    fun trackReachesTrackEndpoint() {
        AAnalytics.track("open", "screen" to "home", "count" to 2)
        // take waits up to 5000 ms, and !! fails the test if nothing arrived.
        val (path, message) = server.take()!!
        assertEquals("/track", path)
        assertEquals("open", message.getString("event"))
        val properties = message.getJSONObject("properties")
        // The token and uid from the constructor sit beside the tracked pairs, and count keeps its
        // integer value 2.
        assertEquals(listOf("token-1", "uid-1", "home", 2), listOf("token", "distinct_id", "screen", "count").map(properties::get))
    }

    @Test
    fun setProfileReachesEngageEndpoint() {
        AAnalytics.setProfile(mapOf("name" to "Ann", "email" to null))
        val (path, message) = server.take()!!
        assertEquals("/engage", path)
        // Engage messages carry $token and $distinct_id at the top level; the backslash stops
        // Kotlin from reading $ as a template.
        assertEquals(listOf("token-1", "uid-1"), listOf("\$token", "\$distinct_id").map(message::get))
        // The null email is expected to arrive as an empty string.
        assertEquals(mapOf("name" to "Ann", "email" to ""), message.getJSONObject("\$set").toMap())
    }

    @Test
    fun sendsNothingWhenDisabledWithoutUidOrForEmptyValues() {
        analytics.enable = false
        AAnalytics.track("hidden")
        AAnalytics.setProfile(mapOf("name" to "Ann"))
        analytics.enable = true
        AAnalytics.setProfile(emptyMap())
        MixpanelAAnalytics("token-1", api = api).setProfile(mapOf("name" to "Ann"))
        AAnalytics.track("shown")
        // Only "shown" may arrive. take(500) returning null proves that the disabled, empty-map
        // and uid-less calls sent nothing within 500 ms.
        assertEquals("shown", server.take()!!.second.getString("event"))
        assertNull(server.take(500))
    }

    @Test
    fun destroyStopsDeliveries() {
        AAnalytics.destroy()
        AAnalytics.track("late")
        // The new instance shares api with the destroyed one and still delivers, so only the late
        // facade call is expected to be dropped.
        MixpanelAAnalytics("token-1", "uid-2", api).track("shown")
        assertEquals("shown", server.take()!!.second.getString("event"))
        assertNull(server.take(500))
    }

    @Test
    fun failedDeliveryKeepsLaterOnes() {
        // The server is closed at once, so its url points at a port nothing listens on, and posts
        // to /track fail.
        val down = MixpanelServer().apply { close() }
        AAnalytics.init(MixpanelAAnalytics("token-1", "uid-1", MixpanelAPI("${down.url}/track", "${server.url}/engage")))
        AAnalytics.track("lost")
        // The sleep gives the failing track time to be attempted before the profile update is
        // sent.
        Thread.sleep(500)
        AAnalytics.setProfile(mapOf("name" to "Ann"))
        assertEquals("/engage", server.take()!!.first)
    }
}
