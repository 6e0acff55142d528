package com.schibsted.account.webflows.user

/**
 * Stand-in for the sign-in SDK's user, which is not served here: only what the app reads of a
 * signed-in user.
 */
class User(val userId: String, val email: String)
