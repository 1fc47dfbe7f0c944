package com.norneno.data.ws.request

import a2.ApiRequest
import com.norneno.data.ws.response.DocumentsResponse

/** The app's legal documents and the support address. */
class DocumentsRequest : ApiRequest<DocumentsResponse>(DocumentsResponse::class.java) {
    /**
     * Takes no query or body; the path alone names what is fetched.
     */
    override val path = "documents"
}
