/*
 * Converts SSH_MSG_USERAUTH_INFO_REQUEST. It handles three fixed strings, then a uint32 count,
 * then that many prompt records, each one a UTF-8 prompt followed by an echo flag byte. Read
 * builds the prompt list from the count. Write derives the count from the list size, so the count
 * on the wire always matches the records that follow.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthInfoRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.UserAuthInfoRequestPrompt;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.io.ByteIO;
import com.elrorio.util.stream.primitive.BooleanCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SSH_MSG_USERAUTH_INFO_REQUEST (RFC 4256 section 3.2): name, instruction, language tag, then
 * a count of prompts, each a string and an echo flag.
 */
public class SshMsgUserAuthInfoRequestCodec implements Codec<Message> {

    @Override
    public Message read(InputStream stream) throws IOException {
        // The name and the instruction are UTF-8, while the language tag is US-ASCII; write uses
        // the same encodings in the same order.
        String name = StringCodec.readUtf8Value(stream);
        String instruction = StringCodec.readUtf8Value(stream);
        String languageTag = StringCodec.readUsAsciiValue(stream);
        // If the count is zero or negative, the loop does not run and the request ends up with an
        // empty prompt list.
        int count = Uint32Codec.readValue(stream);
        List<UserAuthInfoRequestPrompt> prompts = new ArrayList<UserAuthInfoRequestPrompt>();
        for (int i = 0; i < count; i++) {
            // Arguments are evaluated left to right, so the prompt string is read before its echo
            // byte; any nonzero byte means echo.
            prompts.add(new UserAuthInfoRequestPrompt(StringCodec.readUtf8Value(stream), ByteIO.readByte(stream) != 0));
        }
        return new SshMsgUserAuthInfoRequest(name, instruction, languageTag, prompts);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        // Any other message type throws ClassCastException.
        SshMsgUserAuthInfoRequest value = (SshMsgUserAuthInfoRequest) message;
        StringCodec.writeUtf8Value(value.name, stream);
        StringCodec.writeUtf8Value(value.instruction, stream);
        StringCodec.writeUsAsciiValue(value.languageTag, stream);
        // The count comes from prompts.size(), so it cannot disagree with the number of records
        // written below.
        Uint32Codec.writeValue(value.prompts.size(), stream);
        for (UserAuthInfoRequestPrompt prompt : value.prompts) {
            StringCodec.writeUtf8Value(prompt.prompt, stream);
            BooleanCodec.writeValue(prompt.echo, stream);
        }
    }
}
