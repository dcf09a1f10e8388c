/*
 * A typed property list keyed by wire property id, as connection requests and replies carry it.
 * The type of a property follows from its id by thousands (see s_getType): 0-1999 long,
 * 2000-3999 string, 4000-5999 boolean, 6000-7999 long array, 8000-9999 string array,
 * 10000-11999 boolean array, 12000-13999 bytes, 14000-14999 64-bit integer and 15000-15999 a
 * nested list. On the wire each entry is the int id followed by its value, and the list ends
 * with the id 0; s_Dbc.doProps reads the same layout. Putting an id again replaces its value.
 */
package ssa;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keys are Integer ids and values are the boxed or array types the put methods store; write walks
 * keys(), so entries go out in the Hashtable's enumeration order, not the order they were put in,
 * and read does not depend on that order.
 */
public class s_PropContainer extends Hashtable
{
    public s_PropContainer()
    {
    }

    /**
     * Computes k = propid / 1000 and maps k 0-13 by pairs to codes 0-6 and k 14 or 15 to 7 or 8:
     * 2500 gives k 2 and code 1 (string), 12345 gives code 6 (bytes), 15020 gives code 8 (nested
     * list). Ids from 16000 up, or -1000 and below, give -1, which write and read reject; since
     * division truncates toward zero, ids -999 to -1 give code 0.
     */
    static int s_getType(int propid)
    {
        int k = propid / 1000;
        if (k < 0 || k > 15)
            return -1;
        if (k >= 14)
            return k - 7;
        return k / 2;
    }

    /**
     * Every put stores its value under the id as given, with no type check; write casts by the
     * id's range, so a value must go under an id of its own type, or write fails with
     * ClassCastException, as s_putLong with id 2001 would.
     */
    void s_putLong(int id, int v)
    {
        put(new Integer(id), new Integer(v));
    }

    void s_putBoolean(int id, boolean v)
    {
        put(new Integer(id), Boolean.valueOf(v));
    }

    void s_putString(int id, String v)
    {
        put(new Integer(id), v);
    }

    void s_putStringArray(int id, String[] v)
    {
        put(new Integer(id), v);
    }

    void s_putLongArray(int id, int[] v)
    {
        put(new Integer(id), v);
    }

    /**
     * Stores the caller's array itself, so later changes to it show in this list until make_copy
     * clones it.
     */
    void s_putByte(int id, byte[] v)
    {
        put(new Integer(id), v);
    }

    /**
     * Stored as a Long, which write sends as two 32-bit halves; only ids 14000-14999 take this
     * type.
     */
    public void s_putBigInteger(int id, long v)
    {
        put(new Integer(id), new Long(v));
    }

    public void s_putProli(int id, s_PropContainer v)
    {
        put(new Integer(id), v);
    }

    /**
     * Returns null when the id is absent and throws ClassCastException when it holds another type.
     */
    s_PropContainer s_getProli(int id)
    {
        return (s_PropContainer) get(new Integer(id));
    }

    public Integer s_getLong_as_Integer(int id)
    {
        return (Integer) get(new Integer(id));
    }

    /**
     * Nested lists are copied by recursion and every array kind is cloned, so the copy shares no
     * array or list with this one; String, Integer, Boolean and Long values are immutable and are
     * shared.
     */
    s_PropContainer make_copy() throws IOException
    {
        s_PropContainer copy = new s_PropContainer();
        Enumeration e = keys();
        while (e.hasMoreElements())
        {
            Object key = e.nextElement();
            Object v = get(key);
            if (v instanceof s_PropContainer)
                v = ((s_PropContainer) v).make_copy();
            else if (v instanceof int[])
                v = ((int[]) v).clone();
            else if (v instanceof boolean[])
                v = ((boolean[]) v).clone();
            else if (v instanceof byte[])
                v = ((byte[]) v).clone();
            else if (v instanceof String[])
                v = ((String[]) v).clone();
            copy.put(key, v);
        }
        return copy;
    }

    /**
     * A nested list writes its own entries and its own closing 0, so the reader's recursion stops
     * at the right place. Id 0 is the end marker and is never usable as a property id.
     */
    void write(s_Rpc rpc) throws IOException
    {
        Enumeration e = keys();
        while (e.hasMoreElements())
        {
            Integer key = (Integer) e.nextElement();
            int id = key.intValue();
            Object v = get(key);
            rpc.s_write_int(id);
            switch (s_getType(id))
            {
                case 0:
                    rpc.s_write_long(((Integer) v).intValue());
                    break;
                case 1:
                    rpc.s_write_str((String) v);
                    break;
                case 2:
                    rpc.s_write_bool(((Boolean) v).booleanValue());
                    break;
                case 3:
                {
                    int[] a = (int[]) v;
                    rpc.s_write_int(a.length);
                    for (int i = 0; i < a.length; i++)
                        rpc.s_write_long(a[i]);
                    break;
                }
                case 4:
                {
                    String[] a = (String[]) v;
                    rpc.s_write_int(a.length);
                    for (int i = 0; i < a.length; i++)
                        rpc.s_write_str(a[i]);
                    break;
                }
                case 5:
                {
                    boolean[] a = (boolean[]) v;
                    rpc.s_write_int(a.length);
                    for (int i = 0; i < a.length; i++)
                        rpc.s_write_bool(a[i]);
                    break;
                }
                case 6:
                {
                    byte[] a = (byte[]) v;
                    // read takes this value back with readLength and s_read_buf.
                    rpc.s_write_buf_len(a, a.length);
                    break;
                }
                case 7:
                {
                    // The high 32 bits go first, then the low ones: 0x0000000100000002 goes out as
                    // 1, then 2.
                    long l = ((Long) v).longValue();
                    rpc.s_write_long((int) (l >>> 32));
                    rpc.s_write_long((int) l);
                    break;
                }
                case 8:
                    ((s_PropContainer) v).write(rpc);
                    break;
                default:
                    throw new IOException("Unknown property type " + s_getType(id));
            }
        }
        rpc.s_write_int(0);
    }

    static s_PropContainer read(s_Rpc rpc) throws IOException
    {
        s_PropContainer props = new s_PropContainer();
        int id = rpc.s_read_int();
        while (id != 0)
        {
            Object v;
            switch (s_getType(id))
            {
                case 0:
                    v = new Integer(rpc.s_read_long());
                    break;
                case 1:
                    v = rpc.s_read_str();
                    break;
                case 2:
                    v = Boolean.valueOf(rpc.s_read_bool());
                    break;
                case 3:
                {
                    int[] a = new int[readLength(rpc)];
                    for (int i = 0; i < a.length; i++)
                        a[i] = rpc.s_read_long();
                    v = a;
                    break;
                }
                case 4:
                {
                    String[] a = new String[readLength(rpc)];
                    for (int i = 0; i < a.length; i++)
                        a[i] = rpc.s_read_str();
                    v = a;
                    break;
                }
                case 5:
                {
                    boolean[] a = new boolean[readLength(rpc)];
                    for (int i = 0; i < a.length; i++)
                        a[i] = rpc.s_read_bool();
                    v = a;
                    break;
                }
                case 6:
                {
                    byte[] a = new byte[readLength(rpc)];
                    rpc.s_read_buf(a, 0, a.length);
                    v = a;
                    break;
                }
                case 7:
                {
                    // The low half is masked to 32 bits before it is or-ed in; unmasked, a low
                    // half of -1 would sign-extend and set every high bit. Halves 1 and -1 give
                    // 0x1FFFFFFFF, that is 8589934591.
                    long l = (long) rpc.s_read_long() << 32;
                    l |= rpc.s_read_long() & 0xffffffffL;
                    v = new Long(l);
                    break;
                }
                case 8:
                    v = read(rpc);
                    break;
                default:
                    throw new IOException("Unknown property type " + s_getType(id));
            }
            // A repeated id in the stream replaces the value read before it.
            props.put(new Integer(id), v);
            id = rpc.s_read_int();
        }
        return props;
    }

    /**
     * A negative count raises IOException before any array is sized by it; a count of 0 yields an
     * empty array.
     */
    private static int readLength(s_Rpc rpc) throws IOException
    {
        int len = rpc.s_read_int();
        if (len < 0)
            throw new IOException("Invalid length " + len);
        return len;
    }
}
