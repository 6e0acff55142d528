package com.velrotor.reader.base.model

import java.io.Serializable

/** One item of an RSS feed. */
data class FullRSS(val title: String, val url: String, val description: String) : Serializable
