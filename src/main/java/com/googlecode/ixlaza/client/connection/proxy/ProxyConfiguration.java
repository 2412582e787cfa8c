package com.googlecode.ixlaza.client.connection.proxy;

/**
 * The proxy that connections go through, with optional credentials.
 */
public class ProxyConfiguration {

	private final String proxyHost;
	private final String proxyPort;
	private final ProxyCredentials proxyCredentials;

	public ProxyConfiguration(String proxyHost, String proxyPort, ProxyCredentials proxyCredentials) {
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.proxyCredentials = proxyCredentials;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public String getProxyPort() {
		return proxyPort;
	}

	public ProxyCredentials getProxyCredentials() {
		return proxyCredentials;
	}
}
