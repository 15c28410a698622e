/*
 * Adapts one SSH connection-protocol channel into a blocking byte stream on top of a message
 * reader that carries every channel and global message. Reads and writes take turns pulling
 * messages from the shared transport under receiveLock, and each pulled message is dispatched back
 * to this object's handle methods. Those handlers fill the stdout and stderr buffers, track the
 * two flow-control windows, record request replies and mark the channel closed. Incoming data
 * counts against localWindow and outgoing data against remoteWindow, and the windows are refilled
 * by WINDOW_ADJUST messages in each direction.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.ChannelOpenFailureReason;
import com.elrorio.inet.ssh.protocol.v2.messages.DataType;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenUnknown;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestUnknown;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgGlobalRequestUnknown;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgRequestFailure;
import com.elrorio.util.Checks;
import com.elrorio.util.port.TransportAddress;
import com.elrorio.util.port.channel.ByteChannel;
import com.elrorio.util.port.channel.MessageConnection;
import com.elrorio.util.port.channel.MessageReader;
import com.elrorio.util.port.channel.WrappedIOException;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChannelConnection implements ByteChannel, SshMsgGlobalRequestUnknown.Handler, 
SshMsgChannelOpenUnknown.Handler, 
SshMsgChannelWindowAdjust.Handler, SshMsgChannelData.Handler, SshMsgChannelExtendedData.Handler, 
SshMsgChannelEof.Handler, SshMsgChannelClose.Handler, SshMsgChannelRequestUnknown.Handler, 
SshMsgChannelSuccess.Handler, SshMsgChannelFailure.Handler 
{
	private static final String openFailureDescription;
	protected final MessageReader<Message> base;
	protected final int localId;
	protected final int remoteId;
	protected final Window localWindow;
	/**
	 * One third of the initial local window; a window adjust is sent only once the local window
	 * falls to or below this value.
	 */
	protected final long localWindowMinSize;
	protected final int localMaxPacketSize;
	protected final Window remoteWindow;
	protected final int remoteMaxPacketSize;
	protected final boolean closeConfirmationRequired;
	protected final byte[] oneByteReadingBuffer;
	protected final ReadingBuffer readingBuffer;
	protected final ReadingBuffer stderrReadingBuffer;
	protected final byte[] oneByteWritingBuffer;
	protected final Lock receiveLock;
	protected final Lock localWindowLock;
	protected final Logger logger;
	/**
	 * Holds the reply to the last channel request: null while no reply has arrived, true after
	 * SUCCESS and false after FAILURE.
	 */
	protected Boolean requestSuccess;
	/**
	 * Volatile because a close handler running on whichever thread pulled the message can set it
	 * while other threads poll it in their wait loops.
	 */
	protected volatile boolean closed;
	private static final String[] strings;
	/**
	 * Both maximum packet sizes must be positive or construction fails. For example, a local
	 * window size of 30000 gives a minimum size of 10000.
	 */
	public ChannelConnection(MessageReader<Message> base, int localId, int remoteId, long localWindowSize, int localMaxPacketSize, long remoteWindowSize, int remoteMaxPacketSize, boolean closeConfirmationRequired) {
		Checks.notNull(base);
		this.base = base;
		this.localId = localId;
		this.remoteId = remoteId;
		this.localWindow = new Window(localWindowSize);
		this.localWindowMinSize = localWindowSize / 3;
		Checks.greaterThan(localMaxPacketSize, 0L, strings[7]);
		this.localMaxPacketSize = localMaxPacketSize;
		this.remoteWindow = new Window(remoteWindowSize);
		Checks.greaterThan(remoteMaxPacketSize, 0L, strings[5]);
		this.remoteMaxPacketSize = remoteMaxPacketSize;
		this.closeConfirmationRequired = closeConfirmationRequired;
		this.oneByteReadingBuffer = new byte[1];
		this.readingBuffer = new ReadingBuffer();
		this.stderrReadingBuffer = new ReadingBuffer();
		this.oneByteWritingBuffer = new byte[1];
		this.receiveLock = new ReentrantLock();
		this.localWindowLock = new ReentrantLock();
		this.logger = Logger.getLogger(strings[6]);
	}
	@Override
	public long creationTime() {
		return this.base.creationTime();
	}
	@Override
	public TransportAddress localAddress() {
		return this.base.localAddress();
	}
	@Override
	public TransportAddress remoteAddress() {
		return this.base.remoteAddress();
	}
	@Override
	public Map<Object, Object> attributes() {
		return this.base.attributes();
	}
	@Override
	public boolean closed() {
		return this.closed;
	}
	@Override
	public void close() {
		if(this.closed) {
			return;
		}
		// EOF is sent before CLOSE, and send errors are only logged, so close never throws.
		sendSafe(new SshMsgChannelEof(this.remoteId));
		sendSafe(new SshMsgChannelClose(this.remoteId));
		if(this.closeConfirmationRequired) {
			// Pulls messages until the peer's CLOSE handler sets closed; failures there are logged
			// and the channel is marked closed anyway.
			awaitCloseConfirmation();
		}
		this.closed = true;
	}
	@Override
	public int read() throws WrappedIOException {
		int mask = 255;
		int result = this.read(this.oneByteReadingBuffer, 0, 1);
		if(result == -1) {
			return result;
		}
		// The byte is sign-extended and then masked, so a stored byte of -1 returns 255 rather
		// than the end-of-stream value.
		result = this.oneByteReadingBuffer[0];
		return result & mask;
	}
	@Override
	public int read(byte[] buffer, int offset, int length) throws WrappedIOException {
		return this.readBuffer(this.readingBuffer, buffer, offset, length);
	}
	public int readStderr(byte[] buffer, int offset, int length) throws WrappedIOException {
		return this.readBuffer(this.stderrReadingBuffer, buffer, offset, length);
	}
	@Override
	public void write(byte value) throws WrappedIOException {
		this.oneByteWritingBuffer[0] = value;
		this.write(this.oneByteWritingBuffer, 0, 1);
	}
	@Override
	public void write(byte[] buffer, int offset, int length) throws WrappedIOException {
		int sent;
		// sendData may send fewer bytes than asked, capped by the window and packet size, so this
		// loop repeats until every byte is sent.
		while(length > 0) {
			sent = this.sendData(buffer, offset, length);
			offset += sent;
			length -= sent;
		}
	}
	@Override
	public void flush() {
	}
	@Override
	public void handle(SshMsgGlobalRequestUnknown request, com.elrorio.util.port.channel.Channel<Message> connection) {
		if(!request.wantReply) {
			return;
		}
		// A failure reply is sent only when the peer asked for one; otherwise the request is
		// ignored.
		this.sendSafe(new SshMsgRequestFailure());
	}
	@Override
	public void handle(SshMsgChannelOpenUnknown request, MessageConnection<Message> connection) {
		// The reply is addressed to the peer's sender channel, because no local channel was ever
		// created for this request.
		this.sendSafe(new SshMsgChannelOpenFailure(request.senderChannel, ChannelOpenFailureReason.SSH_OPEN_UNKNOWN_CHANNEL_TYPE, strings[0], openFailureDescription));
	}
	@Override
	public void handle(SshMsgChannelWindowAdjust adjust, MessageConnection<Message> connection) {
		// After the receive that dispatched this returns, a writer blocked in sendData on a zero
		// remote window rechecks the size.
		this.remoteWindow.increase(adjust.bytesToAdd);
	}
	@Override
	public void handle(SshMsgChannelData data, MessageConnection<Message> connection) {
		this.localWindowLock.lock();
		try {
			// Data arriving while the local window is zero is dropped without being buffered or
			// counted.
			if(this.localWindow.size() > 0L) {
				this.readingBuffer.put(data.data);
				this.localWindow.decrease(data.data.length);
			}
		}
		finally {
			this.localWindowLock.unlock();
		}
	}
	@Override
	public void handle(SshMsgChannelExtendedData data, MessageConnection<Message> connection) {
		// Only stderr extended data is kept; any other type code is dropped and does not shrink
		// the local window.
		if(data.dataTypeCode != DataType.SSH_EXTENDED_DATA_STDERR.code) {
			return;
		}
		this.localWindowLock.lock();
		try {
			if(this.localWindow.size() > 0L) {
				this.stderrReadingBuffer.put(data.data);
				this.localWindow.decrease(data.data.length);
			}
		}
		finally {
			this.localWindowLock.unlock();
		}
	}
	@Override
	public void handle(SshMsgChannelEof eof, MessageConnection<Message> connection) {
		// EOF ends both read streams, but closed stays false, so writes are still allowed.
		this.readingBuffer.close();
		this.stderrReadingBuffer.close();
	}
	@Override
	public void handle(SshMsgChannelClose close, MessageConnection<Message> connection) {
		this.closed = true;
		this.readingBuffer.close();
		this.stderrReadingBuffer.close();
	}
	@Override
	public void handle(SshMsgChannelRequestUnknown request, MessageConnection<Message> connection) {
		if(!request.wantReply) {
			return;
		}
		this.sendSafe(new SshMsgChannelFailure(this.remoteId));
	}
	@Override
	public void handle(SshMsgChannelSuccess success, MessageConnection<Message> connection) {
		this.requestSuccess = true;
	}
	@Override
	public void handle(SshMsgChannelFailure failure, MessageConnection<Message> connection) {
		this.requestSuccess = false;
	}
	@Override
	public String toString() {
		return this.base.toString();
	}
	protected int readBuffer(ReadingBuffer buffer, byte[] bytes, int offset, int length) throws WrappedIOException {
		try {
			// Pull messages from the transport until data arrives or the buffer is closed.
			while(buffer.empty() && !buffer.closed()) {
				this.receiveLock.lock();
				try {
					// Rechecked under the lock because another thread may have filled or closed
					// this buffer while this one waited for the lock.
					if(buffer.empty() && !buffer.closed()) {
						this.receive();
					}
				}
				finally {
					this.receiveLock.unlock();
				}
			}
			int count = buffer.read(bytes, offset, length);
			// Reading frees buffer space, so this may send a window adjust to let the peer send
			// more.
			this.adjustLocalWindow();
			return count;
		}
		catch(Exception e) {
			// Any failure, including one from receive, becomes -1 once the channel is closed and
			// is rethrown otherwise.
			return this.processReadingError(e);
		}
	}
	protected int sendData(byte[] buffer, int offset, int length) throws WrappedIOException {
		// Wait for the remote side to grant window space unless the channel gets closed.
		while(this.remoteWindow.size() == 0L && !this.closed) {
			this.receiveLock.lock();
			try {
				// Same double check as in readBuffer: another thread's receive may already have
				// applied a window adjust or a close.
				if(this.remoteWindow.size() == 0L && !this.closed) {
					this.receive();
				}
			}
			finally {
				this.receiveLock.unlock();
			}
		}
		this.assertNotClosed();
		// The count is the smallest of packet limit, remote window and remaining length; with a
		// limit of 32768, a window of 10000 and a length of 50000, 10000 bytes are sent.
		int count = Math.min(this.remoteMaxPacketSize, ((int)Math.min(this.remoteWindow.size(), ((long)length))));
		this.send(new SshMsgChannelData(this.remoteId, buffer, offset, count));
		this.remoteWindow.decrease(count);
		return count;
	}
	protected void adjustLocalWindow() throws WrappedIOException {
		this.localWindowLock.lock();
		try {
			// With an initial window of 30000, nothing is sent until the local window drops to
			// 10000 or less.
			if(this.localWindow.size() > this.localWindowMinSize) {
				return;
			}
			// Grant the free space minus what is still waiting to be read.
			int buffered = this.readingBuffer.available() + this.stderrReadingBuffer.available();
			// Bytes still sitting unread in either buffer are subtracted, so a slow reader is not
			// granted room it has not yet drained.
			long increment = this.localWindow.space() - buffered;
			if(increment <= 0L) {
				return;
			}
			this.send(new SshMsgChannelWindowAdjust(this.remoteId, increment));
			// The local window grows only after the adjust message is sent, so a send failure
			// leaves it unchanged.
			this.localWindow.increase(increment);
		}
		finally {
			this.localWindowLock.unlock();
		}
	}
	protected int processReadingError(Exception e) throws WrappedIOException {
		if(!this.closed) {
			throw WrappedIOException.wrap(e);
		}
		return -1;
	}
	protected void processRequestResult(boolean wantReply) throws WrappedIOException {
		if(!wantReply) {
			return;
		}
		// Must be called right after sending a request with want-reply set, since the wait loop
		// keeps pulling messages until a SUCCESS or FAILURE handler runs.
		this.awaitRequestResult();
		this.assertRequestSuccess();
		// Reset after a successful reply so the next request starts from the no-reply state; a
		// FAILURE reply throws before this point.
		this.requestSuccess = null;
	}
	protected void awaitRequestResult() throws WrappedIOException {
		// Cleared first so that a reply left over from an earlier request cannot end the loop at
		// once.
		this.requestSuccess = null;
		do {
			this.receiveLock.lock();
			try {
				this.receive();
			}
			finally {
				this.receiveLock.unlock();
			}
		} while(this.requestSuccess == null);
	}
	protected void awaitCloseConfirmation() {
		try {
			while(!this.closed) {
				this.receiveLock.lock();
				try {
					this.receive();
				}
				finally {
					this.receiveLock.unlock();
				}
			}
		}
		catch(Exception e) {
			this.logCloseConfirmationFailure(e);
		}
	}
	protected void assertNotClosed() throws WrappedIOException {
		if(!this.closed) {
			return;
		}
		throw new WrappedIOException(strings[4]);
	}
	protected void assertRequestSuccess() throws WrappedIOException {
		Boolean result = this.requestSuccess;
		// No reply recorded counts as success; only an explicit FAILURE reply throws.
		if(result == null) {
			return;
		}
		if(this.requestSuccess) {
			return;
		}
		throw new WrappedIOException(strings[1]);
	}
	protected void send(Message message) throws WrappedIOException {
		this.base.write(message);
	}
	protected void sendSafe(Message message) {
		try {
			this.send(message);
		}
		catch(Exception e) {
			this.logErrorSendMessage(e);
		}
	}
	protected void receive() throws WrappedIOException {
		// Errors from reading the transport propagate to the caller; only errors raised while
		// handling the message are caught.
		Message message = this.base.read();
		try {
			// Double dispatch: the message calls the handle overload for its own type on this
			// object, and a message type this class has no handler for lands in the catch and is
			// logged.
			message.accept(this, this.base);
		}
		catch(Exception e) {
			this.logUnsupportedMessage(message);
		}
	}
	protected void logErrorSendMessage(Throwable e) {
		if(!this.logger.isLoggable(Level.WARNING)) {
			return;
		}
		this.logger.log(Level.WARNING, strings[3], e);
	}
	protected void logUnsupportedMessage(Message message) {
		if(!this.logger.isLoggable(Level.WARNING)) {
			return;
		}
		this.logger.log(Level.WARNING, String.format(strings[8], this.localAddress(), this.remoteAddress(), message));
	}
	private void logCloseConfirmationFailure(Throwable e) {
		if(!this.logger.isLoggable(Level.FINE)) {
			return;
		}
		this.logger.log(Level.FINE, strings[2], e);
	}
	// Decodes an entry of the obfuscated string table.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		// Each character is XORed with a key that cycles through five values by position, and the
		// result is interned.
		for(int i = 0; i < chars.length; i++) {
			int key;
			switch(i % 5) {
			case 0:
				key = 79;
				break;
			case 1:
				key = 23;
				break;
			case 2:
				key = 47;
				break;
			case 3:
				key = 106;
				break;
			default:
				key = 25;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	static {
		// Fills the description used in open-failure replies and the nine-entry table used for
		// check labels, the logger name, log messages and exception text.
		openFailureDescription = decode("");
		String[] values = new String[9];
		values[0] = decode("");
		values[1] = decode("");
		values[2] = decode("");
		values[3] = decode("");
		values[4] = decode("");
		values[5] = decode("");
		values[6] = decode("");
		values[7] = decode("");
		values[8] = decode("");
		strings = values;
	}
}
