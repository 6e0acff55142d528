package com.velrotor.reader.login

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.velrotor.reader.base.BaseKtActivity
import dk.velrotor.news_modules.R

/**
 * Stand-in for the sign-in page of the sign-in service, which is not part of this build: a plain
 * dialog that asks for the credentials, refuses an empty field and hands them to the chosen
 * authentication provider.
 */
class SignInPageActivity : BaseKtActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sign_in_page)
        setTitle(R.string.sign_in_title)
        val username = findViewById<EditText>(R.id.sign_in_username)
        val password = findViewById<EditText>(R.id.sign_in_password)
        findViewById<Button>(R.id.sign_in_button).setOnClickListener {
            val user = username.text.toString().trim()
            val secret = password.text.toString()
            if (user.isEmpty() || secret.isEmpty()) {
                Toast.makeText(this, R.string.sign_in_empty_field, Toast.LENGTH_SHORT).show()
            } else {
                authenticateManager.authProvider?.completeLogin(user, secret)
                finish()
            }
        }
    }
}
