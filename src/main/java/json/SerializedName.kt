package json

/** Gson's JSON field name, imported from this package by some DTOs. */
typealias SerializedName = com.google.gson.annotations.SerializedName
