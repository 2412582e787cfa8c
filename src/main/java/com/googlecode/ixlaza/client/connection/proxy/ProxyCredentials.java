package com.googlecode.ixlaza.client.connection.proxy;

/**
 * The user name and password of a proxy that asks for Basic authentication.
 */
public class ProxyCredentials {

	private final String proxyUsername;
	private final String proxyPassword;

	public ProxyCredentials(String proxyUsername, String proxyPassword) {
		this.proxyUsername = proxyUsername;
		this.proxyPassword = proxyPassword;
	}

	public String getProxyUsername() {
		return proxyUsername;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}
}
