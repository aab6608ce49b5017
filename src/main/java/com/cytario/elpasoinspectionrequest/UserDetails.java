package com.cytario.elpasoinspectionrequest;

import java.io.Serializable;

/**
 * The agency login's access token, saved to a file by Common.serializeUserDetails.
 */
public class UserDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	String token = "";

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
