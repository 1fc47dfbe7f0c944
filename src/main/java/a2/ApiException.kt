package a2

import com.norneno.data.dto.ServerErrorDto
import java.io.IOException

/** The server answered with an HTTP error; [error] is its error body, when it sent one. */
class ApiException(val code: Int, val error: ServerErrorDto?) :
    IOException(error?.serverMessage ?: error?.description ?: "HTTP $code")
