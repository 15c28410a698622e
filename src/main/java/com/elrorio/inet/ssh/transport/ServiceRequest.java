/*
 * Runs one service request over a transport session as a task. onStart registers the request and
 * accept message classes with the session, execute sends the request and reads a single reply, and
 * onError stores any failure for later inspection. The service name and session must be set before
 * the task runs.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.util.Preconditions;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public class ServiceRequest extends AbstractTask {

	private String serviceName;

	private TransportClient session;

	private Throwable error;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		Preconditions.checkString(serviceName);
		this.serviceName = serviceName;
	}

	public TransportClient getSession() {
		return session;
	}

	public void setSession(TransportClient session) {
		Preconditions.checkNotNull(session);
		this.session = session;
	}

	public boolean isValid() {
		if (Message.flowFlag || serviceName != null) {
			return session != null;
		} else {
			return false;
		}
	}

	/**
	 * Also true before the task has run, since only onError sets the error.
	 */
	public boolean isSuccessful() {
		return error == null;
	}

	public Throwable getError() {
		return error;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Numbers 5 and 6 are the SSH service request and accept message codes, so incoming
		// packets with these codes decode to these classes.
		session.registerMessage(5, SshMsgServiceRequest.class);
		session.registerMessage(6, SshMsgServiceAccept.class);
	}

	@Override
	protected void execute() throws Exception {
		SshMsgServiceRequest requestMessage = new SshMsgServiceRequest(serviceName);
		session.sendMessage(requestMessage);
		Message response = session.receiveMessage();
		// Only an accept reply counts as success; any other message raises an IOException.
		if (!(response instanceof SshMsgServiceAccept)) {
			throw new IOException(failureMessage);
		}
	}

	@Override
	protected void onError(Throwable t) {
		error = t;
	}

	private static final String failureMessage;

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		int i = 0;
		char aac[] = s.toCharArray();
		int j = (i = aac.length);
		char ac[] = aac;
		for (int k = 0; (j = i) > k; k++) {
			char ac1[] = ac;
			int l = k;
			char c = ac1[l];
			int i1 = k % 5;
			ac1[l] = (char) (c ^ (i1 == 0 ? 'O' : i1 == 1 ? 'x' : i1 == 2 ? '\r' : i1 == 3 ? ':' : '\026'));
		}

		String s1 = (new String(ac)).intern();
		int j1 = j;
		return s1;
	}

	static {
		failureMessage = decode("");
	}
}
