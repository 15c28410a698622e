/*
 * Checks that the wildcard compiler treats '*' and '?' as wildcards, matches the whole string, and
 * treats every other character, '.' and '_' included, as literal.
 */
package com.elrorio.util.pattern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WildcardMatcherFactoryTest {

    @Test
    public void starAndQuestionMarkAreWildcardsAndEverythingElseIsLiteral() throws MatchException {
        StringMatcher matcher = new WildcardMatcherFactory().compile("id_?sa*.pub");
        // '?' takes 'r' and '*' takes nothing.
        assertTrue(matcher.matches("id_rsa.pub"));
        // '?' takes 'd' and '*' takes "-2", so '*' spans several characters.
        assertTrue(matcher.matches("id_dsa-2.pub"));
        // The trailing 'x' is left over, so a match must cover the whole input.
        assertFalse(matcher.matches("id_rsa.pubx"));
        // '.' is literal, so 'X' in its place fails.
        assertFalse(matcher.matches("id_rsaXpub"));
        // '?' needs exactly one character and none is left between "id_" and "sa".
        assertFalse(matcher.matches("id_sa.pub"));
    }
}
