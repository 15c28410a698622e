/*
 * Static factory for client sockets whose connect gives up after a timeout. Each address-based
 * getSocket reads a system property, and when usesProxy matches it, runs the connect on a
 * TimedSocket$SocketThread raced against a TimedSocket$SleepThread in connectWithTimeout;
 * otherwise newSocket connects on the calling thread with the timeout passed to a reflected
 * connect method. The host-name overloads resolve the name first and delegate to the address
 * overloads, while the explicit-proxy overload either races a proxy connect or performs it
 * directly. All names, keys and messages come from the string table built in the static
 * initializer.
 */
package com.elrorio.inet.util;

import com.elrorio.util.ExceptionWrapper;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.Socket;

/*
 * Class:   TimedSocket
 * Purpose: Creates a Socket with a timeout (versus default, which never times out)
 */
public class TimedSocket
{
	/**
	 * When true, the explicit-proxy getSocket skips the timed thread, and SleepThread.setStop
	 * stops interrupting the sleep.
	 */
	public static boolean disabled;
    /**
     * @return a timed socket
     *
     */
    public static Socket getSocket(InetAddress address, int port, InetAddress localHost, int localPort, long timeout) throws IOException
    {
        Socket s = null;

        // The property key is table entry 6, the same key read by every overload that picks
        // between the threaded and direct paths.
        String proxyType = System.getProperty(TimedSocket.strings[6]);

        // A matching value runs the connect on a worker thread built without proxy settings, so it
        // opens a plain socket bound to the local endpoint.
        if (TimedSocket.usesProxy(proxyType))
        {
            TimedSocket$SocketThread st=new TimedSocket$SocketThread(address, port, localHost, localPort, timeout);
            s = connectWithTimeout(timeout, st);
            st = null;
        }
        else
        {
            // Zero buffer sizes keep the defaults, since newSocket applies only positive sizes.
            s = newSocket(address, port, timeout, 0, 0, localHost, localPort); //0 = default
        }
        return s;
    }

    private static boolean usesProxy(String proxyType)
    {
        // True when the value starts with any of the four table prefixes at indexes 7 to 10.
        return proxyType.startsWith(TimedSocket.strings[9]) ||
                proxyType.startsWith(TimedSocket.strings[7]) ||
                proxyType.startsWith(TimedSocket.strings[10]) ||
                proxyType.startsWith(TimedSocket.strings[8]);
    }

    /**
     * Same as the five-argument form, except that positive buffer sizes are applied after
     * connecting, on either path.
     */
    public static Socket getSocket(InetAddress address, int port, InetAddress localHost, int localPort, long timeout, int sendBufferSize, int recvBufferSize) throws IOException
    {
        Socket s = null;

        String proxyType=System.getProperty(TimedSocket.strings[6]);

        if (TimedSocket.usesProxy(proxyType))
        {
            TimedSocket$SocketThread st=new TimedSocket$SocketThread(address, port, localHost, localPort, timeout, sendBufferSize, recvBufferSize);
            s=TimedSocket.connectWithTimeout(timeout, st);
            st = null;
        }
        else
            s=TimedSocket.newSocket(address, port, timeout, sendBufferSize, recvBufferSize, localHost, localPort);
        return s;
    }

    public static Socket getSocket(InetAddress address, int port, long timeout) throws IOException
    {
        Socket s = null;
        String proxyType = System.getProperty(TimedSocket.strings[6]);
        if (TimedSocket.usesProxy(proxyType))
        {
            TimedSocket$SocketThread st = new TimedSocket$SocketThread (address, port, timeout);
            s = TimedSocket.connectWithTimeout (timeout, st);
            st = null;
        }
        else
            s=TimedSocket.newSocket(address, port,timeout, 0, 0, null, 0);//0=default
        return s;
    }

    private static Socket connectWithTimeout (long timeout, TimedSocket$SocketThread st)
            throws IOException
    {
        Socket s = null;

        // The timer starts unstopped, with the full timeout as its delay.
        TimedSocket$SleepThread sl = new TimedSocket$SleepThread(false, timeout);
        // Linking must come before st.start, because run ends by reading and setting the timer's
        // stop flag.
        TimedSocket$SocketThread.linkSleepThread (st, sl);

        st.start();
        sl.start();
        // Spins on the volatile flag until the delay runs out or the worker finishes. For example,
        // with a timeout of 5000 and a connect that succeeds after 200, the worker's setStop(true)
        // interrupts the sleep and the loop exits at about 200.
        while (!sl.getStop())
            ;

        // isConnected shares a lock with the worker's publish step, so a socket is reported only
        // if it was stored before the timer stopped.
        if (st.isConnected ())
        {
            s = st.getSocket ();
        }
        else if (st.isError ())
        {
            IOException exc = st.getException();
            st.setRunning (false);
            throw exc;
        }
        else
        {
            // On timeout the worker may still be retrying refused connects; clearing running ends
            // it after its current attempt, and any socket it opens then is closed by run because
            // the timer has stopped.
            st.setRunning (false);
            // The message is built from two table entries with the timeout value between them.
            throw new InterruptedIOException(TimedSocket.strings[11] + timeout + TimedSocket.strings[12]);
        }
        return s;
    }

    public static Socket getSocket(InetAddress address, int port, long timeout, int sendBufferSize, int recvBufferSize) throws IOException
    {
        Socket s = null;
        String proxyType=System.getProperty(TimedSocket.strings[6]);
        if (TimedSocket.usesProxy(proxyType))
        {
            TimedSocket$SocketThread st =new TimedSocket$SocketThread (address,port,timeout, sendBufferSize, recvBufferSize);

            s = TimedSocket.connectWithTimeout(timeout, st);
            st = null;
        }
        else
        {
            s=TimedSocket.newSocket(address, port, timeout, sendBufferSize, recvBufferSize, null, 0);//0=default
        }
        return s;
    }

    /**
     * Socket through an authenticated SOCKS5 or HTTP proxy
     */
    public static Socket getSocket(String hostName, int port, long timeout,
                                  String proxyHost, int proxyPort,
                                  String user, String passwd, String proxyType)
            throws IOException
    {
        Socket s = null;
        String proxyDType=System.getProperty(TimedSocket.strings[6]);

        // The race is used only when disabled is false and the property matches; otherwise the
        // proxy connect runs on the calling thread below.
        if (!TimedSocket.disabled && TimedSocket.usesProxy(proxyDType))
        {
            TimedSocket$SocketThread st = null;
            try
            {
                // When local resolution throws, the host-name constructor is used instead, so the
                // name reaches the proxy unresolved rather than failing here.
                InetAddress addr = InetAddress.getByName (hostName);
                st = new TimedSocket$SocketThread (addr,port, timeout, proxyHost,proxyPort, user, passwd, proxyType);
            }
            catch (Exception ex)
            {
                st = new TimedSocket$SocketThread (hostName,port, timeout, proxyHost,proxyPort, user, passwd, proxyType);
            }

            // This worker has useProxy set and no local address, so run connects through
            // getSocketUsingProxy.
            s = connectWithTimeout (timeout, st);
            st = null;
            return s;
        }

        {
            // Unlike the threaded branch, a failed lookup here propagates to the caller as an
            // UnknownHostException, which is an IOException.
            InetAddress addr = InetAddress.getByName (hostName);

            TimedSocket$SocketThread st = new TimedSocket$SocketThread (addr,port, timeout, proxyHost, proxyPort, user, passwd, proxyType);
            try
            {
                // Called directly, so refused connects are not retried, and the only time limit is
                // the timeout handed to the proxy's connect.
                s =  st.getSocketUsingProxy ();
                if (s == null)
                    throw new Exception (TimedSocket.strings[13]);
            }
            catch (Exception ex)
            {
                // Every failure, including an unsupported proxy type or a null socket, becomes an
                // IOException carrying only the original message.
                throw new IOException (ex.getMessage ());
            }
        }

        return s;
    }

    public static Socket getSocket(String hostName, int port, long timeout) throws IOException
    {
        // The name lookup happens before any timing starts, so it is not bounded by timeout.
        InetAddress address=InetAddress.getByName(hostName);
        return TimedSocket.getSocket(address, port,timeout);
    }

    public static Socket getSocket(String hostName, int port, long timeout, int sendBufferSize, int recvBufferSize) throws IOException
    {
        InetAddress address=InetAddress.getByName(hostName);

        return TimedSocket.getSocket(address, port, timeout, sendBufferSize, recvBufferSize);
    }

    private static Socket newSocket(InetAddress address, int port, long timeout, int sendBufferSize, int recvBufferSize, InetAddress lHost, int lPort) throws IOException
    {
        try
        {
            // The socket class, endpoint types and method names are all table entries resolved by
            // reflection at run time.
            Class clsSocket=Class.forName(TimedSocket.strings[0]);
            Socket sock=(Socket) clsSocket.newInstance();
            Class clsEndpointParam=Class.forName(TimedSocket.strings[4]);
            // The connect method takes one endpoint and an int timeout.
            Class[] classesMethod={clsEndpointParam, int.class};

            // endpoint objects are built from (address, port)
            Class[] classesConstructor=new Class[2];
            classesConstructor[0]=Class.forName(TimedSocket.strings[3]);
            classesConstructor[1]=int.class;
            // One constructor, taking the address class from entry 3 and an int, builds both the
            // local and the remote endpoint.
            Constructor constructEndpoint=Class.forName(TimedSocket.strings[5]).getConstructor(classesConstructor);
            Object[] objParams=new Object [2];

            if (lHost != null)
            {
                // local endpoint first, when one is given
                objParams[0]=lHost;
                objParams[1]= new Integer (lPort);
                Object objLocalEndpoint =constructEndpoint.newInstance(objParams);
                Object[] localEndpointArgs=new Object[1];
                localEndpointArgs[0]=objLocalEndpoint;
                Class[] localEndpointTypes=new Class[1];
                localEndpointTypes[0]=clsEndpointParam;
                // The one-argument method named by entry 2 runs on the socket before the connect
                // call below.
                clsSocket.getMethod(TimedSocket.strings[2], localEndpointTypes).invoke(sock, localEndpointArgs);
            }

            // objParams is reused: overwriting both slots turns it into the remote endpoint's
            // arguments.
            objParams[0]=address;
            objParams[1]=new Integer(port);
            Object objEndpoint=constructEndpoint.newInstance(objParams);

            Object[] objParamsMethod=new Object[2];
            objParamsMethod[0]=objEndpoint;
            // The cast keeps only the low 32 bits, so a timeout of 3000000000 becomes -1294967296.
            objParamsMethod[1]=new Integer((int) timeout);

            clsSocket.getMethod(TimedSocket.strings[1], classesMethod).invoke(sock, objParamsMethod);

            // Buffer sizes are set after the connect, and zero or negative values leave the
            // defaults.
            if (sendBufferSize > 0)
                sock.setSendBufferSize(sendBufferSize);
            if (recvBufferSize > 0)
                sock.setReceiveBufferSize(recvBufferSize);

            return sock;
        }
        catch (InvocationTargetException ex)
        {
            // An exception thrown inside an invoked method arrives wrapped, so its target is
            // handed to ExceptionWrapper.wrap and the result is thrown.
            throw ExceptionWrapper.wrap(ex.getTargetException());
        }
        catch (Exception ex)
        {

            // Reflection failures, such as a missing class or method, are passed to the wrapper as
            // they are.
            throw ExceptionWrapper.wrap(ex);
        }
    }

    private TimedSocket()
    {
    }
    
    /**
     * Fourteen entries: 0 to 5 name the reflected classes and methods, 6 is the property key, 7 to
     * 10 are the usesProxy prefixes and 11 to 13 are messages.
     */
    private static final String[] strings;
// decodes the string table
static
{
	// Uses the same scheme as in TimedSocket$SocketThread with a different five-value key: each
	// pass XORs s by position, interns the result into slot i, and the switch on j advances i from
	// 0 up to 13 before leaving the loop.
	String as[] = new String[14];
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
            // For example, character 6 gives 6 % 5 = 1 and so takes key 30.
            switch (l % 5)
            {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 48;
                    break;
            }
            ac[l] = (char) (c ^ key);
		}
		String s1 = new String(ac).intern();
        switch (j)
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
                as1 = as;
                i = 3;
                s = "";
                j = 2;
                break;
            case 2:
                as1[i] = s1;
                as1 = as;
                i = 4;
                s = "";
                j = 3;
                break;
            case 3:
                as1[i] = s1;
                as1 = as;
                i = 5;
                s = "";
                j = 4;
                break;
            case 4:
                as1[i] = s1;
                as1 = as;
                i = 6;
                s = "";
                j = 5;
                break;
            case 5:
                as1[i] = s1;
                as1 = as;
                i = 7;
                s = "";
                j = 6;
                break;
            case 6:
                as1[i] = s1;
                as1 = as;
                i = 8;
                s = "";
                j = 7;
                break;
            case 7:
                as1[i] = s1;
                as1 = as;
                i = 9;
                s = "";
                j = 8;
                break;
            case 8:
                as1[i] = s1;
                as1 = as;
                i = 10;
                s = "";
                j = 9;
                break;
            case 9:
                as1[i] = s1;
                as1 = as;
                i = 11;
                s = "";
                j = 10;
                break;
            case 10:
                as1[i] = s1;
                as1 = as;
                i = 12;
                s = "";
                j = 11;
                break;
            case 11:
                as1[i] = s1;
                as1 = as;
                i = 13;
                s = "";
                j = 12;
                break;
            case 12:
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
	// Assigned only after every slot has been filled.
	strings = as;
}
}
