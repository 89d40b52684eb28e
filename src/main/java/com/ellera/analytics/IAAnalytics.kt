/*
 * Contract for event tracking, profile updates and teardown, shared by facade and backends.
 */
package com.ellera.analytics

interface IAAnalytics {
    fun track(event: String, vararg pairs: Pair<String, Any>)
    fun setProfile(values: Map<String, Any?>)
    fun destroy()
}
