package com.lorvalio.utils;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class PassAuthenticator extends Authenticator {

	@Override
	public PasswordAuthentication getPasswordAuthentication() {
		// The mail account comes from settings, not from the code.
		String username = System.getProperty("lorvalio.mailUser");
		String pwd = System.getProperty("lorvalio.mailPassword");
		return new PasswordAuthentication(username, pwd);
	}
}
