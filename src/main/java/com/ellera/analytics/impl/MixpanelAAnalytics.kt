/*
 * Mixpanel backend that queues tracking and profile messages on an unbuffered channel. One
 * coroutine, started at construction, drains the channel and sends the messages on the IO
 * dispatcher through DeliveryFlow. Each call builds a ClientDelivery and launches a coroutine to
 * queue it, so callers never block, while that coroutine suspends until the drain takes the
 * delivery. Cancelling the scope in destroy stops both the drain and any pending queueing.
 */
package com.ellera.analytics.impl

import com.ellera.analytics.IAAnalytics
import com.mixpanel.mixpanelapi.ClientDelivery
import com.mixpanel.mixpanelapi.MessageBuilder
import com.mixpanel.mixpanelapi.MixpanelAPI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import org.json.JSONObject

class MixpanelAAnalytics(
    token: String,
    private val uid: String? = null,
    internal val api: MixpanelAPI = MixpanelAPI()
) : IAAnalytics {

    private val messageBuilder = MessageBuilder(token)

    private val scope = MainScope()

    /**
     * Rendezvous channel: each send waits until the drain coroutine receives it.
     */
    private val deliveryChannel = Channel<ClientDelivery>()

    /**
     * When false, track and setProfile drop calls without queuing anything.
     */
    var enable = true

    init {
        // Deliveries queued on the channel are sent to Mixpanel on the IO dispatcher
        scope.launch {
            try {
                DeliveryFlow(deliveryChannel.consumeAsFlow(), this@MixpanelAAnalytics)
                    .flowOn(Dispatchers.IO)
                    .collect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun track(event: String, vararg pairs: Pair<String, Any>) {
        if (!enable) {
            return
        }

        val delivery = ClientDelivery()
        delivery.addMessage(buildEvent(event, *pairs))
        sendDelivery(delivery)
    }

    override fun setProfile(values: Map<String, Any?>) {
        // Profiles need a non-empty uid; null values are sent as empty strings.
        if (!enable || uid.isNullOrEmpty() || values.isEmpty()) {
            return
        }

        val delivery = ClientDelivery()
        delivery.addMessage(
            messageBuilder.set(
                uid,
                JSONObject(values.mapValues { it.value?.toString() ?: "" })
            )
        )
        sendDelivery(delivery)
    }

    private fun sendDelivery(delivery: ClientDelivery) {
        scope.launch(Dispatchers.IO) {
            try {
                deliveryChannel.send(delivery)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun destroy() {
        scope.cancel()
    }

    /**
     * With no pairs, the properties argument is null rather than an empty JSONObject.
     */
    private fun buildEvent(event: String, vararg pairs: Pair<String, Any>) =
        messageBuilder.event(uid,
            event,
            if (pairs.isEmpty()) null else JSONObject(pairs.toMap()))
}
