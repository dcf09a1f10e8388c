/*
 * Moves binary column values between JDBC and the statement handler. Getters read the column's
 * bytes through SolidTC.read and return them as an array, uppercase hex text, a SerialBlob or a
 * stream. Setters either keep a byte array for setParameterData to send later or, for streams,
 * mark the value as a blob and hand it to setData at once. The s_isBlob_ flag is the shared state
 * that decides whether setParameterData sends anything, so the setter called last wins.
 */
package solid.jdbc;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.HexFormat;

import javax.sql.rowset.serial.SerialBlob;

/**
 * Adapter of the binary types BINARY, VARBINARY and LONG VARBINARY. As text a
 * value is written in hexadecimal digits.
 */
final class SolidTB extends SolidTA
{
    private final SolidStatement stmt;
    /**
     * Bytes kept by setBytes and setString until setParameterData sends them; a stream setter
     * leaves them unused.
     */
    private byte[] value;

    SolidTB(SolidConnection conn, int indx, SolidStatement statement, SolidColProp prop)
    {
        super(conn, statement.s_stmtHandler, indx);
        stmt = statement;
    }

    int getInstanceType()
    {
        return TB;
    }

    String getString(SolidResultSet rs) throws SQLException
    {
        // Each byte becomes two uppercase digits, so bytes 0x0A and 0xFF give "0AFF".
        return HexFormat.of().withUpperCase().formatHex(getBytes(rs));
    }

    byte[] getBytes(SolidResultSet rs) throws SQLException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SolidTC.read(this, stmt, true, out);
        return out.toByteArray();
    }

    InputStream getBinaryStream(SolidResultSet rs) throws SQLException
    {
        // The length handed to the stream comes from a first pass of SolidTC.read with no output
        // buffer, which only counts the bytes.
        return new SolidBlobInputStream(s_columnnumber_, stmtHandler_, SolidTC.read(this, stmt, true, null),
                                        stmt.s_maxfieldsize_, this);
    }

    InputStream getAsciiStream(SolidResultSet rs) throws SQLException
    {
        return getBinaryStream(rs);
    }

    /** Each byte is one character. */
    public Reader getCharacterStream(SolidResultSet rs) throws SQLException
    {
        return new SolidBlobReader(s_columnnumber_, stmtHandler_, SolidTC.read(this, stmt, true, null),
                                   stmt.s_maxfieldsize_, this);
    }

    Blob getBlob(SolidResultSet rs) throws SQLException
    {
        return new SerialBlob(getBytes(rs));
    }

    void setBytes(byte[] x) throws SQLException
    {
        value = x;
        s_isBlob_ = false;
    }

    void setString(String s) throws SQLException
    {
        try {
            // Surrounding whitespace is trimmed first; parseHex accepts either case but needs an
            // even count of hex digits, so "ABC" fails and goes to s_InvCnv.
            setBytes(HexFormat.of().parseHex(s.trim()));
        } catch (IllegalArgumentException e) {
            s_InvCnv();
        }
    }

    /* The stream setters send the value at once; setParameterData then sends nothing. */

    void setBinaryStream(InputStream in, int len) throws SQLException
    {
        s_isBlob_ = true;
        setData(in, len);
    }

    void setAsciiStream(InputStream in, int len) throws SQLException
    {
        setBinaryStream(in, len);
    }

    void setCharacterStream(Reader in, int len) throws SQLException
    {
        s_isBlob_ = true;
        setData(in, len);
    }

    public void setParameterData() throws SQLException
    {
        if (s_isBlob_)
            return;
        SolidResultSet.ssa(s_connection, () -> {
            stmtHandler_.SetBinaryParam(s_columnnumber_, value);
            return null;
        });
    }
}
