/*
 * Opens the TCP socket of an RPC connection within the login timeout. A timeout of 0 waits as
 * long as the system does; a connect that runs out of time throws SocketTimeoutException, an
 * InterruptedIOException.
 */
package ssa;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

final class SsaTimedSocket
{
    private SsaTimedSocket()
    {
    }

    static Socket getSocket(String host, int port, int timeoutMs) throws IOException
    {
        Socket socket = new Socket();
        try
        {
            socket.connect(new InetSocketAddress(host, port), timeoutMs);
        }
        catch (IOException e)
        {
            socket.close();
            throw e;
        }
        return socket;
    }
}
