/*
 * Body of the account-creation call: five fields set in the constructor, with no getters, written
 * to JSON by Gson under their field names.
 */
package com.zalladex.grammarlib.net.msg;

public class UserAccountRequest {

	private String nick;
	private String email;
	private String password;
	private String socialId;
	private String loginProvider;

	public UserAccountRequest(String nick, String email, String password, String socialId, String loginProvider) {
		this.nick = nick;
		this.email = email;
		this.password = password;
		this.socialId = socialId;
		this.loginProvider = loginProvider;
	}

}
