package com.velrotor.reader.base.model

import java.io.Serializable

/** An item handed on with a narrated article; it carries no data of its own yet. */
class ProvisionalItem : Serializable
