package com.norneno.data.dto.delivery

import java.io.Serializable

/** A branch's opening hours. */
class WorkTime : Serializable
