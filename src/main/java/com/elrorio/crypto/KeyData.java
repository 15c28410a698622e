package com.elrorio.crypto;

import java.math.BigInteger;

/**
 * A public key as modulus and exponent, with a text form.
 */
public interface KeyData {
    String encode();

    BigInteger getModulus();

    BigInteger getExponent();
}
