package ha

/** Gson's JSON field name under the short name some DTOs use. */
@Suppress("ClassName")
typealias c_2 = com.google.gson.annotations.SerializedName
