/*
 * Binds and reads wide character columns, using the character conversions of SolidTC. raw reads
 * the whole value through GetUNICODEData in chunks, and length is built on it. Byte access is
 * refused with s_InvAss. Both stream setters mark the parameter as a blob and hand the stream to
 * setData, and in that case setParameterData sends nothing itself.
 */
package solid.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

/**
 * Adapter of the wide character types WCHAR, WVARCHAR and LONG WVARCHAR: the
 * conversions of SolidTC over UNICODE data.
 */
final class SolidTW extends SolidTC
{
    SolidTW(SolidConnection conn, int indx, SolidStatement statement, SolidColProp prop)
    {
        super(conn, indx, statement, prop);
    }

    int getInstanceType()
    {
        return TW;
    }

    /** Reads the characters in blobsize chunks, at most the statement's max field size. */
    String raw() throws SQLException
    {
        // The chunk is blobsize when it is positive and 8192 otherwise.
        final int chunk = s_connection.blobsize > 0 ? s_connection.blobsize : 8192;
        // A max field size of zero or less means no limit.
        final int max = stmt.s_maxfieldsize_;
        return SolidResultSet.ssa(s_connection, () -> {
            StringBuilder b = new StringBuilder();
            int want;
            String s;
            do {
                // With chunk 8192 and max 10000, the reads ask for 8192, then 1808, then 0, which
                // ends the loop.
                want = max > 0 ? Math.min(chunk, max - b.length()) : chunk;
                if (want <= 0)
                    break;
                s = stmtHandler_.GetUNICODEData(s_columnnumber_, b.length(), want);
                b.append(s);
            } while (s.length() == want);
            return b.toString();
        });
    }

    int length() throws SQLException
    {
        return raw().length();
    }

    byte[] getBytes(SolidResultSet rs) throws SQLException
    {
        s_InvAss();
        return null;
    }

    void setUnicodeStream(InputStream in, int len) throws SQLException
    {
        s_isBlob_ = true;
        // isunicode is set only for the duration of setData, and the finally resets it even when
        // setData fails.
        isunicode = true;
        try {
            setData(in, len);
        } finally {
            isunicode = false;
        }
    }

    void setCharacterStream(Reader in, int len) throws SQLException
    {
        s_isBlob_ = true;
        setData(in, len);
    }

    public void setParameterData() throws SQLException
    {
        // Stream data is not sent here, so the stored value is skipped.
        if (s_isBlob_)
            return;
        SolidResultSet.ssa(s_connection, () -> {
            stmtHandler_.SetUNICODEParam(s_columnnumber_, value);
            return null;
        });
    }
}
