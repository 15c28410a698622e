/*
 * Runs each ClientAuthentication on the client thread of a MessagePair while the test plays the
 * server on pair.peer. The test reads each request and writes banners, info requests, failures or
 * success. apply starts applyTo for the "ssh-connection" service and returns a Future at once. A
 * success lets that future complete. assertRefused expects it to fail with
 * ClientAuthentication.InvalidCredentialsException. The peer decodes only the message types whose
 * entries are set on peerMessages, so a test that moves to keyboard-interactive adds those entries
 * before that request can arrive.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.connection.MessagePair;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthBanner;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoResponse;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthPasswdChangeReq;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestKeyboardInteractive;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPassword;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthSuccess;
import com.elrorio.inet.ssh.protocol.v2.messages.UserAuthInfoRequestPrompt;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * The authentication methods against a test peer. The method names on the wire are emptied hidden strings,
 * so the peer is told which method to expect by the codec entries it sets up.
 */
public class ClientAuthenticationTest {

    /**
     * The peer codec starts with the general authentication entries and the password entries. set
     * returns the codec, so the two calls chain.
     */
    private final MessageCodec peerMessages = new MessageCodec(AuthenticationMessages.ENTRIES).set(PasswordAuthenticationMessages.ENTRIES);
    private final MessagePair pair = new MessagePair(peerMessages);

    @After
    public void closePair() {
        // Closes the peer and interrupts the client thread, so a client still blocked in applyTo
        // does not outlive the test.
        pair.close();
    }

    @Test
    public void passwordSucceedsAfterBanner() throws Exception {
        PasswordClientAuthentication password = PasswordClientAuthentication.defaultAuthentication("user", "secret");
        // The password request is sent on the client thread; the peer reads it on the next line,
        // blocking until it arrives.
        Future<Object> result = apply(password);
        SshMsgUserAuthRequestPassword request = (SshMsgUserAuthRequestPassword) pair.peer.read();
        assertEquals("user", request.username);
        assertEquals("ssh-connection", request.serviceName);
        assertEquals("secret", request.password);
        // The banner arrives before the success. The password method keeps its text in the banner
        // field.
        pair.peer.write(new SshMsgUserAuthBanner("welcome", "en"));
        pair.peer.write(new SshMsgUserAuthSuccess());
        // Waiting for the result first ensures applyTo has returned before banner is checked.
        result.get(5, TimeUnit.SECONDS);
        assertEquals("welcome", password.banner);
    }

    @Test
    public void passwordFailureAndChangeRequestAreRefusals() throws Exception {
        // Both a failure that lists only another method and a password change request must end the
        // password method as a refusal.
        Message[] answers = {new SshMsgUserAuthFailure(Arrays.asList("publickey"), false), new SshMsgUserAuthPasswdChangeReq("expired", "")};
        for (Message answer : answers) {
            // Each answer gets a fresh authentication on the same pair. The request read on the
            // next line is discarded.
            Future<Object> result = apply(PasswordClientAuthentication.defaultAuthentication("user", "wrong"));
            pair.peer.read();
            pair.peer.write(answer);
            assertRefused(result);
        }
    }

    @Test
    public void keyboardInteractiveAnswersEachInfoRequest() throws Exception {
        // Added before apply, so the peer can decode the keyboard-interactive request that the
        // client sends first.
        peerMessages.set(KeyboardInteractiveMessages.ENTRIES);
        Future<Object> result = apply(KeyboardInteractivePredefinedClientAuthentication.defaultAuthentication("user", Arrays.asList("secret", "42")));
        assertEquals("user", ((SshMsgUserAuthRequestKeyboardInteractive) pair.peer.read()).username);
        // Two prompts, the second with echo on, are answered in the order of the predefined list.
        pair.peer.write(new SshMsgUserAuthInfoRequest("login", "", "",
                Arrays.asList(new UserAuthInfoRequestPrompt("Password: ", false), new UserAuthInfoRequestPrompt("Token: ", true))));
        assertEquals(Arrays.asList("secret", "42"), ((SshMsgUserAuthInfoResponse) pair.peer.read()).responses);
        // An info request with no prompts is still answered with the full predefined list, not
        // with an empty one.
        pair.peer.write(new SshMsgUserAuthInfoRequest("", "", "", Collections.<UserAuthInfoRequestPrompt>emptyList()));
        assertEquals(Arrays.asList("secret", "42"), ((SshMsgUserAuthInfoResponse) pair.peer.read()).responses);
        pair.peer.write(new SshMsgUserAuthFailure(Arrays.asList("keyboard-interactive"), false));
        assertRefused(result);
    }

    @Test
    public void componentFallsThroughToTheNextMethod() throws Exception {
        // The component tries the password method first, then the regex keyboard-interactive
        // method, which answers prompts matching "Pass.*" with "secret".
        ComponentClientAuthentication component = new ComponentClientAuthentication(
                PasswordClientAuthentication.defaultAuthentication("user", "wrong"),
                KeyboardInteractiveRegexClientAuthentication.defaultAuthentication("user",
                        new KeyboardInteractiveRegexClientAuthentication$Entry("Pass.*", "secret")));
        Future<Object> result = apply(component);
        assertEquals("wrong", ((SshMsgUserAuthRequestPassword) pair.peer.read()).password);
        // Added before the failure is written, because the client answers that failure with a
        // keyboard-interactive request that the peer must decode.
        peerMessages.set(KeyboardInteractiveMessages.ENTRIES);
        pair.peer.write(new SshMsgUserAuthFailure(Arrays.asList("keyboard-interactive"), false));
        assertTrue(pair.peer.read() instanceof SshMsgUserAuthRequestKeyboardInteractive);
        pair.peer.write(new SshMsgUserAuthInfoRequest("", "", "", Arrays.asList(new UserAuthInfoRequestPrompt("Password: ", false))));
        assertEquals(Arrays.asList("secret"), ((SshMsgUserAuthInfoResponse) pair.peer.read()).responses);
        pair.peer.write(new SshMsgUserAuthSuccess());
        result.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void componentRefusesWhenEveryMethodIsRefused() throws Exception {
        Future<Object> result = apply(new ComponentClientAuthentication(
                PasswordClientAuthentication.defaultAuthentication("user", "first"),
                PasswordClientAuthentication.defaultAuthentication("user", "second")));
        // Each password method sends its request in turn, and each one gets a failure, so the
        // component runs out of methods.
        for (String password : Arrays.asList("first", "second")) {
            assertEquals(password, ((SshMsgUserAuthRequestPassword) pair.peer.read()).password);
            pair.peer.write(new SshMsgUserAuthFailure(Arrays.asList("password"), false));
        }
        assertRefused(result);
    }

    private Future<Object> apply(final ClientAuthentication authentication) {
        return pair.onClient(() -> {
            // Returning null turns the call into a Callable. An exception from applyTo surfaces as
            // the cause of the ExecutionException from get.
            authentication.applyTo(pair.client, "ssh-connection");
            return null;
        });
    }

    private static void assertRefused(Future<Object> result) throws Exception {
        try {
            // The 5-second limit makes a client that never finishes fail the test through a
            // TimeoutException.
            result.get(5, TimeUnit.SECONDS);
            fail("authenticated");
        } catch (ExecutionException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof ClientAuthentication.InvalidCredentialsException);
        }
    }
}
