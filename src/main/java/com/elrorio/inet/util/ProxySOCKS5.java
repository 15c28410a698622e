package com.elrorio.inet.util;

/**
 * A socket through a SOCKS5 proxy (RFC 1928, username/password by RFC 1929).
 */
public class ProxySOCKS5 extends Proxy {

    public ProxySOCKS5(String proxyHost, int proxyPort) {
        super(proxyHost, proxyPort, com.elrorio.inet.proxy.Proxy.DEFAULT_SOCKS5);
    }
}
