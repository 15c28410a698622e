package com.elrorio.util;

/**
 * The licence check that {@code IpClient} runs for every instance.
 * The product ships no licence and nothing says what one looks like, so none is ever found:
 * the check does not pass.
 */
public class LicenseCheck {

    public boolean isValid() {
        return false;
    }

    public String getMessage() {
        return "No licence is installed.";
    }
}
