package com.googlecode.ixlaza.client.connection;

import com.googlecode.ixlaza.client.connection.proxy.ProxyConfiguration;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.codec.binary.Base64;

/**
 * A connection factory class.
 * Manages {@code URLConnection} objects 
 * with or without proxy configuration.
 * 
 */
public class ConnectionFactory {

	/**
	 * Prepares a URL {@link URLConnection} 
	 * based on the given {@link ProxyConfiguration}.
	 * 
	 * @param pURL which wants to ask
	 * @param proxyConfiguration
	 * @return {@code URLConnection}
	 * @throws IOException
	 */
    public static URLConnection getURLConnection( final URL pURL, final ProxyConfiguration proxyConfiguration ) throws IOException {
        // A null configuration means a direct connection with no proxy settings touched.
        return ( proxyConfiguration == null )
                ? getURLConnection( pURL )
                : getProxyBasedUrlConnection( pURL, proxyConfiguration );
    }

    private static URLConnection getProxyBasedUrlConnection(URL pURL,
			ProxyConfiguration proxyConfiguration) throws IOException {

        // The proxy is given to this connection alone, so no other connection, direct or with
        // another configuration, goes through it.
        URLConnection urlConnection = pURL.openConnection( new Proxy( Proxy.Type.HTTP, new InetSocketAddress(
                proxyConfiguration.getProxyHost(), Integer.parseInt( proxyConfiguration.getProxyPort() ) ) ) );
        // Basic scheme: base64 of "username:password", e.g. "u:p" encodes to "dTpw". getBytes uses
        // the platform default charset.
        if( proxyConfiguration.getProxyCredentials() != null ) {
            // included authentication data
            String auth = new String(
                    Base64.encodeBase64(
                            ( proxyConfiguration.getProxyCredentials().getProxyUsername()
                                    + ":" + proxyConfiguration.getProxyCredentials().getProxyPassword()
                            ).getBytes()
                    )
            );
            auth = "Basic " + auth;
            urlConnection.setRequestProperty( "Proxy-Authorization", auth );
        }
        // Sent on every proxied connection, with or without credentials.
        urlConnection.setRequestProperty( "Proxy-Connection", "Keep-Alive" );

        return urlConnection;
    }

    private static URLConnection getURLConnection(URL pURL)
			throws IOException {
        return pURL.openConnection();
    }

}
