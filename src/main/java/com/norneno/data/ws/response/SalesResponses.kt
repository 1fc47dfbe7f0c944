/*
 * Wraps the list answers to the sales, notifications, reviews and bonus requests, and each list is
 * null when the JSON leaves out its key.
 */
package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.Notification
import com.norneno.data.dto.bonuses.BonusReport
import com.norneno.data.dto.feedback.FeedBack
import com.norneno.data.dto.feedback.OrderFeedback
import com.norneno.data.dto.sale.Sale

data class SalesResponse(@SerializedName("sales") val sales: List<Sale>?)

data class NotificationsResponse(@SerializedName("notifications") val notifications: List<Notification>?)

data class FeedBacksResponse(@SerializedName("reviews") val reviews: List<FeedBack>?)

/**
 * Reads the orders key, which holds the user's orders that can still be reviewed.
 */
data class OrderFeedBackResponse(@SerializedName("orders") val orderFeedBacks: List<OrderFeedback>?)

data class BonusHistoryResponse(@SerializedName("bonuses") val bonuses: List<BonusReport>?)
