/*
 * One typed value: a parameter of a statement or a column of a buffered row. The value is kept
 * in the Java form of its data type (String for the character and decimal types, Integer, Long,
 * Double, byte[], SsaTimestamp for the date and time types) and converted on assignment and on
 * reading. On the wire a value is `int indicator` (0 NULL, 1 a value follows, 2 the parameter
 * went out before as long-data chunks) and then the value in the encoding of its data type:
 * character and decimal types as str, the wide types as Wstr, BIT to INTEGER as int, BIGINT as
 * two ints (high, low), floating types as double, date and time types as timedate and binary
 * types as a length-prefixed buffer.
 */
package ssa;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

final class s_AttrVal
{
    private static final int CHARS = 0, WIDE = 1, DECIMAL = 2, INT = 3, BIGINT = 4, DOUBLE = 5,
                             DATETIME = 6, BINARY = 7;

    boolean s_has_value = false;
    private final int kind;
    private Object value = null;
    private byte[] bytes = null;    // 8-bit form of a character value, made when first read
    private s_Wblob blob = null;    // long data being sent for this parameter
    private boolean blobsent = false;

    private s_AttrVal(int rtype)
    {
        switch (rtype)
        {
            case SSA.RSSQLDT_WCHAR:
            case SSA.RSSQLDT_WVARCHAR:
            case SSA.RSSQLDT_WLONGVARCHAR:
                kind = WIDE;
                break;
            case SSA.RSSQLDT_NUMERIC:
            case SSA.RSSQLDT_DECIMAL:
                kind = DECIMAL;
                break;
            case SSA.RSSQLDT_BIT:
            case SSA.RSSQLDT_TINYINT:
            case SSA.RSSQLDT_SMALLINT:
            case SSA.RSSQLDT_INTEGER:
                kind = INT;
                break;
            case SSA.RSSQLDT_BIGINT:
                kind = BIGINT;
                break;
            case SSA.RSSQLDT_FLOAT:
            case SSA.RSSQLDT_REAL:
            case SSA.RSSQLDT_DOUBLE:
                kind = DOUBLE;
                break;
            case SSA.RSSQLDT_DATE:
            case SSA.RSSQLDT_TIME:
            case SSA.RSSQLDT_TIMESTAMP:
                kind = DATETIME;
                break;
            case SSA.RSSQLDT_BINARY:
            case SSA.RSSQLDT_VARBINARY:
            case SSA.RSSQLDT_LONGVARBINARY:
                kind = BINARY;
                break;
            default:
                kind = CHARS;
        }
    }

    static s_AttrVal valueObjectFactory(s_AttrType t) throws SsaException
    {
        return new s_AttrVal(t.s_rtype);
    }

    // Ends the long data of this parameter, if it is still being sent.
    void s_write_daxvalue(int stmtid, int parIndex0) throws IOException, SsaException
    {
        if (blob != null)
        {
            blob.close();
            blob = null;
            blobsent = true;
        }
    }

    boolean hasOpenBlob()
    {
        return blob != null;
    }

    void s_clear()
    {
        if (blob != null)
            blob.cancel();
        blob = null;
        blobsent = false;
        value = null;
        bytes = null;
        s_has_value = false;
    }

    // Sends long data for this parameter through an s_Wblob of the statement: a String as
    // UTF-16 characters, bytes as they are.
    void putlong(s_Stmt stmt, int parnr, Object data) throws SsaException
    {
        if (blob == null)
        {
            s_clear();
            blob = new s_Wblob(stmt, parnr);
        }
        if (data instanceof String)
            blob.PutUNICODEData((String) data, ((String) data).length());
        else
            blob.PutByteData((byte[]) data, ((byte[]) data).length);
    }

    void endlong() throws SsaException
    {
        if (blob != null)
            blob.close();
        blob = null;
        blobsent = true;
        value = null;
        s_has_value = true;
    }

    // Takes over the value of the same parameter of an earlier preparation.
    void copy(s_AttrVal from)
    {
        value = from.value;
        blobsent = from.blobsent;
        s_has_value = from.s_has_value;
    }

    boolean isNull()
    {
        return value == null;
    }

    void setNull()
    {
        s_clear();
        s_has_value = true;
    }

    // Assigns a value of any of the Java forms, converted to this value's data type.
    void assign(Object v) throws SsaException
    {
        s_clear();
        try
        {
            switch (kind)
            {
                case CHARS:
                case WIDE:
                    value = tostring(v);
                    break;
                case DECIMAL:
                    value = new BigDecimal(tostring(v).trim()).toPlainString();
                    break;
                case INT:
                    value = new Integer(tonumber(v).intValue());
                    break;
                case BIGINT:
                    value = new Long(tonumber(v).longValue());
                    break;
                case DOUBLE:
                    value = new Double(tonumber(v).doubleValue());
                    break;
                case DATETIME:
                    value = totimestamp(v);
                    break;
                default:
                    value = v instanceof byte[] ? v : tostring(v).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        catch (RuntimeException e)
        {
            throw new SsaException("22005");
        }
        s_has_value = true;
    }

    private static String tostring(Object v)
    {
        if (v instanceof byte[])
            return new String((byte[]) v, StandardCharsets.ISO_8859_1);
        if (v instanceof BigDecimal)
            return ((BigDecimal) v).toPlainString();
        if (v instanceof SsaTimestamp)
        {
            SsaTimestamp t = (SsaTimestamp) v;
            return java.sql.Timestamp.valueOf(java.time.LocalDateTime.of(t.year, t.month, t.day,
                                              t.hour, t.minute, t.second, t.fraction)).toString();
        }
        return v.toString();
    }

    private static BigDecimal tonumber(Object v)
    {
        if (v instanceof Double || v instanceof Float)
            return BigDecimal.valueOf(((Number) v).doubleValue());
        if (v instanceof Number)
            return new BigDecimal(v.toString());
        return new BigDecimal(tostring(v).trim());
    }

    private static SsaTimestamp totimestamp(Object v)
    {
        if (v instanceof SsaDate)
        {
            SsaDate d = (SsaDate) v;
            return new SsaTimestamp(d.year, d.month, d.day, 0, 0, 0, 0);
        }
        if (v instanceof SsaTime)
        {
            SsaTime t = (SsaTime) v;
            return new SsaTimestamp(0, 0, 0, t.hour, t.minute, t.second, 0);
        }
        if (v instanceof SsaTimestamp)
        {
            SsaTimestamp t = (SsaTimestamp) v;
            return new SsaTimestamp(t.year, t.month, t.day, t.hour, t.minute, t.second, t.fraction);
        }
        String s = tostring(v).trim();
        if (s.indexOf(':') < 0)
        {
            java.time.LocalDate d = java.sql.Date.valueOf(s).toLocalDate();
            return new SsaTimestamp(d.getYear(), d.getMonthValue(), d.getDayOfMonth(), 0, 0, 0, 0);
        }
        if (s.indexOf('-') < 0)
        {
            java.time.LocalTime t = java.sql.Time.valueOf(s).toLocalTime();
            return new SsaTimestamp(0, 0, 0, t.getHour(), t.getMinute(), t.getSecond(), 0);
        }
        java.time.LocalDateTime ts = java.sql.Timestamp.valueOf(s).toLocalDateTime();
        return new SsaTimestamp(ts.getYear(), ts.getMonthValue(), ts.getDayOfMonth(), ts.getHour(),
                                ts.getMinute(), ts.getSecond(), ts.getNano());
    }

    String getString()
    {
        return value == null ? null : tostring(value);
    }

    // The 8-bit form of a character value: UTF-8 on a UTF-8 connection, else ISO-8859-1.
    byte[] getBytes(boolean utf8)
    {
        if (value instanceof byte[])
            return (byte[]) value;
        if (bytes == null && value != null)
            bytes = getString().getBytes(utf8 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
        return bytes;
    }

    BigDecimal getNumber() throws SsaException
    {
        try
        {
            return tonumber(value);
        }
        catch (RuntimeException e)
        {
            throw new SsaException("22005");
        }
    }

    SsaTimestamp getTimestamp() throws SsaException
    {
        try
        {
            return totimestamp(value);
        }
        catch (RuntimeException e)
        {
            throw new SsaException("22005");
        }
    }

    void write_value(s_Rpc rpc) throws IOException, SsaException
    {
        if (blobsent)
        {
            rpc.s_write_int(2);
            return;
        }
        if (value == null)
        {
            rpc.s_write_int(0);
            return;
        }
        rpc.s_write_int(1);
        switch (kind)
        {
            case CHARS:
            case DECIMAL:
                rpc.s_write_str((String) value);
                break;
            case WIDE:
                rpc.s_write_Wstr((String) value);
                break;
            case INT:
                rpc.s_write_int(((Integer) value).intValue());
                break;
            case BIGINT:
            {
                long l = ((Long) value).longValue();
                rpc.s_write_int((int) (l >>> 32));
                rpc.s_write_int((int) l);
                break;
            }
            case DOUBLE:
                rpc.s_write_double(((Double) value).doubleValue());
                break;
            case DATETIME:
            {
                SsaTimestamp t = (SsaTimestamp) value;
                byte[] d = { (byte) (t.year >> 8), (byte) t.year, (byte) t.month, (byte) t.day,
                             (byte) t.hour, (byte) t.minute, (byte) t.second };
                rpc.s_write_timedate(d, t.fraction / 1000);
                break;
            }
            default:
            {
                byte[] b = (byte[]) value;
                rpc.s_write_buf_len(b, b.length);
            }
        }
    }

    void read_value(s_Rpc rpc) throws IOException, SsaException
    {
        s_clear();
        s_has_value = true;
        if (rpc.s_read_int() == 0)
            return;
        switch (kind)
        {
            case CHARS:
            case DECIMAL:
                value = rpc.s_read_str();
                break;
            case WIDE:
                value = rpc.s_read_Wstr();
                break;
            case INT:
                value = new Integer(rpc.s_read_int());
                break;
            case BIGINT:
            {
                long l = (long) rpc.s_read_int() << 32;
                value = new Long(l | (rpc.s_read_int() & 0xffffffffL));
                break;
            }
            case DOUBLE:
                value = new Double(rpc.s_read_double());
                break;
            case DATETIME:
            {
                byte[] d = new byte[7];
                int micros = rpc.s_read_timedate(d);
                value = new SsaTimestamp(((d[0] & 0xff) << 8) | (d[1] & 0xff), d[2], d[3], d[4], d[5],
                                         d[6], micros * 1000);
                break;
            }
            default:
            {
                int n = rpc.s_read_int();
                if (n < 0)
                    throw new IOException("Invalid length " + n);
                byte[] b = new byte[n];
                rpc.s_read_buf(b, 0, n);
                value = b;
            }
        }
    }
}
