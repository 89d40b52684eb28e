/*
 * Forwards every call to the implementation passed to init; until init is called, all calls do
 * nothing.
 */
package com.ellera.analytics

object AAnalytics : IAAnalytics {

    private var delegate: IAAnalytics? = null

    fun init(analysis: IAAnalytics) {
        this.delegate = analysis
    }

    override fun track(event: String, vararg pairs: Pair<String, Any>) {
        delegate?.track(event, *pairs)
    }

    override fun setProfile(values: Map<String, Any?>) {
        delegate?.setProfile(values)
    }

    override fun destroy() {
        delegate?.destroy()
    }
}
