package com.ellera.analytics.impl

import com.mixpanel.mixpanelapi.ClientDelivery
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each queued delivery to Unit after handing it to the analytics' Mixpanel API.
 */
class DeliveryFlow(
    private val flow: Flow<ClientDelivery>,
    private val analytics: MixpanelAAnalytics,
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        flow.collect(DeliveryCollector(collector, analytics))
    }
}
