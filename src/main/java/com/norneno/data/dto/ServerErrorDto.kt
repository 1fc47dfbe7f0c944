/*
 * Holds a server error; serverMessage looks up a string resource by name, so code 404 reads
 * "server_error_404" on each access.
 */
package com.norneno.data.dto

import com.google.gson.annotations.SerializedName
import utils.ResourceUtils

data class ServerErrorDto(

	@SerializedName("code")
	val code: Int,

	@SerializedName("description")
	val description: String?,

	@SerializedName("variables")
	var variables: VariablesError?

) {
	val serverMessage
		get() = ResourceUtils.getStringByName("server_error_$code")
}
