/*
 * Reads OUT parameters of a procedure call from the result set that the call returns, and inherits
 * IN parameter handling from the prepared statement. registerOutParameter marks positions through
 * registerOutPar and hasoutparams, and the type code passed to it is not used. Each execute method
 * clears outrow, so the next OUT read moves the new result set onto its first row. Every
 * index-based getter goes through out, which checks the index, positions the row once per
 * execution and computes outcol, and then through got, which keeps the NULL flag for wasNull.
 * Name-based access, and the Array, Ref, RowId, SQLXML and URL getters, throw a not-supported
 * exception.
 */
package solid.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;

/**
 * Callable statement. The call text goes to the server as it is. The only
 * way back for OUT parameters is the result set of the call: on its first
 * row, the k-th registered OUT parameter (in index order) is column k.
 * Parameters are accessed by index only; named parameters are not supported.
 */
public class SolidCallableStatement extends SolidPreparedStatement implements CallableStatement
{
    /**
     * Set by out after its single call of next and cleared by each execute method; while it is
     * true, later OUT reads stay on the current row instead of advancing.
     */
    private boolean outrow;   // result set is on its row of OUT values
    /**
     * A 1-based column index, written by out and read by the getter call that follows it in the
     * same expression, so it only ever holds the latest computation.
     */
    private int outcol;       // column of the OUT parameter being read
    /**
     * Starts false and changes only through got, so it reflects the last OUT getter that completed
     * and not calls made on the result set directly.
     */
    private boolean outnull;  // last OUT parameter read was NULL

    public SolidCallableStatement(SolidConnection conn, String sql,
                                  int resultSetType, int resultSetConcurrency)
    throws SQLException
    {
        super(conn, sql, resultSetType, resultSetConcurrency);
    }

    // Each execution gives a new row of OUT values.
    public boolean execute() throws SQLException
    {
        // Cleared before delegating so that the next OUT read calls next on the result set of this
        // run; without it, out would skip next and read the new result set before its first row.
        outrow = false;
        return super.execute();
    }

    public ResultSet executeQuery() throws SQLException
    {
        // Same reset as execute, for the query form.
        outrow = false;
        return super.executeQuery();
    }

    public int executeUpdate() throws SQLException
    {
        // Same reset for the update form, so a later OUT read still starts by positioning on the
        // first row.
        outrow = false;
        return super.executeUpdate();
    }

    /**
     * Registers an OUT parameter. Its type is the one of its result column.
     */
    public void registerOutParameter(int parix, int sqlType) throws SQLException
    {
        // Valid indexes run from 1 to param_count_; anything else raises S1093 through the
        // connection, the same state that out uses for a bad OUT index.
        if (parix < 1 || parix > param_count_) {
            s_connection.s_AddAndThrowError("S1093");
        }
        // sqlType is not passed on: the value's type comes from its result column, so any type
        // code is accepted here.
        registerOutPar(parix);
        // Set here and never cleared by this class.
        hasoutparams = true;
    }

    public void registerOutParameter(int parix, int sqlType, int scale) throws SQLException
    {
        // The scale is ignored; registration is the same as in the two-argument form.
        registerOutParameter(parix, sqlType);
    }

    public void registerOutParameter(int parix, int sqlType, String typeName) throws SQLException
    {
        // The type name is ignored in the same way.
        registerOutParameter(parix, sqlType);
    }

    /**
     * Positions the result set of the call on its first row once and sets
     * outcol to the column of OUT parameter parix.
     */
    private ResultSet out(int parix) throws SQLException
    {
        // A parameter that was not registered as OUT fails with S1093 even when its index is in
        // range; is_outpar is indexed from 1, like parix.
        if (parix < 1 || parix > param_count_ || !is_outpar[parix]) {
            s_connection.s_AddAndThrowError("S1093");
        }
        // When no execution has left a result set on the statement, S1010 is raised.
        ResultSet rs = s_resultset;
        if (rs == null) {
            s_connection.s_AddAndThrowError("S1010");
        }
        // next runs at most once per execution; later OUT reads, in any order, reuse that row.
        if (!outrow) {
            // A result set with no rows gives nothing to read OUT values from and raises D24000.
            if (!rs.next()) {
                s_connection.s_AddAndThrowError("D24000");
            }
            outrow = true;
        }
        // Counts the registered OUT parameters up to and including parix. Example: with parameter
        // 1 IN and parameters 2 and 3 OUT, parameter 2 reads column 1 and parameter 3 reads column
        // 2.
        outcol = 0;
        for (int i = 1; i <= parix; i++) {
            if (is_outpar[i]) outcol++;
        }
        return rs;
    }

    // Records whether the value just read was NULL.
    private <T> T got(T value) throws SQLException
    {
        // Runs after the column getter, because the getter's result is its argument, so wasNull on
        // the result set reports on exactly that read.
        outnull = s_resultset.wasNull();
        return value;
    }

    /**
     * One factory, so every unsupported method throws the same kind of not-supported exception.
     */
    private static SQLFeatureNotSupportedException nf()
    {
        return SolidError.s_CreateNotSupported();
    }

    /**
     * false until the first OUT read; a getter that throws leaves the previous value in place.
     */
    public boolean wasNull() throws SQLException
    {
        return outnull;
    }

    // The target out(i) is evaluated before its argument outcol.
    public String getString(int i) throws SQLException { return got(out(i).getString(outcol)); }
    /**
     * For a NULL value the result set's getter returns false, following the JDBC convention, and
     * wasNull tells that apart from a real false; the numeric getters below return 0 in the same
     * way.
     */
    public boolean getBoolean(int i) throws SQLException { return got(out(i).getBoolean(outcol)); }
    public byte getByte(int i) throws SQLException { return got(out(i).getByte(outcol)); }
    public short getShort(int i) throws SQLException { return got(out(i).getShort(outcol)); }
    public int getInt(int i) throws SQLException { return got(out(i).getInt(outcol)); }
    public long getLong(int i) throws SQLException { return got(out(i).getLong(outcol)); }
    public float getFloat(int i) throws SQLException { return got(out(i).getFloat(outcol)); }
    public double getDouble(int i) throws SQLException { return got(out(i).getDouble(outcol)); }
    public BigDecimal getBigDecimal(int i) throws SQLException { return got(out(i).getBigDecimal(outcol)); }
    @SuppressWarnings("deprecation")
    public BigDecimal getBigDecimal(int i, int scale) throws SQLException { return got(out(i).getBigDecimal(outcol, scale)); }
    public byte[] getBytes(int i) throws SQLException { return got(out(i).getBytes(outcol)); }
    public Date getDate(int i) throws SQLException { return got(out(i).getDate(outcol)); }
    public Date getDate(int i, Calendar c) throws SQLException { return got(out(i).getDate(outcol, c)); }
    public Time getTime(int i) throws SQLException { return got(out(i).getTime(outcol)); }
    public Time getTime(int i, Calendar c) throws SQLException { return got(out(i).getTime(outcol, c)); }
    public Timestamp getTimestamp(int i) throws SQLException { return got(out(i).getTimestamp(outcol)); }
    public Timestamp getTimestamp(int i, Calendar c) throws SQLException { return got(out(i).getTimestamp(outcol, c)); }
    public Object getObject(int i) throws SQLException { return got(out(i).getObject(outcol)); }
    /**
     * The conversion to the requested class is done by the result set; wasNull is updated as for
     * every other getter.
     */
    public <T> T getObject(int i, Class<T> type) throws SQLException { return got(out(i).getObject(outcol, type)); }
    public Object getObject(int i, Map<String, Class<?>> map) throws SQLException { return got(out(i).getObject(outcol, map)); }
    public Reader getCharacterStream(int i) throws SQLException { return got(out(i).getCharacterStream(outcol)); }
    public Blob getBlob(int i) throws SQLException { return got(out(i).getBlob(outcol)); }
    public Clob getClob(int i) throws SQLException { return got(out(i).getClob(outcol)); }
    public NClob getNClob(int i) throws SQLException { return got(out(i).getNClob(outcol)); }
    /**
     * Goes through getString, so outnull is updated by that call.
     */
    public String getNString(int i) throws SQLException { return getString(i); }
    /**
     * Goes through getCharacterStream, which updates outnull the same way.
     */
    public Reader getNCharacterStream(int i) throws SQLException { return getCharacterStream(i); }
    /**
     * These throw before touching the result set, so wasNull keeps the value of the previous read.
     */
    public Array getArray(int i) throws SQLException { throw nf(); }
    public Ref getRef(int i) throws SQLException { throw nf(); }
    public RowId getRowId(int i) throws SQLException { throw nf(); }
    public SQLXML getSQLXML(int i) throws SQLException { throw nf(); }
    public URL getURL(int i) throws SQLException { throw nf(); }

    // Named parameters are not supported.
    public Array getArray(String n) throws SQLException { throw nf(); }
    public BigDecimal getBigDecimal(String n) throws SQLException { throw nf(); }
    public Blob getBlob(String n) throws SQLException { throw nf(); }
    public boolean getBoolean(String n) throws SQLException { throw nf(); }
    public byte getByte(String n) throws SQLException { throw nf(); }
    public byte[] getBytes(String n) throws SQLException { throw nf(); }
    public Reader getCharacterStream(String n) throws SQLException { throw nf(); }
    public Clob getClob(String n) throws SQLException { throw nf(); }
    public Date getDate(String n) throws SQLException { throw nf(); }
    public Date getDate(String n, Calendar c) throws SQLException { throw nf(); }
    public double getDouble(String n) throws SQLException { throw nf(); }
    public float getFloat(String n) throws SQLException { throw nf(); }
    public int getInt(String n) throws SQLException { throw nf(); }
    public long getLong(String n) throws SQLException { throw nf(); }
    public Reader getNCharacterStream(String n) throws SQLException { throw nf(); }
    public NClob getNClob(String n) throws SQLException { throw nf(); }
    public String getNString(String n) throws SQLException { throw nf(); }
    public Object getObject(String n) throws SQLException { throw nf(); }
    public <T> T getObject(String n, Class<T> t) throws SQLException { throw nf(); }
    public Object getObject(String n, Map<String, Class<?>> m) throws SQLException { throw nf(); }
    public Ref getRef(String n) throws SQLException { throw nf(); }
    public RowId getRowId(String n) throws SQLException { throw nf(); }
    public SQLXML getSQLXML(String n) throws SQLException { throw nf(); }
    public short getShort(String n) throws SQLException { throw nf(); }
    public String getString(String n) throws SQLException { throw nf(); }
    public Time getTime(String n) throws SQLException { throw nf(); }
    public Time getTime(String n, Calendar c) throws SQLException { throw nf(); }
    public Timestamp getTimestamp(String n) throws SQLException { throw nf(); }
    public Timestamp getTimestamp(String n, Calendar c) throws SQLException { throw nf(); }
    public URL getURL(String n) throws SQLException { throw nf(); }
    /**
     * Registration by name is unsupported as well, so OUT parameters can only be registered by
     * position.
     */
    public void registerOutParameter(String n, int t) throws SQLException { throw nf(); }
    public void registerOutParameter(String n, int t, String s) throws SQLException { throw nf(); }
    public void registerOutParameter(String n, int t, int s) throws SQLException { throw nf(); }
    /**
     * Setting IN values by name also throws; the index-based setters come from the superclass.
     */
    public void setAsciiStream(String n, InputStream x) throws SQLException { throw nf(); }
    public void setAsciiStream(String n, InputStream x, int l) throws SQLException { throw nf(); }
    public void setAsciiStream(String n, InputStream x, long l) throws SQLException { throw nf(); }
    public void setBigDecimal(String n, BigDecimal x) throws SQLException { throw nf(); }
    public void setBinaryStream(String n, InputStream x) throws SQLException { throw nf(); }
    public void setBinaryStream(String n, InputStream x, int l) throws SQLException { throw nf(); }
    public void setBinaryStream(String n, InputStream x, long l) throws SQLException { throw nf(); }
    public void setBlob(String n, Blob x) throws SQLException { throw nf(); }
    public void setBlob(String n, InputStream x) throws SQLException { throw nf(); }
    public void setBlob(String n, InputStream x, long l) throws SQLException { throw nf(); }
    public void setBoolean(String n, boolean x) throws SQLException { throw nf(); }
    public void setByte(String n, byte x) throws SQLException { throw nf(); }
    public void setBytes(String n, byte[] x) throws SQLException { throw nf(); }
    public void setCharacterStream(String n, Reader x) throws SQLException { throw nf(); }
    public void setCharacterStream(String n, Reader x, int l) throws SQLException { throw nf(); }
    public void setCharacterStream(String n, Reader x, long l) throws SQLException { throw nf(); }
    public void setClob(String n, Clob x) throws SQLException { throw nf(); }
    public void setClob(String n, Reader x) throws SQLException { throw nf(); }
    public void setClob(String n, Reader x, long l) throws SQLException { throw nf(); }
    public void setDate(String n, Date x) throws SQLException { throw nf(); }
    public void setDate(String n, Date x, Calendar c) throws SQLException { throw nf(); }
    public void setDouble(String n, double x) throws SQLException { throw nf(); }
    public void setFloat(String n, float x) throws SQLException { throw nf(); }
    public void setInt(String n, int x) throws SQLException { throw nf(); }
    public void setLong(String n, long x) throws SQLException { throw nf(); }
    public void setNCharacterStream(String n, Reader x) throws SQLException { throw nf(); }
    public void setNCharacterStream(String n, Reader x, long l) throws SQLException { throw nf(); }
    public void setNClob(String n, NClob x) throws SQLException { throw nf(); }
    public void setNClob(String n, Reader x) throws SQLException { throw nf(); }
    public void setNClob(String n, Reader x, long l) throws SQLException { throw nf(); }
    public void setNString(String n, String x) throws SQLException { throw nf(); }
    public void setNull(String n, int t) throws SQLException { throw nf(); }
    public void setNull(String n, int t, String s) throws SQLException { throw nf(); }
    public void setObject(String n, Object x) throws SQLException { throw nf(); }
    public void setObject(String n, Object x, int t) throws SQLException { throw nf(); }
    public void setObject(String n, Object x, int t, int s) throws SQLException { throw nf(); }
    public void setRowId(String n, RowId x) throws SQLException { throw nf(); }
    public void setSQLXML(String n, SQLXML x) throws SQLException { throw nf(); }
    public void setShort(String n, short x) throws SQLException { throw nf(); }
    public void setString(String n, String x) throws SQLException { throw nf(); }
    public void setTime(String n, Time x) throws SQLException { throw nf(); }
    public void setTime(String n, Time x, Calendar c) throws SQLException { throw nf(); }
    public void setTimestamp(String n, Timestamp x) throws SQLException { throw nf(); }
    public void setTimestamp(String n, Timestamp x, Calendar c) throws SQLException { throw nf(); }
    public void setURL(String n, URL x) throws SQLException { throw nf(); }
}
