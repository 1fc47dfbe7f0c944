package k4

import com.google.gson.annotations.SerializedName

/** Who looks at a review: its author sees whether it is published. */
enum class UserType {
    /**
     * The JSON names come from the annotations, not from the constant names.
     */
    @SerializedName("user") USER,
    @SerializedName("feedback_user") FEEDBACK_USER,
}
