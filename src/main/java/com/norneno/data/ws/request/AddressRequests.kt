package com.norneno.data.ws.request

import a2.ApiRequest
import com.norneno.data.dto.address.Address
import com.norneno.data.ws.response.AddressResponse
import com.norneno.data.ws.response.AddressSearchResponse

/** Adds or updates the user's [address], as its action says. */
class AddressRequest(private val address: Address) : ApiRequest<AddressResponse>(AddressResponse::class.java) {
    override val path = "addresses"
    override val method = "POST"

    /**
     * The whole address object is the body; the answer gives it back as saved.
     */
    override fun body(): Any = address
}

/** The addresses the server knows that match [query]. */
class AddressSearchRequest(private val query: String) : ApiRequest<AddressSearchResponse>(AddressSearchResponse::class.java) {
    override val path = "addresses/search"

    /**
     * The user's raw text goes as the query parameter.
     */
    override fun query() = mapOf("query" to query)
}
