/*
 * Hands javax.mail a fixed username and password whenever a mail session built with this
 * authenticator needs to log in.
 */
package com.lorvalio.utils;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class PassAuthenticator extends Authenticator {

	@Override
	public PasswordAuthentication getPasswordAuthentication() {
		String username = "mailer@mail.example";
		String pwd = "password";
		return new PasswordAuthentication(username, pwd);
	}
}
