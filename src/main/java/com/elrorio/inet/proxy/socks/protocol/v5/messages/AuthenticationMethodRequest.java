package com.elrorio.inet.proxy.socks.protocol.v5.messages;

import com.elrorio.util.Checks;

/**
 * SOCKS5: version identifier/method selection message (RFC 1928 section 3).
 */
public class AuthenticationMethodRequest extends Message {

    /** Offered method codes. */
    public final int[] methods;

    /**
     * Creates request offering given methods.
     * @param methods Method codes.
     */
    public AuthenticationMethodRequest(int[] methods) {
        Checks.checkNotNull(methods);
        this.methods = methods;
    }

    /**
     * Creates request offering given methods.
     * @param types Methods.
     */
    public AuthenticationMethodRequest(AuthenticationMethodType... types) {
        this(codes(types));
    }

    private static int[] codes(AuthenticationMethodType[] types) {
        int[] codes = new int[types.length];
        for (int i = 0; i < types.length; i++) {
            codes[i] = types[i].code;
        }
        return codes;
    }

}
