package com.elrorio.inet.util;

/**
 * A socket through an HTTP proxy (CONNECT).
 */
public class ProxyHTTP extends Proxy {

    public ProxyHTTP(String proxyHost, int proxyPort) {
        super(proxyHost, proxyPort, com.elrorio.inet.proxy.Proxy.DEFAULT_HTTP);
    }
}
