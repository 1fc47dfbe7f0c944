package com.norneno.data.dto

import json.JsonName
import java.io.Serializable
import java.util.Date

/**
 * Serializable so a notification can be passed whole between screens; title may be absent, the
 * message may not.
 */
data class Notification(
    @JsonName("id") val id: String,
    @JsonName("date") val date: Date,
    @JsonName("title") val title: String?,
    @JsonName("message") val message: String
) : Serializable
