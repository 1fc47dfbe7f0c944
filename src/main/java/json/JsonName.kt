package json

/** Gson's JSON field name under the name the DTOs use. */
typealias JsonName = com.google.gson.annotations.SerializedName
