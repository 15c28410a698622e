/*
 * Opens a client socket on its own thread so a caller can stop waiting once a timer runs out. run
 * retries while the connect throws ConnectException, records any other failure as an IOException
 * and applies positive buffer sizes on success. It then either publishes the socket or, if the
 * linked sleep thread has already stopped, closes it, and finally stops the sleep thread so the
 * waiting caller wakes. linkSleepThread must be called before start, since run reads sleepThread.
 * Proxy connections go through ProxyHTTP or ProxySOCKS5, chosen by proxyType.
 */
package com.elrorio.inet.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

class TimedSocket$SocketThread extends Thread
{
	/**
	 * Volatile and written under the same monitor that isConnected uses; non-null means the
	 * connect succeeded in time.
	 */
	private volatile Socket        socket                  = null;
	private          InetAddress   address                 = null;//dest address
	private          int           port                    = 0;
	/**
	 * Set only when run ends on a failure other than ConnectException; isError tests it.
	 */
	private          IOException   exception               = null;
	private          long          timeout                 = 0;

	private          InetAddress   localAddress            = null;//source address
	private          int           localPort               = 0;

	/**
	 * Loop flag for run, cleared on success or error, or from outside through setRunning(false) so
	 * that a run still retrying stops after its current attempt.
	 */
	private volatile boolean       running                 = false;
	/**
	 * -1 keeps the platform default, because configureSocket applies only positive sizes.
	 */
	private          int           sendBufferSize          = -1;
	private          int           receiveBufferSize       = -1;
	private          boolean       useProxy                = false;
	private          String        proxyHost;
	private          int           proxyPort               = 1080;
	private          String        proxyUser;
	private          String        proxyPassword;
	/**
	 * Defaults to the same table entry that getSocketUsingProxy treats as SOCKS5.
	 */
	private          String        proxyType               = TimedSocket$SocketThread.strings[0];
	/**
	 * Used as the proxy target only when address is null, as with the host-name constructors.
	 */
	private          String        hostName                = null;
	/**
	 * Must be set through linkSleepThread before start; run reads its stop flag and stops it at
	 * the end.
	 */
	private TimedSocket$SleepThread sleepThread             = null;

	TimedSocket$SocketThread(InetAddress address, int port, long timeout)
	{
		super ();
		this.address   = address;
		this.port      = port;
		this.timeout   = timeout;
	}

	TimedSocket$SocketThread(String hostName, int port, long timeout)
	{
		super();
		this.hostName  = hostName;
		this.port      = port;
		this.timeout   = timeout;
	}

	TimedSocket$SocketThread(InetAddress address, int port, long timeout, int sendBufferSize, int recvBufferSize)
	{
		super();
		this.address           = address;
		this.port              = port;
		this.timeout           = timeout;
		this.sendBufferSize    = sendBufferSize;
		this.receiveBufferSize = recvBufferSize;
	}

	TimedSocket$SocketThread(InetAddress address, int port, InetAddress localAddress, int localPort, long timeout)
	{
		super();
		this.address      = address;
		this.port         = port;
		this.localAddress = localAddress;
		this.localPort    = localPort;
		this.timeout      = timeout;
	}

	TimedSocket$SocketThread(InetAddress address, int port, InetAddress localAddress, int localPort, long timeout, int sendBufferSize, int recvBufferSize)
	{
		super();
		this.address           = address;
		this.port              = port;
		this.localAddress      = localAddress;
		this.localPort         = localPort;
		this.timeout           = timeout;
		this.sendBufferSize    = sendBufferSize;
		this.receiveBufferSize = recvBufferSize;
	}

	/**
	 * The proxy variants set useProxy and chain to constructors without a local address, so run
	 * takes the proxy path for them.
	 */
	TimedSocket$SocketThread(InetAddress address, int port, long timeout,
							String proxyHost, int proxyPort,
							String user, String passwd, String proxyType)
	{
		this (address,port, timeout);

		this.useProxy 		= true;
		this.proxyHost 		= proxyHost;
		this.proxyPort 		= proxyPort;
		this.proxyUser 		= user;
		this.proxyPassword 	= passwd;
		this.proxyType 		= proxyType;
	}

	TimedSocket$SocketThread(String hostName, int port, long timeout,
							String proxyHost, int proxyPort,
							String user, String passwd, String proxyType)
	{
		this (hostName,port, timeout);

		this.useProxy 		= true;
		this.proxyHost 		= proxyHost;
		this.proxyPort 		= proxyPort;
		this.proxyUser 		= user;
		this.proxyPassword 	= passwd;
		this.proxyType 		= proxyType;
	}

	public void run()
	{
		Socket s = null;

		// Loops until a socket is made or a non-connect error occurs; a refused connect is retried
		// at once.
		running=true;
		while (running)
		{
			try
			{
				// With a local address, the bind-and-connect constructor is used and any proxy
				// settings are ignored.
				if (localAddress == null)
				{
					if (useProxy)
						s = getSocketUsingProxy();
					else
					{
							s = new Socket(address, port);
					}
				}
				else
					s = new Socket(address, port, localAddress, localPort);

				// s is null only if getSocketUsingProxy returned null, and then the loop tries
				// again.
				if (s != null)
				{
					configureSocket(s);
					running = false;
				}
			}
			catch (ConnectException x)
			{
				// do nothing in this case
			}
			catch (IOException x)
			{
				exception = x;
				running   = false;
			}
			catch (Exception x)
			{
				// Other exceptions, including the unsupported-type Exception from
				// getSocketUsingProxy, become an IOException that keeps only the message.
				x.printStackTrace ();
				exception = new IOException (x.getMessage ());
				running   = false;
			}
		}
		// The socket field is set only while the timer has not stopped, and isConnected reads it
		// under the same lock, so the caller never receives a socket that run is about to close.
		synchronized (this)
		{
			// the caller gave up when the timer stopped first: close a late socket
			if (s != null && sleepThread.getStop())
				try { s.close (); } catch (IOException x) { /* do nothing */ }
			else
				socket = s;
		}
		// Wakes connectWithTimeout early: setStop(true) sets the flag and interrupts the sleep.
		sleepThread.setStop (true);
	}

	public Socket getSocketUsingProxy() throws java.lang.Exception
	{
		Proxy proxy = null;

		// A null type falls back to the entry that is matched as SOCKS5 below.
		if (proxyType == null)
		{
			proxyType = TimedSocket$SocketThread.strings[0];
		}

		boolean httpProxy = proxyType.equals(TimedSocket$SocketThread.strings[2]);
		boolean socks5 = proxyType.equals(TimedSocket$SocketThread.strings[0]);

		if (httpProxy)
		{
			proxy = new ProxyHTTP(proxyHost, proxyPort);
			proxy.setUserPasswd(proxyUser, proxyPassword);
		}
		else if (socks5)
		{
			proxy = new ProxySOCKS5(proxyHost, proxyPort);
			proxy.setUserPasswd(proxyUser, proxyPassword);
		}
		else
		{
			// A type matching neither entry fails here, and run turns this into an IOException.
			throw new Exception(TimedSocket$SocketThread.strings[1]);
		}

		// A resolved address is sent as its textual IP; without one, the raw host name is passed
		// to the proxy.
		String hname = (address == null) ? hostName : address.getHostAddress();
		proxy.connect(null, hname, port, timeout);

		return proxy.getSocket();
	}

	public synchronized boolean isConnected()
	{
		return socket != null;
	}

	public boolean isRunning()
	{
		return running;
	}

	public void setRunning(boolean flag)
	{
		this.running = flag;
	}

	public boolean isError()
	{
		return exception != null;
	}

	public Socket getSocket()
	{
		return socket;
	}

	public IOException getException()
	{
		return exception;
	}

	/**
	 * Called only after a successful connect; values of zero or less leave the sizes untouched.
	 */
	private void configureSocket(Socket sock) throws SocketException
	{
		if (sendBufferSize > 0)
			sock.setSendBufferSize(sendBufferSize);
		if (receiveBufferSize > 0)
			sock.setReceiveBufferSize(receiveBufferSize);
	}

	private void setSleepThread(TimedSocket$SleepThread sleepThread)
	{
		this.sleepThread = sleepThread;
	}

	/**
	 * Static helper that lets TimedSocket fill the private sleepThread field; call it before
	 * starting the thread.
	 */
	static void linkSleepThread(TimedSocket$SocketThread st, TimedSocket$SleepThread sl)
	{
		st.setSleepThread(sl);
	}
	/**
	 * Three entries filled by the static initializer: 0 and 2 are the accepted proxy types, and 1
	 * is the message for any other type.
	 */
	private static final String[] strings;
	// decodes the string table
	static
	{
		// Each pass XORs the characters of s with a key chosen by position, interns the result and
		// stores it at slot i, and j then picks the next slot: 0, then 1, then 2, then the loop
		// ends.
		String as[] = new String[3];
		String as1[] = as;
		int i = 0;
		String s = "";
		int j = -1;
		decode:
		while (true)
		{
			char ac[] = s.toCharArray();
			int k = ac.length;
			for(int l = 0; k > l; l++)
			{
				char c = ac[l];
				int key;
				// The key for position l depends on l % 5; for example, position 7 gives 2 and so
				// key 105.
				switch(l % 5)
				{
				case 0:
					key = 10;
					break;

				case 1:
					key = 90;
					break;

				case 2:
					key = 105;
					break;

				case 3:
					key = 65;
					break;

				default:
					key = 119;
					break;
				}
				ac[l] = (char)(c ^ key);
			}
			String s1 = new String(ac).intern();
			switch(j)
			{
			case 0:
				as1[i] = s1;
				as1 = as;
				i = 2;
				s = "";
				j = 1;
				break;

			case 1:
				as1[i] = s1;
				break decode;

			default:
				as1[i] = s1;
				as1 = as;
				i = 1;
				s = "";
				j = 0;
				break;
			}
		}
		strings = as;
	}
}
