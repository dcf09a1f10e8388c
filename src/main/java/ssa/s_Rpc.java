/*
 * Carries a request/reply protocol over one TCP socket. A caller writes the 11-byte header with
 * s_write_begin, appends typed fields with the s_write_* methods and sends everything with
 * s_write_end. It then reads the reply header with s_read_begin and the reply fields with matching
 * s_read_* calls, in the order the peer wrote them. Integers are 4-byte big-endian and strings
 * carry a length prefix, with text encoding chosen by the utf8, unicode_data and unicode_sql flags
 * the owner sets. Nothing here locks; the callers in this package synchronize on the s_Rpc
 * instance around each request and its reply.
 */
package ssa;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.DriverManager;

/*
 * Remote Procedure Call
 */
final class s_Rpc
{
    /**
     * Negative codes that mark a failed request when they appear in both the op byte and the
     * reason byte of a reply header; s_read_begin also preloads them as sentinels.
     */
    private final static int RPC_NOSUP = -4;        /* RPC op not supported */
    private final static int RPC_VERSMISMATCH = -5;        /* RPCVers is incorrect */
    /**
     * Encoding switches: unicode_data gates the two-byte character methods, unicode_sql makes
     * metadata strings UTF-8, and utf8 makes both plain and metadata strings UTF-8.
     */
    private boolean unicode_data = true;
    private boolean unicode_sql = true;
    private boolean utf8 = false;

    private final static int READ_BUF_SIZE = 4096;
    private final static int WRITE_BUF_SIZE = 4096;

    private Socket s_echoSocket = null;
    private DataOutputStream s_os;
    private DataInputStream s_is;
    /**
     * Reused for every reply header so s_read_begin allocates nothing; only bytes 3 and 5 are ever
     * inspected.
     */
    private byte[] s_readheader_buf;

    /**
     * Request header template kept for the object's lifetime; s_write_begin overwrites only bytes
     * 3 and 5, so every other byte stays as the constructor set it.
     */
    private byte[] s_rpc_header;

    private String machinename;
    /**
     * Holds the last timeout that setSoTimeout accepted; it keeps its previous value when no
     * socket is open or the call fails.
     */
    private int s_timeout;

    s_Rpc()
    {
        utf8 = false;
        try
        {
            // The local host name is resolved up front; if that fails, s_connect later falls back
            // to the name of the socket's local address.
            machinename = InetAddress.getLocalHost().getHostName();
        }
        catch ( UnknownHostException e )
        {
            machinename = null;
        }

        s_echoSocket = null;

        s_rpc_header = new byte[11];
        s_rpc_header[0] = 2;        /* RPCType */
        s_rpc_header[1] = 0;        /* RPCRepl */
        s_rpc_header[2] = 0;        /* RPCPriority */
        s_rpc_header[3] = 0;        /* RPCOp */
        s_rpc_header[4] = 0;        /* RPCStatus */
        s_rpc_header[5] = 0;        /* RPCReason */
        s_rpc_header[6] = 0;        /* RPCReserved */
        s_rpc_header[7] = 1;        /* RPCVersion */
        s_rpc_header[8] = 0;        /* RPCStart */
        s_rpc_header[9] = 0;        /* RPCExecute */
        s_rpc_header[10] = 0;    /* RPCThreads */

        s_readheader_buf = new byte[11];
    }

    final String getMachineName()
    {
        return machinename;
    }

    final void setTimeout( int s_timeout )
    {
        // With no open socket the call does nothing and the stored timeout is not updated, so a
        // timeout set before s_connect is not applied.
        if ( ( s_echoSocket != null ) )
        {
            try
            {
                s_echoSocket.setSoTimeout( s_timeout );
                this.s_timeout = s_timeout;
            }
            catch ( SocketException e )
            {
                DriverManager.println( "setTimeout FAILED" );
            }
        }
    }

    final int getTimeout()
    {
        return s_timeout;
    }

    final void useUnicodeData( boolean u )
    {
        unicode_data = u;
    }

    final void useUnicodeSql( boolean u )
    {
        unicode_sql = u;
    }

    final void setUTF8( boolean u )
    {
        utf8 = u;
    }

    final boolean isUTF8()
    {
        return utf8;
    }

    final void s_connect( String sockName, int portNumber, int timeout )    throws InterruptedIOException, IOException
    {

        // A second call while connected keeps the existing socket and streams; only the no-delay
        // option below is applied again.
        if ( s_echoSocket == null )
        {
            s_echoSocket = SsaTimedSocket.getSocket( sockName, portNumber, timeout );
            OutputStream outstr = new BufferedOutputStream( s_echoSocket.getOutputStream(), WRITE_BUF_SIZE );
            s_os = new DataOutputStream( outstr );
            InputStream instr = new BufferedInputStream( s_echoSocket.getInputStream(), READ_BUF_SIZE );
            s_is = new DataInputStream( instr );

            if ( machinename == null )
            {
                // Falls back to the host name of the connection's local end, then to an empty
                // string, so getMachineName does not return null after a connect.
                machinename = s_echoSocket.getLocalAddress().getHostName();
                if ( machinename == null )
                {
                    machinename = "";
                }
            }       /* now s_os and s_is are global*/


        }

        // Turns off Nagle batching so each flushed request is sent at once instead of waiting for
        // more data.
        s_echoSocket.setTcpNoDelay( true );
    }

    final void s_disconnect() throws IOException
    {
        if ( s_echoSocket != null )
        {
            // Closing the buffered output stream flushes any bytes it still holds; clearing the
            // field lets a later s_connect open a new connection.
            s_os.close();
            s_is.close();
            s_echoSocket.close();
            s_echoSocket = null;
        }
    }

    final void s_break() throws IOException
    {
        if ( s_echoSocket != null )
        {
            // Shuts down input and closes the socket before the streams, so a read blocked on this
            // socket ends with an exception; the field is then cleared as in s_disconnect.
            s_echoSocket.shutdownInput();
            s_echoSocket.close();
            s_os.close();
            s_is.close();
            s_echoSocket = null;
        }
    }

    final void s_write_begin( int rpcType, int rpcStatus ) throws IOException
    {
        // The casts keep only the low 8 bits; for example op 1 and status 3 give the header bytes
        // 2,0,0,1,0,3,0,1,0,0,0.
        s_rpc_header[3] = ( byte ) rpcType;
        s_rpc_header[5] = ( byte ) rpcStatus;
        s_os.write( s_rpc_header, 0, 11 );
    }

    final void s_write_end() throws IOException
    {
        // Nothing reaches the peer before this flush unless the 4096-byte buffer filled, so every
        // request must end here before its reply is read.
        s_os.flush();
    }


    /**
     * Written as a 4-byte int, the same encoding as s_write_int.
     */
    final void s_write_long( int val ) throws IOException
    {
        s_os.writeInt( val );
    }

    final void s_write_int( int val ) throws IOException
    {
        s_os.writeInt( val );
    }

    final void s_write_bool( boolean val ) throws IOException
    {
        s_os.writeBoolean( val );
    }

    final void s_write_buf( byte buf[], int len ) throws IOException
    {
        // A zero or negative length writes nothing and, unlike s_write_buf_len, sends no length
        // prefix.
        if ( len > 0 )
            s_os.write( buf, 0, len );
    }

    final void s_write_buf_len( byte buf[], int len ) throws IOException
    {
        s_os.writeInt( len );
        if ( len > 0 )
            s_os.write( buf, 0, len );
    }

    final void s_write_str( String str ) throws IOException
    {
        // The prefix counts encoded bytes, so "é" goes out as length 2 in UTF-8 mode; otherwise
        // the bytes come from the platform default charset.
        if ( utf8 )
        {
            // the length sent is the number of encoded bytes
            byte[] bytes = str.getBytes( "UTF-8" );
            s_os.writeInt( bytes.length );
            if ( bytes.length > 0 )
                s_os.write( bytes, 0, bytes.length );
        }
        else
        {
            byte[] bytes = str.getBytes();
            s_write_buf_len( bytes, bytes.length );
        }
    }

    // write unicode string
    final void s_write_Wstr( String str ) throws IOException
    {
        if ( unicode_data == false )
            throw new IOException( "Unicode data not supported." );

        // The prefix is in bytes, two per UTF-16 unit: "ab" is sent as length 4 followed by 00 61
        // 00 62.
        int len = str.length() * 2;
        s_os.writeInt( len );
        if ( len > 0 )
        {
            s_os.writeChars( str );
        }
    }

    final void s_write_Wchar( char ch ) throws IOException
    {
        // Refused with an IOException when unicode_data is off, before anything is written.
        if ( unicode_data == false )
            throw new IOException( "Unicode data not supported." );

        s_os.writeChar( ch );
    }

    // write unicode string only in case driver define unicode connection
    // for all - metadata writes and such
    final void s_write_metastr( String str ) throws IOException
    {
        int len = str.length();
        if ( len > 0 )
        {
            // Either flag selects UTF-8; only when both are off are the default-charset bytes
            // used. The prefix counts encoded bytes either way.
            if ( unicode_sql || utf8 )
            {
                byte[] bytes = str.getBytes( "UTF-8" );

                s_os.writeInt( bytes.length );
                s_os.write( bytes, 0, bytes.length );
            }
            else
            {
                byte[] bytes = str.getBytes();
                s_write_buf_len( bytes, bytes.length );
            }
        }
        else
            s_os.writeInt( 0 );
    }

    final void s_write_double( double val ) throws IOException
    {
        // A single length byte comes first, so a double takes 9 bytes on the wire; s_read_double
        // skips that byte.
        s_os.writeByte( 8 );    /* number of bytes in double*/
        s_os.writeDouble( val );
    }

    final void s_write_timedate( byte[] data, int mic_sec ) throws IOException
    {
        // The length 11 covers the 7 date/time bytes plus the 4-byte microsecond int; data must
        // hold at least 7 bytes, and s_read_timedate checks for the same 11.
        s_os.writeInt( 11 );
        s_os.write( data, 0, 7 );
        s_os.writeInt( mic_sec );
    }


    final void s_read_begin() throws IOException
    {
        int rc = 0;
        // Preset to RPC_NOSUP; a complete header overwrites both bytes before they are tested.
        s_readheader_buf[3] = RPC_NOSUP;
        s_readheader_buf[5] = RPC_NOSUP;

        // When nothing is buffered, one blocking single-byte read waits for the reply to start and
        // can time out under setTimeout. rc then counts that byte, so the rest of the header is
        // read from offset rc; -1 means the peer closed the stream.
        if ( s_is.available() < 1 )
            rc = s_is.read( s_readheader_buf, 0, 1 );

        if ( rc < 0 )
            throw new IOException( "no data" );

        s_read_buf( s_readheader_buf, rc, 11 - rc );

        // An error reply carries the same code below -1 in bytes 3 and 5. For example, -5 in both
        // raises VERSMISMATCH, while -4 in byte 3 with 0 in byte 5 is accepted.
        if ( s_readheader_buf[3] < -1 && s_readheader_buf[3] == s_readheader_buf[5] )
        {
            if ( s_readheader_buf[3] == RPC_NOSUP )
                throw new IOException( "Invalid RPC: NOSUP" );
            else if ( s_readheader_buf[3] == RPC_VERSMISMATCH )
                throw new IOException( "Invalid RPC: VERSMISMATCH" );
            else
                throw new IOException( "Invalid RPC" );
        }
    }

    final void s_read_end() throws IOException
    {
    }

    final int s_read_long() throws IOException
    {
        return s_is.readInt();
    }

    final int s_read_int() throws IOException
    {
        return s_is.readInt();
    }

    final boolean s_read_bool() throws IOException
    {
        return s_is.readBoolean();
    }

    final void s_read_buf( byte[] buf, int offset, int n ) throws IOException
    {
        int count = 0;
        int act_index = offset;
        int n_left = n;
        int got;

        // Loops because a single read may return fewer bytes than asked; end of stream before n
        // bytes throws and leaves buf partly filled.
        while ( count < n )
        {
            got = s_is.read( buf, act_index, n_left );
            if ( got < 0 )
                throw new IOException( "no data" );
            count += got;
            act_index += got;
            n_left -= got;
        }
    }

    // reads n bytes, letting the buffer grow only with the data actually received
    private byte[] s_read_bytes( int n ) throws IOException
    {
        // Small lengths get an exact buffer. Larger ones are read in chunks of up to 4096 bytes,
        // so a huge length fails at end of stream instead of allocating that size up front. For n
        // = 10000, the reads add up to 4096 + 4096 + 1808 bytes, or more reads if any come back
        // short.
        if ( n <= READ_BUF_SIZE )
        {
            byte[] buf = new byte[n];
            s_read_buf( buf, 0, n );
            return buf;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream( READ_BUF_SIZE );
        byte[] chunk = new byte[READ_BUF_SIZE];
        int left = n;
        while ( left > 0 )
        {
            int got = s_is.read( chunk, 0, Math.min( left, chunk.length ) );
            if ( got < 0 )
                throw new IOException( "no data" );
            out.write( chunk, 0, got );
            left -= got;
        }
        return out.toByteArray();
    }

    final String s_read_str() throws IOException
    {
        // A zero or negative length yields an empty string without reading further.
        int n = s_is.readInt();
        if ( n > 0 )
        {
            String str = null;
            byte buf[] = s_read_bytes( n );

            try
            {
                // Decodes as UTF-8 only when utf8 is set, otherwise with the platform default
                // charset.
                if ( utf8 )
                    str = new String( buf, "UTF-8" );
                else
                    str = new String( buf );

            }
            catch ( Exception e )
            {
                /* shouldnt come here */
                str = new String( buf, 0 );
            }

            return str;

        }
        return "";
    }

    final String s_read_Wstr() throws IOException
    {
        if ( unicode_data == false )
            throw new IOException( "Unicode data not supported." );

        // The prefix is a byte count halved into a character count: length 6 reads 3 two-byte
        // chars.
        int n = s_is.readInt();
        String str;
        if ( n > 0 )
        {
            n /= 2;
            int i;
            // Initial capacity is capped at 4096 so an oversized prefix does not reserve memory
            // before the characters arrive.
            StringBuilder chars = new StringBuilder( Math.min( n, READ_BUF_SIZE ) );

            try
            {
                for ( i = 0; i < n; i++ )
                    chars.append( s_is.readChar() );
            }
            catch ( IOException e )
            {

                throw e;
            }

            str = chars.toString();
        }
        else
            str = "";

        return str;
    }

    // Reading unicode string only in case driver define unicode connection
    // for all - metadata reads and such
    final String s_read_metastr() throws IOException
    {
        String str;
        int n = s_is.readInt();
        if ( n > 0 )
        {
            byte buf[] = s_read_bytes( n );
            if ( unicode_sql || utf8 )
            {
                // Mirrors s_write_metastr: UTF-8 when either flag is set, otherwise the default
                // charset.
                str = new String( buf, "UTF-8" );
            }
            else
            {
                try
                {
                    str = new String( buf );
                }
                catch ( Exception e )
                {
                    /* shouldnt come here */
                    str = new String( buf, 0 );
                }
            }
        }
        else
            str = "";

        return str;
    }

    final double s_read_double() throws IOException
    {
        s_is.readByte();        /* number of bytes in double*/
        // The length byte is read and ignored; the value is always taken from the next 8 bytes.
        return s_is.readDouble();
    }

    final int s_read_timedate( byte[] data ) throws IOException
    {
        // Rejects any length other than 11 before consuming the payload, then reads 7 date/time
        // bytes into data and returns the microsecond int.
        if ( s_is.readInt() != 11 )
            throw new IOException( "INV_TIMEDATE_LEN_READ" );
        s_read_buf( data, 0, 7 );
        return s_is.readInt();
    }

    protected void finalize() throws Throwable
    {
        // Closes the connection if the owner never disconnected; the runtime ignores any exception
        // thrown by a finalizer.
        s_disconnect();
        s_os = null;
        s_is = null;
        super.finalize();
    }
}
