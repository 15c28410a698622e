package com.elrorio.inet.ssh.authentication.requests;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthPkOk;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.transport.AlgorithmFactory;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PublicKeyRequest extends AbstractAuthenticationRequest {

    private static final String charsetName;
    public static final String NAME;
    private static final String errorPrefix;

    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ "CJ\u00028\u0007".charAt(i % 5));
            }
            decoded[n] = new String(chars).intern();
        }
        errorPrefix = decoded[0];
        charsetName = decoded[1];
        NAME = decoded[2];
    }

    public PublicKeyRequest() {
    }

    public PublicKeyRequest(PublicKeyRequest request) {
        super(request);
    }

    @Override
    public Object clone() {
        return new PublicKeyRequest(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        session.registerMessage(60, SshMsgUserauthPkOk.class);
    }

    @Override
    protected void execute() throws Exception {
        boolean strict = AbstractAuthenticationRequest.strictMode;
        Message queryMessage = buildQueryMessage();
        session.sendMessage(queryMessage);
        Message message = receiveResponse();
        assertPkOk(message);

        Message authMessage = buildAuthMessage();
        session.sendMessage(authMessage);
        message = receiveResponse();
        assertSuccess(message);
        if (strict) {
            Preconditions.flag = !Preconditions.flag;
        }
    }

    private Message buildQueryMessage() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SshBoolean.FALSE.writeTo(out);

        KeyFormat keyFormat = getKeyFormat();

        SshString.writeValue(keyFormat.getAlgorithm().getBytes(charsetName), out);
        SshString.writeValue(keyFormat.format(user.getKeyPair().getPublic()), out);

        return new SshMsgUserauthRequest(user.getName(), serviceName, NAME, out.toByteArray());
    }

    private Message buildAuthMessage() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SshBoolean.TRUE.writeTo(out);

        KeyFormat keyFormat = getKeyFormat();

        SshString.writeValue(keyFormat.getAlgorithm().getBytes(charsetName), out);
        SshString.writeValue(keyFormat.format(user.getKeyPair().getPublic()), out);

        SshString.writeValue(createSignature(), out);
        return new SshMsgUserauthRequest(user.getName(), serviceName, NAME, out.toByteArray());
    }

    private KeyFormat getKeyFormat() throws TransportException {
        return new AlgorithmFactory().getSshKeyFormat(user.getKeyPair().getPublic().getAlgorithm());
    }

    private byte[] createSignature() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SshString.writeValue(session.getSessionId(), out);
        SshByte.writeIntTo(50, out);
        SshString.writeValue(user.getName().getBytes(charsetName), out);
        SshString.writeValue(serviceName.getBytes(charsetName), out);
        SshString.writeValue(NAME.getBytes(charsetName), out);
        SshBoolean.writeBooleanTo(true, out);

        KeyFormat keyFormat = getKeyFormat();
        SshString.writeValue(keyFormat.getAlgorithm().getBytes(charsetName), out);
        SshString.writeValue(keyFormat.format(user.getKeyPair().getPublic()), out);

        return keyFormat.sign(out.toByteArray(), user.getKeyPair().getPrivate());
    }

    private void assertPkOk(Message message) throws AuthenticationException {
        if (message instanceof SshMsgUserauthPkOk)
            return;
        throw new AuthenticationException(errorPrefix + message);
    }
}
