/*
 * The connection kinds NetworksUtility reports; UNKNOWN also stands for no connection.
 */
package com.velrotor.reader.base.utils

enum class TypeInternetConnection {
    TYPE_INTERNET_UNKNOWN,
    TYPE_WIFI,
    TYPE_MOBILE_DATA
}
