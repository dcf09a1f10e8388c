/*
 * Converts 8-bit character column values to and from JDBC types. Reading always goes through the
 * static read loop, which fetches the column in chunks bounded by the statement's max field size
 * and either collects the bytes or only counts them. raw decodes those bytes with the connection's
 * charset, getString adds optional blank padding, and the other getters build on getString or on
 * the byte count. Setters turn their input into text in value and clear s_isBlob_, except the
 * stream setters that call setData, which send at once and set s_isBlob_ so that setParameterData
 * skips the value.
 */
package solid.jdbc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

import javax.sql.rowset.serial.SerialClob;

import ssa.SSA;

/**
 * Adapter of the 8-bit character types CHAR, VARCHAR and LONG VARCHAR. The
 * bytes are UTF-8 on a UTF-8 connection, ISO-8859-1 otherwise.
 */
class SolidTC extends SolidTA
{
    final SolidStatement stmt;
    /**
     * Column properties; may be null, and then no padding is applied.
     */
    final SolidColProp prop;
    /**
     * Text held by setString and encoded with charset() when setParameterData runs.
     */
    String value;

    SolidTC(SolidConnection conn, int indx, SolidStatement statement, SolidColProp prop)
    {
        super(conn, statement.s_stmtHandler, indx);
        stmt = statement;
        this.prop = prop;
    }

    int getInstanceType()
    {
        return TC;
    }

    Charset charset()
    {
        // Chosen per call from the connection, so raw, getBytes and setParameterData agree on the
        // encoding.
        return s_connection.isUTF8 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
    }

    /**
     * Reads the bytes of a character (binary: a binary) column in blobsize
     * chunks, at most the statement's max field size, into out, or only counts
     * them when out is null.
     * @return the number of bytes
     */
    static int read(final SolidTA ta, SolidStatement stmt, final boolean binary, final ByteArrayOutputStream out)
        throws SQLException
    {
        // A connection blobsize of zero or less falls back to 8192-byte chunks.
        final int chunk = ta.s_connection.blobsize > 0 ? ta.s_connection.blobsize : 8192;
        final int max = stmt.s_maxfieldsize_;
        return SolidResultSet.ssa(ta.s_connection, () -> {
            byte[] buf = new byte[chunk];
            int off = 0, n, want;
            do {
                // With a max field size the request shrinks to what is left: with chunk 8192 and
                // max 10000 it asks for 8192, then 1808, then 0, which ends the loop and returns
                // 10000.
                want = max > 0 ? Math.min(chunk, max - off) : chunk;
                if (want <= 0)
                    break;
                // off is passed as the column offset, so each call continues where the previous
                // one stopped.
                n = binary ? ta.stmtHandler_.GetBinaryData(ta.s_columnnumber_, off, buf, want)
                           : ta.stmtHandler_.Get8BitStringData(ta.s_columnnumber_, off, buf, want);
                if (n > 0) {
                    if (out != null)
                        out.write(buf, 0, n);
                    off += n;
                }
            } while (n == want);
            return off;
        });
    }

    /** The value as stored, without padding. */
    String raw() throws SQLException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        read(this, stmt, false, out);
        return new String(out.toByteArray(), charset());
    }

    /** Length of the value for the blob streams: bytes here, characters for TW. */
    int length() throws SQLException
    {
        return read(this, stmt, false, null);
    }

    String getString(SolidResultSet rs) throws SQLException
    {
        String s = raw();
        // When prop is null n is 0, which can never exceed the length, so the prop fields below
        // are not touched.
        int n = prop == null ? 0 : prop.s_ci_len;
        // Padding applies only with useCharPadding, for CHAR or WCHAR columns shorter than 32768:
        // with length 5, "ab" becomes "ab   ".
        if (s_connection.useCharPadding && n > s.length() && n < 32768
            && (prop.s_ci_sqltype == Types.CHAR || prop.s_ci_sqltype == SSA.RSSQLDT_WCHAR)) {
            StringBuilder b = new StringBuilder(n).append(s);
            while (b.length() < n)
                b.append(' ');
            s = b.toString();
        }
        return s;
    }

    private BigDecimal num(SolidResultSet rs) throws SQLException
    {
        // Parses the possibly padded text, so the numeric getters and getBoolean share one
        // conversion.
        return SolidTN.parse(this, getString(rs));
    }

    boolean getBoolean(SolidResultSet rs) throws SQLException
    {
        return num(rs).signum() != 0;
    }

    byte getByte(SolidResultSet rs) throws SQLException
    {
        return (byte) SolidTN.toLong(this, rs, num(rs), Byte.MAX_VALUE);
    }

    short getShort(SolidResultSet rs) throws SQLException
    {
        return (short) SolidTN.toLong(this, rs, num(rs), Short.MAX_VALUE);
    }

    int getInt(SolidResultSet rs) throws SQLException
    {
        return (int) SolidTN.toLong(this, rs, num(rs), Integer.MAX_VALUE);
    }

    long getLong(SolidResultSet rs) throws SQLException
    {
        return SolidTN.toLong(this, rs, num(rs), Long.MAX_VALUE);
    }

    float getFloat(SolidResultSet rs) throws SQLException
    {
        return num(rs).floatValue();
    }

    double getDouble(SolidResultSet rs) throws SQLException
    {
        return num(rs).doubleValue();
    }

    BigDecimal getBigDecimal(SolidResultSet rs, int scale) throws SQLException
    {
        return num(rs).setScale(scale, RoundingMode.HALF_UP);
    }

    BigDecimal getBigDecimal(SolidResultSet rs) throws SQLException
    {
        return num(rs);
    }

    byte[] getBytes(SolidResultSet rs) throws SQLException
    {
        // Re-encodes the padded text, so the padding blanks are included in the bytes.
        return getString(rs).getBytes(charset());
    }

    Date getDate(SolidResultSet rs) throws SQLException
    {
        return getDate(rs, null);
    }

    Date getDate(SolidResultSet rs, Calendar cal) throws SQLException
    {
        return SolidTTs.date(this, SolidTTs.parse(this, getString(rs)), cal);
    }

    Time getTime(SolidResultSet rs) throws SQLException
    {
        return getTime(rs, null);
    }

    Time getTime(SolidResultSet rs, Calendar cal) throws SQLException
    {
        return SolidTTs.time(this, SolidTTs.parse(this, getString(rs)), cal);
    }

    Timestamp getTimestamp(SolidResultSet rs) throws SQLException
    {
        return getTimestamp(rs, null);
    }

    Timestamp getTimestamp(SolidResultSet rs, Calendar cal) throws SQLException
    {
        return SolidTTs.stamp(this, SolidTTs.parse(this, getString(rs)), cal);
    }

    InputStream getAsciiStream(SolidResultSet rs) throws SQLException
    {
        // The stream is given the byte count from a counting pass of read.
        return new SolidBlobInputStream(s_columnnumber_, stmtHandler_, length(), stmt.s_maxfieldsize_, this);
    }

    InputStream getBinaryStream(SolidResultSet rs) throws SQLException
    {
        return getAsciiStream(rs);
    }

    InputStream getUnicodeStream(SolidResultSet rs) throws SQLException
    {
        // Encodes as UTF-16BE, two bytes for each char.
        return new ByteArrayInputStream(getString(rs).getBytes(StandardCharsets.UTF_16BE));
    }

    public Reader getCharacterStream(SolidResultSet rs) throws SQLException
    {
        // the blob reader takes each byte for a character
        if (s_connection.isUTF8 && getInstanceType() == TC)
            return new StringReader(getString(rs));
        return new SolidBlobReader(s_columnnumber_, stmtHandler_, length(), stmt.s_maxfieldsize_, this);
    }

    Clob getClob(SolidResultSet rs) throws SQLException
    {
        return new SerialClob(getString(rs).toCharArray());
    }

    void setString(String s) throws SQLException
    {
        value = s;
        s_isBlob_ = false;
    }

    void setBoolean(boolean x) throws SQLException
    {
        setString(x ? "1" : "0");
    }

    void setByte(byte x) throws SQLException
    {
        setString(String.valueOf(x));
    }

    void setShort(short x) throws SQLException
    {
        setString(String.valueOf(x));
    }

    void setInt(int x) throws SQLException
    {
        setString(String.valueOf(x));
    }

    void setLong(long x) throws SQLException
    {
        setString(String.valueOf(x));
    }

    void setFloat(float x) throws SQLException
    {
        setString(String.valueOf(x));
    }

    void setDouble(double x) throws SQLException
    {
        setString(String.valueOf(x));
    }

    void setBigDecimal(BigDecimal x) throws SQLException
    {
        setString(x.toPlainString());
    }

    void setDate(Date x) throws SQLException
    {
        setDate(x, null);
    }

    void setDate(Date x, Calendar cal) throws SQLException
    {
        // Keeps characters 0 to 9 of the formatted timestamp.
        setString(SolidTTs.str(SolidTTs.of(x, cal)).substring(0, 10));
    }

    void setTime(Time x) throws SQLException
    {
        setTime(x, null);
    }

    void setTime(Time x, Calendar cal) throws SQLException
    {
        // Keeps characters 11 to 18 of the formatted timestamp.
        setString(SolidTTs.str(SolidTTs.of(x, cal)).substring(11, 19));
    }

    void setTimestamp(Timestamp x) throws SQLException
    {
        setTimestamp(x, null);
    }

    void setTimestamp(Timestamp x, Calendar cal) throws SQLException
    {
        setString(SolidTTs.str(SolidTTs.of(x, cal)));
    }

    /* The stream setters send the value at once; setParameterData then sends nothing. */

    void setAsciiStream(InputStream in, int len) throws SQLException
    {
        s_isBlob_ = true;
        setData(in, len);
    }

    void setUnicodeStream(InputStream in, int len) throws SQLException
    {
        // len counts bytes and UTF-16BE uses two per char, so 10 bytes become a limit of 5
        // characters.
        setCharacterStream(new InputStreamReader(in, StandardCharsets.UTF_16BE), len / 2);
    }

    void setCharacterStream(Reader in, int len) throws SQLException
    {
        if (!s_connection.isUTF8) {
            s_isBlob_ = true;
            setData(in, len);
            return;
        }
        // setData(Reader) sends each character as one byte: read the text and send it as UTF-8
        StringBuilder b = new StringBuilder();
        char[] buf = new char[4096];
        try {
            // Reads until len characters are collected or read returns zero or less; each read
            // asks at most for the characters still missing.
            for (int n; b.length() < len && (n = in.read(buf, 0, Math.min(buf.length, len - b.length()))) > 0; )
                b.append(buf, 0, n);
        } catch (IOException e) {
            // Reports the failure through the connection's s_AddAndThrowError.
            s_connection.s_AddAndThrowError("D1009");
        }
        // Stored as ordinary text, so setParameterData sends it encoded as UTF-8.
        setString(b.toString());
    }

    public void setParameterData() throws SQLException
    {
        if (s_isBlob_)
            return;
        // Text the charset cannot represent, such as a euro sign on an ISO-8859-1 connection, goes
        // to s_InvCnv before any bytes are built.
        if (!charset().newEncoder().canEncode(value))
            s_InvCnv();
        // Encoded outside the lambda so the native call gets a final array and its exact length.
        final byte[] b = value.getBytes(charset());
        SolidResultSet.ssa(s_connection, () -> {
            stmtHandler_.Set8BitStringParam(s_columnnumber_, b, b.length);
            return null;
        });
    }
}
