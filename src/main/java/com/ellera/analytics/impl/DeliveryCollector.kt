/*
 * Sends each delivery through the backend's Mixpanel API, then emits Unit downstream; a failed
 * send is only logged and still emits, so collection continues.
 */
package com.ellera.analytics.impl

import com.mixpanel.mixpanelapi.ClientDelivery
import kotlinx.coroutines.flow.FlowCollector

class DeliveryCollector(
    private val collector: FlowCollector<Unit>,
    private val analytics: MixpanelAAnalytics
) : FlowCollector<ClientDelivery> {
    override suspend fun emit(value: ClientDelivery) {
        try {
            analytics.api.deliver(value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        collector.emit(Unit)
    }
}
