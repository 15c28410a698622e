/*
 * Performs SSH password authentication. onStart registers message code 60 as a password-change
 * request, and execute sends one request built from the user's name and password, reads the reply
 * through receiveResponse and checks it. A change-request reply ends in PasswordExpiredException
 * carrying the server's prompt; any other reply goes to the inherited check. NAME and the text
 * charset are set once in the static block.
 */
package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthPasswdChangeReq;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PasswordRequest extends AbstractAuthenticationRequest {

    private static final String charsetName;
    public static final String NAME;

    static {
        // Each string is built by XORing character i with key character i % 5, so the
        // five-character key repeats along the string.
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ "]A1.r".charAt(i % 5));
            }
            decoded[n] = new String(chars).intern();
        }
        NAME = decoded[0];
        charsetName = decoded[1];
    }

    public PasswordRequest() {
    }

    public PasswordRequest(PasswordRequest request) {
        super(request);
    }

    @Override
    public Object clone() {
        // The copy keeps user, service name and session; successful, banner and error are reset
        // when the copy starts.
        return new PasswordRequest(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after super.onStart, so code 60 decodes as a password-change request for this
        // method; the other request types bind 60 to their own message.
        session.registerMessage(60, SshMsgUserauthPasswdChangeReq.class);
    }

    @Override
    protected void execute() throws Exception {
        Message passwordMessage = buildPasswordMessage();
        session.sendMessage(passwordMessage);
        Message response = receiveResponse();
        assertSuccess(response);
    }

    @Override
    protected void assertSuccess(Message message) throws AuthenticationException {
        // Outside strict mode, any reply other than a change request goes to the inherited check,
        // which returns on success and throws otherwise.
        if (!AbstractAuthenticationRequest.strictMode) {
            if (!(message instanceof SshMsgUserauthPasswdChangeReq)) {
                super.assertSuccess(message);
                return;
            }
        }
        SshMsgUserauthPasswdChangeReq request = (SshMsgUserauthPasswdChangeReq) message;
        String promt = request.getPromt();

        throw new PasswordExpiredException(promt);
    }

    private Message buildPasswordMessage() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The FALSE flag marks a plain password request rather than a password change, and the
        // password follows as an SSH string.
        SshBoolean.FALSE.writeTo(out);
        SshString.writeValue(user.getPassword().getBytes(charsetName), out);
        return new SshMsgUserauthRequest(user.getName(), serviceName, NAME, out.toByteArray());
    }
}
