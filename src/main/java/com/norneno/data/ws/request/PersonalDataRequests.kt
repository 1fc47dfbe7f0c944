package com.norneno.data.ws.request

import a2.ApiRequest
import com.norneno.data.ws.response.PersonalDataResponse

/** Asks the server to mail the signed-in user's data to [email]. */
class PersonalDataDownloadRequest(private val email: String) : ApiRequest<PersonalDataResponse>(PersonalDataResponse::class.java) {
    override val path = "personal-data/download"
    override val method = "POST"

    /**
     * Only the email goes; which user it concerns is not in the body.
     */
    override fun body(): Any = mapOf("email" to email)
}

/** Deletes all data of the signed-in user. */
class PersonalDataDeleteRequest : ApiRequest<PersonalDataResponse>(PersonalDataResponse::class.java) {
    override val path = "personal-data"
    /**
     * No body: the path and the DELETE method alone say what is removed.
     */
    override val method = "DELETE"
}
