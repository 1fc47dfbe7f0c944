package com.norneno.data.dto

import json.JsonName
import utils.ResourceUtils

data class ServerErrorDto(

	@JsonName("code")
	val code: Int,

	@JsonName("description")
	val description: String?,

	@JsonName("variables")
	var variables: VariablesError?

) {
	/**
	 * Looks up the string resource named after the code; for example, code 404 gives
	 * "server_error_404".
	 */
	val serverMessage
		get() = ResourceUtils.getStringByName("server_error_$code")
}
