package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthInfoRequest;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class AbstractKBIRequest extends AbstractAuthenticationRequest {

    protected static final String CHARSET_NAME;
    public static final String NAME;
    private static final String errorPrefix;

    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ "\u007fyD\u0002~".charAt(i % 5));
            }
            decoded[n] = new String(chars).intern();
        }
        errorPrefix = decoded[0];
        NAME = decoded[1];
        CHARSET_NAME = decoded[2];
    }

    protected AbstractKBIRequest() {
    }

    protected AbstractKBIRequest(AbstractKBIRequest request) {
        super(request);
    }

    @Override
    protected void onStart() {
        super.onStart();
        session.registerMessage(60, SshMsgUserauthInfoRequest.class);
    }

    @Override
    protected void execute() throws Exception {
        boolean strict = AbstractAuthenticationRequest.strictMode;
        Message requestMessage = getInitialRequestMessage();
        session.sendMessage(requestMessage);
        while (true) {
            Message message = receiveResponse();
            if (message instanceof SshMsgUserauthInfoRequest) {
                SshMsgUserauthInfoRequest infoRequest = (SshMsgUserauthInfoRequest) message;
                Message reply = processServerRequest(infoRequest);
                session.sendMessage(reply);
                if (!strict) {
                    if (!RequestState.shouldContinue())
                        break;
                    continue;
                }
            }
            assertSuccess(message);
            break;
        }
        while (strict) {
        }
    }

    protected abstract Message processServerRequest(SshMsgUserauthInfoRequest request) throws IOException;

    protected Message getInitialRequestMessage() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SshString.writeValue(new byte[0], out); // language_tag
        SshString.writeValue(new byte[0], out); // submethods
        return new SshMsgUserauthRequest(user.getName(), serviceName, NAME, out.toByteArray());
    }

    protected void assertIsInfoRequest(Message message) throws AuthenticationException {
        if (message instanceof SshMsgUserauthInfoRequest)
            return;
        throw new AuthenticationException(errorPrefix + message);
    }
}
