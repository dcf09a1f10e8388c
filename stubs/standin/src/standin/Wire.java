/*
 * Stand-in for the database server, not the real one: the wire codec of the stand-in. It reads and
 * writes the RPC framing that the driver's ssa classes speak (s_Stmt.java describes the statement
 * requests) on one socket: the 11-byte header, 4-byte big-endian ints, length-prefixed UTF-8
 * strings, UTF-16BE wide strings, doubles, timedates, buffers and property lists.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Wraps one socket's streams in 8 KB buffered data streams, so every write waits in the buffer
 * until flush is called, and every read blocks until the whole value has arrived. Ints are
 * big-endian, and strings and buffers carry a byte-count prefix. readHeader consumes all 11 header
 * bytes but returns only the sixth, the status, while header writes a fixed 11-byte sequence with
 * only the status varying. In property lists, an id divided by 1000 picks the value's encoding
 * (for example, 4009 gives 4, a boolean), id 0 ends the list, and a nested list is read by
 * recursion.
 */
final class Wire
{
    private final DataInputStream in;
    private final DataOutputStream out;

    Wire(Socket s) throws IOException
    {
        in = new DataInputStream(new BufferedInputStream(s.getInputStream(), 8192));
        out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream(), 8192));
    }

    /** Reads a request header and returns its status byte, or -1 at end of stream. */
    int readHeader() throws IOException
    {
        byte[] h = new byte[11];
        int first = in.read();
        if (first < 0)
            return -1;
        h[0] = (byte) first;
        in.readFully(h, 1, 10);
        return h[5];
    }

    void header(int status) throws IOException
    {
        out.write(new byte[] { 2, 0, 0, 1, 0, (byte) status, 0, 1, 0, 0, 0 });
    }

    void flush() throws IOException
    {
        out.flush();
    }

    int readInt() throws IOException
    {
        return in.readInt();
    }

    boolean readBool() throws IOException
    {
        return in.readBoolean();
    }

    byte[] readBytes(int n) throws IOException
    {
        if (n < 0 || n > 1 << 30)
            throw new IOException("bad length " + n);
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }

    byte[] readBuf() throws IOException
    {
        return readBytes(in.readInt());
    }

    /** str and metastr alike: byte count and UTF-8 bytes. */
    String readStr() throws IOException
    {
        int n = in.readInt();
        return n <= 0 ? "" : new String(readBytes(n), StandardCharsets.UTF_8);
    }

    String readWstr() throws IOException
    {
        int n = in.readInt();
        return n <= 0 ? "" : new String(readBytes(n), StandardCharsets.UTF_16BE);
    }

    double readDouble() throws IOException
    {
        in.readByte();
        return in.readDouble();
    }

    /** Reads a timedate: returns the 7 bytes as ints [y, mo, d, h, mi, s, micros]. */
    int[] readTimedate() throws IOException
    {
        if (in.readInt() != 11)
            throw new IOException("bad timedate length");
        byte[] b = readBytes(7);
        return new int[] { (b[0] & 0xff) << 8 | (b[1] & 0xff), b[2], b[3], b[4], b[5], b[6], in.readInt() };
    }

    void writeInt(int v) throws IOException
    {
        out.writeInt(v);
    }

    void writeBool(boolean v) throws IOException
    {
        out.writeBoolean(v);
    }

    void writeStr(String s) throws IOException
    {
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    void writeWstr(String s) throws IOException
    {
        out.writeInt(s.length() * 2);
        out.writeChars(s);
    }

    void writeBuf(byte[] b) throws IOException
    {
        out.writeInt(b.length);
        out.write(b);
    }

    void writeDouble(double d) throws IOException
    {
        out.writeByte(8);
        out.writeDouble(d);
    }

    void writeTimedate(int y, int mo, int d, int h, int mi, int s, int micros) throws IOException
    {
        out.writeInt(11);
        out.write(new byte[] { (byte) (y >> 8), (byte) y, (byte) mo, (byte) d, (byte) h, (byte) mi, (byte) s });
        out.writeInt(micros);
    }

    /** Reads a property list; values keep their wire types (Integer, String, Boolean, int[], ...). */
    Map<Integer, Object> readProps() throws IOException
    {
        Map<Integer, Object> m = new LinkedHashMap<>();
        for (int id = in.readInt(); id != 0; id = in.readInt())
        {
            Object v;
            int n;
            switch (id / 1000)
            {
                case 0: case 1: v = in.readInt(); break;
                case 2: case 3: v = readStr(); break;
                case 4: case 5: v = in.readBoolean(); break;
                case 6: case 7:
                {
                    int[] a = new int[n = in.readInt()];
                    for (int i = 0; i < n; i++)
                        a[i] = in.readInt();
                    v = a;
                    break;
                }
                case 8: case 9:
                {
                    String[] a = new String[n = in.readInt()];
                    for (int i = 0; i < n; i++)
                        a[i] = readStr();
                    v = a;
                    break;
                }
                case 10: case 11:
                {
                    boolean[] a = new boolean[n = in.readInt()];
                    for (int i = 0; i < n; i++)
                        a[i] = in.readBoolean();
                    v = a;
                    break;
                }
                case 12: case 13: v = readBuf(); break;
                case 14: v = (long) in.readInt() << 32 | (in.readInt() & 0xffffffffL); break;
                case 15: v = readProps(); break;
                default: throw new IOException("unknown property id " + id);
            }
            m.put(id, v);
        }
        return m;
    }

    /** Writes a property list of Integer, String, Boolean, Long, int[], byte[] and String[] values. */
    void writeProps(Map<Integer, Object> m) throws IOException
    {
        for (Map.Entry<Integer, Object> e : m.entrySet())
        {
            out.writeInt(e.getKey());
            Object v = e.getValue();
            if (v instanceof Integer)
                out.writeInt((Integer) v);
            else if (v instanceof String)
                writeStr((String) v);
            else if (v instanceof Boolean)
                out.writeBoolean((Boolean) v);
            else if (v instanceof Long)
                out.writeLong((Long) v);
            else if (v instanceof byte[])
                writeBuf((byte[]) v);
            else if (v instanceof String[])
            {
                out.writeInt(((String[]) v).length);
                for (String x : (String[]) v)
                    writeStr(x);
            }
            else
            {
                int[] a = (int[]) v;
                out.writeInt(a.length);
                for (int x : a)
                    out.writeInt(x);
            }
        }
        out.writeInt(0);
    }
}
