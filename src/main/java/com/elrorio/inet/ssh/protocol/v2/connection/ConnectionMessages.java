/*
 * Builds the table that ties each SSH message number to the codec that reads and writes it and to
 * the message classes that codec handles, and installs that table into a MessageCodec. A caller
 * passes a codec to init, which hands the whole ENTRIES array to MessageCodec.set in one call and
 * returns what set returns. The table spans transport and key exchange messages, user
 * authentication replies, global requests and channel messages from open to close.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec$Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelCloseCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelDataCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelEofCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelExtendedDataCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelOpenCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelOpenConfirmationCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelFailureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelOpenFailureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelSuccessCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelWindowAdjustCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgDebugCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgDisconnectCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgGlobalRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgIgnoreCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgKexInitCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgNewKeysCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgRequestFailureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgServiceAcceptCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgServiceRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUnimplementedCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthBannerCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthFailureCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgUserAuthSuccessCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDebug;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgRequestFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthBanner;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthSuccess;

/**
 * Holds only static data; the same ENTRIES array object is passed to every codec given to init.
 */
public class ConnectionMessages {

    /**
     * Registers all entries in one call and returns the result of set. ENTRIES is a static field,
     * so it is filled when the class is first initialised, before init can run, even though it is
     * declared below.
     */
    public static MessageCodec init(MessageCodec codec) {
        return codec.set(ENTRIES);
    }

    /**
     * Each entry pairs a message number with a codec instance and the message classes it maps to.
     * The codec instances are created once, at class initialisation, and are shared by every use
     * of ENTRIES. Numbers run in ascending order in groups (1 to 6, 20 to 21, 51 to 53, 80 and 82,
     * 90 to 100). Entry 80 is built with no message class. Entries 90 and 98 take the class arrays
     * exported by their codecs, because a channel-open or channel-request message comes in several
     * kinds.
     */
    public static final MessageCodec$Entry[] ENTRIES = new MessageCodec$Entry[] {
        new MessageCodec$Entry(1, new SshMsgDisconnectCodec(), SshMsgDisconnect.class),
        new MessageCodec$Entry(2, new SshMsgIgnoreCodec(), SshMsgIgnore.class),
        new MessageCodec$Entry(3, new SshMsgUnimplementedCodec(), SshMsgUnimplemented.class),
        new MessageCodec$Entry(4, new SshMsgDebugCodec(), SshMsgDebug.class),
        new MessageCodec$Entry(5, new SshMsgServiceRequestCodec(), SshMsgServiceRequest.class),
        new MessageCodec$Entry(6, new SshMsgServiceAcceptCodec(), SshMsgServiceAccept.class),
        new MessageCodec$Entry(20, new SshMsgKexInitCodec(), SshMsgKexInit.class),
        new MessageCodec$Entry(21, new SshMsgNewKeysCodec(), SshMsgNewKeys.class),
        new MessageCodec$Entry(51, new SshMsgUserAuthFailureCodec(), SshMsgUserAuthFailure.class),
        new MessageCodec$Entry(52, new SshMsgUserAuthSuccessCodec(), SshMsgUserAuthSuccess.class),
        new MessageCodec$Entry(53, new SshMsgUserAuthBannerCodec(), SshMsgUserAuthBanner.class),
        new MessageCodec$Entry(80, new SshMsgGlobalRequestCodec()),
        new MessageCodec$Entry(82, new SshMsgRequestFailureCodec(), SshMsgRequestFailure.class),
        new MessageCodec$Entry(90, new SshMsgChannelOpenCodec(), SshMsgChannelOpenCodec.MESSAGE_CLASSES),
        new MessageCodec$Entry(91, new SshMsgChannelOpenConfirmationCodec(), SshMsgChannelOpenConfirmation.class),
        new MessageCodec$Entry(92, new SshMsgChannelOpenFailureCodec(), SshMsgChannelOpenFailure.class),
        new MessageCodec$Entry(93, new SshMsgChannelWindowAdjustCodec(), SshMsgChannelWindowAdjust.class),
        new MessageCodec$Entry(94, new SshMsgChannelDataCodec(), SshMsgChannelData.class),
        new MessageCodec$Entry(95, new SshMsgChannelExtendedDataCodec(), SshMsgChannelExtendedData.class),
        new MessageCodec$Entry(96, new SshMsgChannelEofCodec(), SshMsgChannelEof.class),
        new MessageCodec$Entry(97, new SshMsgChannelCloseCodec(), SshMsgChannelClose.class),
        new MessageCodec$Entry(98, new SshMsgChannelRequestCodec(), SshMsgChannelRequestCodec.MESSAGE_CLASSES),
        new MessageCodec$Entry(99, new SshMsgChannelSuccessCodec(), SshMsgChannelSuccess.class),
        new MessageCodec$Entry(100, new SshMsgChannelFailureCodec(), SshMsgChannelFailure.class)
    };

    /**
     * Private so the class is used only through its static members.
     */
    private ConnectionMessages() {
        // nothing to do
    }
}
