package com.norneno.data.dto.feedback

import com.google.gson.annotations.SerializedName
import java.util.Date
import k4.UserType

/** A review of an order; [userType] is FEEDBACK_USER on the reviews the signed-in user wrote. */
data class FeedBack(
    @SerializedName("id") val id: String,
    @SerializedName("published") val isPublished: Boolean,
    @SerializedName("image_url") val imageUrl: String?,
    @SerializedName("answer") val answer: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("status") val status: FeedBackType?,
    @SerializedName("date") val date: Date?,
    @SerializedName("text") val text: String?,
    @SerializedName("user_type") val userType: UserType?,
)

/** The rating a review gives. */
enum class FeedBackType {
    /**
     * Gson reads each rating by its lower-case name; any other string gives null, so code reading
     * FeedBack.status must handle null as well as the three ratings.
     */
    @SerializedName("positive") POSITIVE,
    @SerializedName("negative") NEGATIVE,
    @SerializedName("neutral") NEUTRAL,
}

/** An order the signed-in user can review. */
data class OrderFeedback(
    @SerializedName("id") val id: String?,
    @SerializedName("number") val number: String?,
    @SerializedName("date") val date: Date?,
)
