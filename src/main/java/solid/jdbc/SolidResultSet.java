/*
 * Presents a statement's server cursor as a read-only JDBC result set, mapping logical row
 * positions onto FetchNext, FetchPrev and FetchRelative calls of the statement handle. Every move
 * goes through go, which reads forward until it reaches the target or the end, records the row
 * count once the end is found, and then moves the server cursor by the gap between its tracked
 * position and the target. Column getters go through col, which checks the open state, the column
 * range and the row position and reads the NULL indicator before the column's type adapter
 * converts the value; column properties are fetched lazily for each column. Handle calls run
 * through ssa, under the connection's mutex, with their exceptions turned into SQL states. The
 * nested empty result set has no statement and describes a fixed set of metadata columns.
 */
package solid.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.DataTruncation;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Map;

import javax.sql.rowset.RowSetMetaDataImpl;

import ssa.SSA;
import ssa.SSA_STMT;
import ssa.SsaException;

/**
 * Result set over the cursor of a statement. The cursor moves with the
 * FetchNext/FetchPrev/FetchRelative calls of the statement handle; the result
 * set keeps its own row number, and the row count once the end has been seen.
 * Column values are read through the type adapters of the columns. Read only:
 * the update methods are not supported.
 */
public class SolidResultSet implements ResultSet
{
    /**
     * Null for the empty result set; then conn is null too, err throws without recording the
     * error, and moves only switch row between 0 and 1.
     */
    SolidStatement stmt;
    SolidConnection conn;
    /**
     * 0 means the execution returned no columns; reset then treats the set as having no rows, and
     * isClosed does not tie it to the statement's current result set.
     */
    int s_rs_colcount;
    /**
     * Indexed 1..s_rs_colcount with slot 0 unused; an entry left null makes col raise D1097 for
     * any non-NULL value in that column.
     */
    private SolidTA[] tas;
    /**
     * Created for each column on first use by prop and dropped by reset.
     */
    private SolidColProp[] props;
    /**
     * closed is only the explicit close flag, and isClosed adds the other causes; wasNull is set
     * by each col call that gets past the row check.
     */
    private boolean closed, dropOnClose, wasNull;
    // row: 0 before the first row, 1..count on a row, count+1 after the last one;
    // srv: the row of the server cursor, numbered alike; count: -1 until the end is seen
    private int row, srv, count;
    /**
     * Copied from the statement at construction; the setters below change only this result set's
     * values.
     */
    private int fetchDir = FETCH_FORWARD, fetchSize;
    /**
     * A chain of DataTruncation warnings; go clears it on every move, so it only holds warnings
     * raised on the current row.
     */
    private SQLWarning warnings;

    /** A call of the statement handle. */
    interface SsaCall<T> { T run() throws SsaException, IOException; }

    /** Runs a call of the statement handle under the connection's mutex and maps its exceptions. */
    static <T> T ssa(SolidConnection c, SsaCall<T> call) throws SQLException
    {
        // Holding the connection's mutex makes handle calls wait for other code that holds the
        // same lock.
        synchronized (c.s_mutex) {
            try {
                return call.run();
            } catch (SsaException e) {
                // Server errors are converted through the connection, and an I/O failure becomes
                // 08S01.
                c.s_AddAndThrowError(e);
            } catch (IOException e) {
                c.s_AddAndThrowError("08S01");
            }
            return null;
        }
    }

    /**
     * @param stmt      owning statement
     * @param colcount  number of columns
     * @param colTas    the statement's column adapters (index 0 unused), or null to build them here
     */
    public SolidResultSet(SolidStatement stmt, int colcount, SolidTA[] colTas) throws SQLException
    {
        this.stmt = stmt;
        s_rs_colcount = colcount;
        tas = colTas;
        // Without a statement no adapters are built and conn stays null; the empty subclass
        // depends on this.
        if (stmt != null) {
            conn = stmt.s_connection;
            // Fetch direction and size start from the statement's settings.
            fetchDir = stmt.FETCH_DIRECTION_;
            fetchSize = stmt.fetchsize;
            // Adapters passed in by the statement are shared with it rather than rebuilt;
            // otherwise one is made for each column with dTypeMap, starting at index 1.
            if (tas == null) {
                tas = new SolidTA[colcount + 1];
                for (int i = 1; i <= colcount; i++) {
                    tas[i] = stmt.dTypeMap(i, true);
                }
            }
        }
        // Leaves a new object in the same state a re-execution does.
        reset();
    }

    /** Positions before the first row of a new execution and opens the result set again. */
    void reset() throws SQLException
    {
        closed = false;
        wasNull = false;
        warnings = null;
        // Dropped so that the column properties are read again for the new execution.
        props = null;
        row = srv = 0;
        // count 0 marks a set known to have no rows, so go never fetches; -1 means the end has not
        // been seen. Example: a statement that returned 0 columns starts with count 0.
        count = (stmt == null || s_rs_colcount == 0) ? 0 : -1;
    }

    void reopen() throws SQLException
    {
        reset();
    }

    /** Closing this result set closes its statement too. */
    void set_drop_on_close()
    {
        // Read by close: closing this set then closes the whole statement instead of only freeing
        // its cursor.
        dropOnClose = true;
    }

    void err(String state) throws SQLException
    {
        // The empty result set has no connection, so the error is thrown directly.
        if (conn == null)
            throw SolidError.s_Create(state);
        conn.s_AddAndThrowError(state);
    }

    static <T> T nsup() throws SQLException
    {
        // Declared to return T so that methods of any return type can write return nsup(); it
        // throws on every call.
        throw SolidError.s_CreateNotSupported();
    }

    void chkOpen() throws SQLException
    {
        // D8002 for any use after close, whatever cause isClosed found.
        if (isClosed())
            err("D8002");
    }

    void DataTruncWrn(int index, int datasize, int transferSize)
    {
        // Marked as a read, not a parameter; setNextWarning appends at the end of the chain, so
        // earlier warnings are kept.
        DataTruncation w = new DataTruncation(index, false, true, datasize, transferSize);
        if (warnings == null)
            warnings = w;
        else
            warnings.setNextWarning(w);
    }

    /** Closed also when the statement has run again, has been closed, or the connection is closed. */
    public boolean isClosed() throws SQLException
    {
        // A set with columns counts as closed as soon as the statement's s_resultset refers to
        // another object; one with no columns is exempt from that check. With no statement only
        // the flag counts.
        return closed || (stmt != null && ((s_rs_colcount > 0 && stmt.s_resultset != this) || conn.isClosed()));
    }

    public void close() throws SQLException
    {
        if (closed)
            return;
        // Taken before the flag is set: only a set that was still the statement's current one may
        // free the cursor, so a newer result set's cursor is not closed.
        boolean live = !isClosed();
        closed = true;
        if (stmt == null)
            return;
        // Under the mutex, so the cursor is not freed while another handle call is running.
        synchronized (conn.s_mutex) {
            // Nothing to release once the connection or the statement is already closed.
            if (conn.isClosed() || stmt.isClosed())
                return;
            if (dropOnClose) {
                stmt.close();
            } else if (live) {
                try {
                    // Frees only the cursor through FreeStmt with the close option, unlike the
                    // dropOnClose branch, which closes the statement.
                    stmt.s_stmtHandler.FreeStmt(SSA.SSA_FREESTMT_CLOSE);
                } catch (SsaException e) {
                    // the cursor is gone already
                }
            }
        }
    }

    //------------------------------------------------------------ cursor

    private boolean onRow()
    {
        // While count is unknown, go sets a positive row only after fetching up to it, so any
        // positive row is a real row; a row past the end exists only once count is known.
        return row > 0 && (count < 0 || row <= count);
    }

    private void scroll() throws SQLException
    {
        // Only next may be used on a forward-only set; every other move calls this first.
        if (getType() == TYPE_FORWARD_ONLY)
            err("D1100");
    }

    /** Moves to row t (0 or less: before the first row; past the end: after the last one). */
    private boolean go(long to) throws SQLException
    {
        chkOpen();
        // Warnings belong to the row being left, so every move, even one that fails, clears them.
        warnings = null;
        // Clamps the target to 0..Integer.MAX_VALUE-1 so that srv++ and count+1 stay within int.
        // Example: absolute(-20) on 10 rows asks for -9, which becomes 0, before the first row.
        final int t = (int) Math.max(0, Math.min(Integer.MAX_VALUE - 1, to));
        if (stmt == null) {
            // With no statement there are no rows: any positive target is the after-end position
            // count+1 with count 0.
            row = t > 0 ? 1 : 0;
            return false;
        }
        // With a positive max rows value, reaching that many rows sets count to it, so rows beyond
        // the cap are never visited.
        final int max = stmt.getMaxRows();
        return ssa(conn, () -> {
            SSA_STMT h = stmt.s_stmtHandler;
            // Each successful FetchNext advances srv; the first failing one sets count to srv and
            // leaves srv one past it, where the server cursor now sits. Example: 3 rows and target
            // 5 give srv 1, 2, 3, then count 3 and srv 4.
            while (count < 0 && srv < t) { // forward into rows not seen yet
                if (max > 0 && srv >= max)
                    count = max;
                else if (h.FetchNext())
                    srv++;
                else
                    count = srv++;
            }
            // A target beyond a known end lands after the last row without moving the server
            // cursor, so srv and row can differ from this point on.
            if (count >= 0 && t > count) {
                row = count + 1;
                return false;
            }
            // The server moves from its tracked position srv, not from row. Example: with count 3
            // known and srv 3, first() gives d = -2 and calls FetchRelative(-2).
            int d = t - srv;
            if (d == 1)
                h.FetchNext();
            else if (d == -1)
                h.FetchPrev();
            else if (d != 0)
                h.FetchRelative(d);
            // A target of 0 leaves both positions before the first row and returns false.
            srv = row = t;
            return t > 0;
        });
    }

    private void toEnd() throws SQLException
    {
        // Reads forward to the end once; after that count is known and the call does nothing.
        if (count < 0)
            go(Integer.MAX_VALUE);
    }

    public boolean next() throws SQLException
    {
        // No scroll check, so this is the only move that works on a forward-only set.
        return go(row + 1L);
    }

    public boolean previous() throws SQLException
    {
        scroll();
        // Moving back from row 1 reaches 0 and returns false.
        return go(row - 1L);
    }

    public boolean first() throws SQLException
    {
        scroll();
        return go(1);
    }

    public boolean last() throws SQLException
    {
        scroll();
        toEnd();
        // With no rows count is 0, so this goes before the first row and returns false.
        return go(count);
    }

    public void beforeFirst() throws SQLException
    {
        scroll();
        go(0);
    }

    public void afterLast() throws SQLException
    {
        scroll();
        // go clamps Integer.MAX_VALUE and then lands at count+1.
        go(Integer.MAX_VALUE);
    }

    public boolean absolute(int n) throws SQLException
    {
        scroll();
        // absolute(0) goes before the first row and returns false.
        if (n >= 0)
            return go(n);
        // Negative positions count back from the end, so the count must be known first. Example:
        // on 10 rows absolute(-1) goes to 10, absolute(-10) to 1 and absolute(-11) to 0.
        toEnd();
        return go((long) count + 1 + n);
    }

    public boolean relative(int n) throws SQLException
    {
        scroll();
        // The long sum keeps row + n from wrapping for a large n before go clamps it.
        return go((long) row + n);
    }

    public boolean isBeforeFirst() throws SQLException
    {
        chkOpen();
        if (row != 0)
            return false;
        // For a scrollable set of unknown size, probes row 1 and returns to 0; if there is no row,
        // go has left row at 1 (after the end) and count at 0, so row is set back to 0 directly.
        if (count < 0 && getType() != TYPE_FORWARD_ONLY) { // are there rows at all?
            SQLWarning w = warnings;
            if (go(1))
                go(0);
            else
                row = 0;
            // The probe's moves cleared the warnings; putting them back keeps getWarnings
            // unchanged by this query.
            warnings = w;
        }
        // When the count is still unknown, as on a forward-only set that has not reached its end,
        // this answers true.
        return count != 0;
    }

    public boolean isAfterLast() throws SQLException
    {
        chkOpen();
        // An empty set is never after its last row, even after next has returned false.
        return count > 0 && row > count;
    }

    public boolean isFirst() throws SQLException
    {
        chkOpen();
        // count != 0 excludes the empty set, where row 1 is the after-end position.
        return row == 1 && count != 0;
    }

    public boolean isLast() throws SQLException
    {
        chkOpen();
        if (!onRow())
            return false;
        // With the end unknown, stepping one row ahead is the only test; a forward-only set cannot
        // step back, so it raises D1100.
        if (count < 0) {
            if (getType() == TYPE_FORWARD_ONLY)
                err("D1100");
            SQLWarning w = warnings;
            int r = row;
            // If there is no next row, this sets count to r; the move back restores the position,
            // and row == count then answers true.
            go(r + 1L);
            go(r);
            warnings = w;
        }
        return row == count;
    }

    public int getRow() throws SQLException
    {
        chkOpen();
        // 0 both before the first row and after the last one.
        return onRow() ? row : 0;
    }

    //------------------------------------------------------------ columns

    /** Checks the column and the cursor, reads the NULL indicator; the adapter, or null for NULL. */
    private SolidTA col(final int c) throws SQLException
    {
        chkOpen();
        // The range is checked before the row, so a bad index reports D1002 even when the cursor
        // is not on a row.
        if (c < 1 || c > s_rs_colcount)
            err("D1002");
        if (!onRow())
            err("D24000");
        // The NULL indicator is read on every get and is what wasNull later reports; a NULL column
        // returns no adapter, and the getters turn that into null, 0 or false.
        wasNull = ssa(conn, () -> stmt.s_stmtHandler.ColumnIsNULL(c));
        if (wasNull)
            return null;
        if (tas[c] == null)
            err("D1097");
        return tas[c];
    }

    private SolidColProp prop(int c) throws SQLException
    {
        // Allocated on first use and again after each reset, indexed 1..s_rs_colcount.
        if (props == null)
            props = new SolidColProp[s_rs_colcount + 1];
        if (props[c] == null) {
            synchronized (conn.s_mutex) {
                // Created under the connection's mutex, like the handle calls made through ssa.
                props[c] = stmt.s_createColProp(c);
            }
        }
        return props[c];
    }

    public int findColumn(String label) throws SQLException
    {
        chkOpen();
        // Case-insensitive linear match on column names: the first match wins, so duplicate names
        // resolve to the lowest index; a null label matches nothing and ends with D0022.
        for (int i = 1; label != null && i <= s_rs_colcount; i++) {
            if (label.equalsIgnoreCase(prop(i).s_ci_name))
                return i;
        }
        err("D0022");
        return 0;
    }

    public boolean wasNull() throws SQLException
    {
        chkOpen();
        // Reports the NULL indicator from the last col call, which includes reads made by
        // getObject and the label forms.
        return wasNull;
    }

    public String getString(int c) throws SQLException
    {
        SolidTA t = col(c);
        if (t == null)
            return null;
        // For a SolidTR adapter on a REAL column, the text comes from Float.toString of the float
        // value, the shortest decimal that identifies that float, e.g. 0.1 for 0.1f.
        if (t instanceof SolidTR && prop(c).s_ci_sqltype == Types.REAL)
            return Float.toString(t.getFloat(this));
        return t.getString(this);
    }

    public boolean getBoolean(int c) throws SQLException
    {
        SolidTA t = col(c);
        // NULL reads as false, with wasNull to tell the two apart.
        return t != null && t.getBoolean(this);
    }

    public byte getByte(int c) throws SQLException
    {
        SolidTA t = col(c);
        // NULL reads as 0; the other numeric getters below do the same.
        return t == null ? 0 : t.getByte(this);
    }

    public short getShort(int c) throws SQLException
    {
        SolidTA t = col(c);
        return t == null ? 0 : t.getShort(this);
    }

    public int getInt(int c) throws SQLException
    {
        SolidTA t = col(c);
        return t == null ? 0 : t.getInt(this);
    }

    public long getLong(int c) throws SQLException
    {
        SolidTA t = col(c);
        return t == null ? 0 : t.getLong(this);
    }

    public float getFloat(int c) throws SQLException
    {
        SolidTA t = col(c);
        return t == null ? 0 : t.getFloat(this);
    }

    public double getDouble(int c) throws SQLException
    {
        SolidTA t = col(c);
        return t == null ? 0 : t.getDouble(this);
    }

    public BigDecimal getBigDecimal(int c, int scale) throws SQLException
    {
        SolidTA t = col(c);
        // The scale is passed to the adapter, which does the conversion.
        return t == null ? null : t.getBigDecimal(this, scale);
    }

    public BigDecimal getBigDecimal(int c) throws SQLException
    {
        SolidTA t = col(c);
        return t == null ? null : t.getBigDecimal(this);
    }

    public byte[] getBytes(int c) throws SQLException
    {
        SolidTA t = col(c);
        return t == null ? null : t.getBytes(this);
    }

    public Date getDate(int c) throws SQLException
    {
        SolidTA t = col(c);
        return t == null ? null : t.getDate(this);
    }

    public Date getDate(int c, Calendar cal) throws SQLException
    {
        SolidTA t = col(c);
        return t == null ? null : t.getDate(this, cal);
    }

    public Time getTime(int c) throws SQLException
    {
        SolidTA t = col(c);
        return t == null ? null : t.getTime(this);
    }

    public Time getTime(int c, Calendar cal) throws SQLException
    {
        SolidTA t = col(c);
        return t == null ? null : t.getTime(this, cal);
    }

    public Timestamp getTimestamp(int c) throws SQLException
    {
        SolidTA t = col(c);
        return t == null ? null : t.getTimestamp(this);
    }

    public Timestamp getTimestamp(int c, Calendar cal) throws SQLException
    {
        SolidTA t = col(c);
        return t == null ? null : t.getTimestamp(this, cal);
    }

    public InputStream getAsciiStream(int c) throws SQLException
    {
        SolidTA t = col(c);
        return t == null ? null : t.getAsciiStream(this);
    }

    public InputStream getUnicodeStream(int c) throws SQLException
    {
        SolidTA t = col(c);
        return t == null ? null : t.getUnicodeStream(this);
    }

    public InputStream getBinaryStream(int c) throws SQLException
    {
        SolidTA t = col(c);
        return t == null ? null : t.getBinaryStream(this);
    }

    public Reader getCharacterStream(int c) throws SQLException
    {
        SolidTA t = col(c);
        return t == null ? null : t.getCharacterStream(this);
    }

    public Blob getBlob(int c) throws SQLException
    {
        SolidTA t = col(c);
        return t == null ? null : t.getBlob(this);
    }

    public Clob getClob(int c) throws SQLException
    {
        SolidTA t = col(c);
        return t == null ? null : t.getClob(this);
    }

    public String getNString(int c) throws SQLException
    {
        // Returns the same text as getString.
        return getString(c);
    }

    public Reader getNCharacterStream(int c) throws SQLException
    {
        return getCharacterStream(c);
    }

    /** The Java object of the column's type, see SolidResultSetMetaData.getColumnClassName. */
    public Object getObject(int c) throws SQLException
    {
        SolidTA t = col(c);
        if (t == null)
            return null;
        // The adapter's class picks the Java type; for SolidTR the column's SQL type chooses Float
        // for REAL and Double otherwise, and any adapter not listed falls back to a String.
        if (t instanceof SolidTR)
            return prop(c).s_ci_sqltype == Types.REAL ? (Object) t.getFloat(this) : (Object) t.getDouble(this);
        if (t instanceof SolidTI)
            return t.getInt(this);
        if (t instanceof SolidTBigInt)
            return t.getLong(this);
        if (t instanceof SolidTN)
            return t.getBigDecimal(this);
        if (t instanceof SolidTB)
            return t.getBytes(this);
        if (t instanceof SolidTDt)
            return t.getDate(this);
        if (t instanceof SolidTT)
            return t.getTime(this);
        if (t instanceof SolidTTs)
            return t.getTimestamp(this);
        return t.getString(this);
    }

    public <T> T getObject(int c, Class<T> type) throws SQLException
    {
        Object o;
        // A null class is rejected with D1009 before any column is read.
        if (type == null)
            err("D1009");
        if (type == String.class)
            o = getString(c);
        else if (type == Integer.class)
            o = getInt(c);
        else if (type == Long.class)
            o = getLong(c);
        else if (type == Short.class)
            o = getShort(c);
        else if (type == Byte.class)
            o = getByte(c);
        else if (type == Boolean.class)
            o = getBoolean(c);
        else if (type == Float.class)
            o = getFloat(c);
        else if (type == Double.class)
            o = getDouble(c);
        else if (type == BigDecimal.class)
            o = getBigDecimal(c);
        else if (type == byte[].class)
            o = getBytes(c);
        else if (type == Date.class || type == LocalDate.class)
            o = getDate(c);
        else if (type == Time.class || type == LocalTime.class)
            o = getTime(c);
        else if (type == Timestamp.class || type == LocalDateTime.class)
            o = getTimestamp(c);
        else if (type == Object.class)
            o = getObject(c);
        else
            return nsup();
        // The primitive getters return 0 or false for NULL, and this check turns that into null.
        // Example: getObject(c, Integer.class) on a NULL column gives null, not 0; it also keeps
        // the java.time conversions below from receiving null.
        if (wasNull)
            return null;
        // LocalDate, LocalTime and LocalDateTime are built from the java.sql value read above.
        if (type == LocalDate.class)
            o = ((Date) o).toLocalDate();
        else if (type == LocalTime.class)
            o = ((Time) o).toLocalTime();
        else if (type == LocalDateTime.class)
            o = ((Timestamp) o).toLocalDateTime();
        // type.cast checks the result; for Object.class any value passes.
        return type.cast(o);
    }

    public Object getObject(int c, Map<String, Class<?>> map) throws SQLException { return nsup(); }
    public Ref getRef(int c) throws SQLException { return nsup(); }
    public Array getArray(int c) throws SQLException { return nsup(); }
    public URL getURL(int c) throws SQLException { return nsup(); }
    public RowId getRowId(int c) throws SQLException { return nsup(); }
    public NClob getNClob(int c) throws SQLException { return nsup(); }
    public SQLXML getSQLXML(int c) throws SQLException { return nsup(); }

    /**
     * Label forms resolve the label through findColumn and then use the index form; an unknown
     * label raises D0022 before any read.
     */
    public String getString(String l) throws SQLException { return getString(findColumn(l)); }
    public boolean getBoolean(String l) throws SQLException { return getBoolean(findColumn(l)); }
    public byte getByte(String l) throws SQLException { return getByte(findColumn(l)); }
    public short getShort(String l) throws SQLException { return getShort(findColumn(l)); }
    public int getInt(String l) throws SQLException { return getInt(findColumn(l)); }
    public long getLong(String l) throws SQLException { return getLong(findColumn(l)); }
    public float getFloat(String l) throws SQLException { return getFloat(findColumn(l)); }
    public double getDouble(String l) throws SQLException { return getDouble(findColumn(l)); }
    public BigDecimal getBigDecimal(String l, int scale) throws SQLException { return getBigDecimal(findColumn(l), scale); }
    public BigDecimal getBigDecimal(String l) throws SQLException { return getBigDecimal(findColumn(l)); }
    public byte[] getBytes(String l) throws SQLException { return getBytes(findColumn(l)); }
    public Date getDate(String l) throws SQLException { return getDate(findColumn(l)); }
    public Date getDate(String l, Calendar cal) throws SQLException { return getDate(findColumn(l), cal); }
    public Time getTime(String l) throws SQLException { return getTime(findColumn(l)); }
    public Time getTime(String l, Calendar cal) throws SQLException { return getTime(findColumn(l), cal); }
    public Timestamp getTimestamp(String l) throws SQLException { return getTimestamp(findColumn(l)); }
    public Timestamp getTimestamp(String l, Calendar cal) throws SQLException { return getTimestamp(findColumn(l), cal); }
    public InputStream getAsciiStream(String l) throws SQLException { return getAsciiStream(findColumn(l)); }
    public InputStream getUnicodeStream(String l) throws SQLException { return getUnicodeStream(findColumn(l)); }
    public InputStream getBinaryStream(String l) throws SQLException { return getBinaryStream(findColumn(l)); }
    public Reader getCharacterStream(String l) throws SQLException { return getCharacterStream(findColumn(l)); }
    public Blob getBlob(String l) throws SQLException { return getBlob(findColumn(l)); }
    public Clob getClob(String l) throws SQLException { return getClob(findColumn(l)); }
    public String getNString(String l) throws SQLException { return getNString(findColumn(l)); }
    public Reader getNCharacterStream(String l) throws SQLException { return getNCharacterStream(findColumn(l)); }
    public Object getObject(String l) throws SQLException { return getObject(findColumn(l)); }
    public <T> T getObject(String l, Class<T> type) throws SQLException { return getObject(findColumn(l), type); }
    public Object getObject(String l, Map<String, Class<?>> map) throws SQLException { return nsup(); }
    public Ref getRef(String l) throws SQLException { return nsup(); }
    public Array getArray(String l) throws SQLException { return nsup(); }
    public URL getURL(String l) throws SQLException { return nsup(); }
    public RowId getRowId(String l) throws SQLException { return nsup(); }
    public NClob getNClob(String l) throws SQLException { return nsup(); }
    public SQLXML getSQLXML(String l) throws SQLException { return nsup(); }

    //------------------------------------------------------------ properties

    public ResultSetMetaData getMetaData() throws SQLException
    {
        chkOpen();
        // Built over this set and its statement; like the other property calls, it fails once the
        // set is closed.
        return new SolidResultSetMetaData(this, stmt);
    }

    public SQLWarning getWarnings() throws SQLException
    {
        chkOpen();
        // Holds only truncation warnings for the current row, because every move clears them.
        return warnings;
    }

    public void clearWarnings() throws SQLException
    {
        chkOpen();
        warnings = null;
    }

    public String getCursorName() throws SQLException
    {
        chkOpen();
        if (stmt == null)
            return null;
        // Read from the statement's property list on each call.
        return ssa(conn, () -> stmt.s_stmtHandler.GetStmtPropertyList().GetStringProperty(361, 0));
    }

    public Statement getStatement() throws SQLException
    {
        chkOpen();
        return stmt;
    }

    public int getType() throws SQLException
    {
        chkOpen();
        // With no statement the set reports itself as scroll-insensitive, so scroll() lets the
        // empty set be positioned freely.
        return stmt == null ? TYPE_SCROLL_INSENSITIVE : stmt.restype;
    }

    public int getConcurrency() throws SQLException
    {
        chkOpen();
        return stmt == null ? CONCUR_READ_ONLY : stmt.rescon;
    }

    public int getHoldability() throws SQLException
    {
        chkOpen();
        // A fixed value, not taken from the statement.
        return HOLD_CURSORS_OVER_COMMIT;
    }

    public void setFetchDirection(int direction) throws SQLException
    {
        chkOpen();
        // Values other than the three JDBC constants get D1104, and any direction other than
        // forward on a forward-only set gets D1100.
        if (direction != FETCH_FORWARD && direction != FETCH_REVERSE && direction != FETCH_UNKNOWN)
            err("D1104");
        if (direction != FETCH_FORWARD && getType() == TYPE_FORWARD_ONLY)
            err("D1100");
        fetchDir = direction;
    }

    public int getFetchDirection() throws SQLException
    {
        chkOpen();
        return fetchDir;
    }

    public void setFetchSize(int rows) throws SQLException
    {
        chkOpen();
        // 0 is accepted; only negative sizes are rejected.
        if (rows < 0)
            err("D1009");
        fetchSize = rows;
    }

    public int getFetchSize() throws SQLException
    {
        chkOpen();
        return fetchSize;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // true for any class or interface this object is an instance of; null gives false.
        return iface != null && iface.isInstance(this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        if (!isWrapperFor(iface))
            throw new SQLException("Not a wrapper for " + iface);
        return iface.cast(this);
    }

    //------------------------------------------------------------ updates: not supported (read only)

    public boolean rowUpdated() throws SQLException { chkOpen(); return false; }
    /**
     * These answer false once the set is known to be open.
     */
    public boolean rowInserted() throws SQLException { chkOpen(); return false; }
    public boolean rowDeleted() throws SQLException { chkOpen(); return false; }
    /**
     * Only checks that the set is open.
     */
    public void moveToCurrentRow() throws SQLException { chkOpen(); }
    /**
     * Each row change throws the not-supported exception.
     */
    public void moveToInsertRow() throws SQLException { nsup(); }
    public void insertRow() throws SQLException { nsup(); }
    public void updateRow() throws SQLException { nsup(); }
    public void deleteRow() throws SQLException { nsup(); }
    public void refreshRow() throws SQLException { nsup(); }
    public void cancelRowUpdates() throws SQLException { nsup(); }

    /**
     * Column updates by index throw as well; nothing is stored.
     */
    public void updateNull(int c) throws SQLException { nsup(); }
    public void updateBoolean(int c, boolean x) throws SQLException { nsup(); }
    public void updateByte(int c, byte x) throws SQLException { nsup(); }
    public void updateShort(int c, short x) throws SQLException { nsup(); }
    public void updateInt(int c, int x) throws SQLException { nsup(); }
    public void updateLong(int c, long x) throws SQLException { nsup(); }
    public void updateFloat(int c, float x) throws SQLException { nsup(); }
    public void updateDouble(int c, double x) throws SQLException { nsup(); }
    public void updateBigDecimal(int c, BigDecimal x) throws SQLException { nsup(); }
    public void updateString(int c, String x) throws SQLException { nsup(); }
    public void updateNString(int c, String x) throws SQLException { nsup(); }
    public void updateBytes(int c, byte[] x) throws SQLException { nsup(); }
    public void updateDate(int c, Date x) throws SQLException { nsup(); }
    public void updateTime(int c, Time x) throws SQLException { nsup(); }
    public void updateTimestamp(int c, Timestamp x) throws SQLException { nsup(); }
    public void updateAsciiStream(int c, InputStream x) throws SQLException { nsup(); }
    public void updateAsciiStream(int c, InputStream x, int n) throws SQLException { nsup(); }
    public void updateAsciiStream(int c, InputStream x, long n) throws SQLException { nsup(); }
    public void updateBinaryStream(int c, InputStream x) throws SQLException { nsup(); }
    public void updateBinaryStream(int c, InputStream x, int n) throws SQLException { nsup(); }
    public void updateBinaryStream(int c, InputStream x, long n) throws SQLException { nsup(); }
    public void updateCharacterStream(int c, Reader x) throws SQLException { nsup(); }
    public void updateCharacterStream(int c, Reader x, int n) throws SQLException { nsup(); }
    public void updateCharacterStream(int c, Reader x, long n) throws SQLException { nsup(); }
    public void updateNCharacterStream(int c, Reader x) throws SQLException { nsup(); }
    public void updateNCharacterStream(int c, Reader x, long n) throws SQLException { nsup(); }
    public void updateObject(int c, Object x) throws SQLException { nsup(); }
    public void updateObject(int c, Object x, int scale) throws SQLException { nsup(); }
    public void updateRef(int c, Ref x) throws SQLException { nsup(); }
    public void updateBlob(int c, Blob x) throws SQLException { nsup(); }
    public void updateBlob(int c, InputStream x) throws SQLException { nsup(); }
    public void updateBlob(int c, InputStream x, long n) throws SQLException { nsup(); }
    public void updateClob(int c, Clob x) throws SQLException { nsup(); }
    public void updateClob(int c, Reader x) throws SQLException { nsup(); }
    public void updateClob(int c, Reader x, long n) throws SQLException { nsup(); }
    public void updateNClob(int c, NClob x) throws SQLException { nsup(); }
    public void updateNClob(int c, Reader x) throws SQLException { nsup(); }
    public void updateNClob(int c, Reader x, long n) throws SQLException { nsup(); }
    public void updateArray(int c, Array x) throws SQLException { nsup(); }
    public void updateRowId(int c, RowId x) throws SQLException { nsup(); }
    public void updateSQLXML(int c, SQLXML x) throws SQLException { nsup(); }

    /**
     * Updates by label throw without resolving the label first.
     */
    public void updateNull(String l) throws SQLException { nsup(); }
    public void updateBoolean(String l, boolean x) throws SQLException { nsup(); }
    public void updateByte(String l, byte x) throws SQLException { nsup(); }
    public void updateShort(String l, short x) throws SQLException { nsup(); }
    public void updateInt(String l, int x) throws SQLException { nsup(); }
    public void updateLong(String l, long x) throws SQLException { nsup(); }
    public void updateFloat(String l, float x) throws SQLException { nsup(); }
    public void updateDouble(String l, double x) throws SQLException { nsup(); }
    public void updateBigDecimal(String l, BigDecimal x) throws SQLException { nsup(); }
    public void updateString(String l, String x) throws SQLException { nsup(); }
    public void updateNString(String l, String x) throws SQLException { nsup(); }
    public void updateBytes(String l, byte[] x) throws SQLException { nsup(); }
    public void updateDate(String l, Date x) throws SQLException { nsup(); }
    public void updateTime(String l, Time x) throws SQLException { nsup(); }
    public void updateTimestamp(String l, Timestamp x) throws SQLException { nsup(); }
    public void updateAsciiStream(String l, InputStream x) throws SQLException { nsup(); }
    public void updateAsciiStream(String l, InputStream x, int n) throws SQLException { nsup(); }
    public void updateAsciiStream(String l, InputStream x, long n) throws SQLException { nsup(); }
    public void updateBinaryStream(String l, InputStream x) throws SQLException { nsup(); }
    public void updateBinaryStream(String l, InputStream x, int n) throws SQLException { nsup(); }
    public void updateBinaryStream(String l, InputStream x, long n) throws SQLException { nsup(); }
    public void updateCharacterStream(String l, Reader x) throws SQLException { nsup(); }
    public void updateCharacterStream(String l, Reader x, int n) throws SQLException { nsup(); }
    public void updateCharacterStream(String l, Reader x, long n) throws SQLException { nsup(); }
    public void updateNCharacterStream(String l, Reader x) throws SQLException { nsup(); }
    public void updateNCharacterStream(String l, Reader x, long n) throws SQLException { nsup(); }
    public void updateObject(String l, Object x) throws SQLException { nsup(); }
    public void updateObject(String l, Object x, int scale) throws SQLException { nsup(); }
    public void updateRef(String l, Ref x) throws SQLException { nsup(); }
    public void updateBlob(String l, Blob x) throws SQLException { nsup(); }
    public void updateBlob(String l, InputStream x) throws SQLException { nsup(); }
    public void updateBlob(String l, InputStream x, long n) throws SQLException { nsup(); }
    public void updateClob(String l, Clob x) throws SQLException { nsup(); }
    public void updateClob(String l, Reader x) throws SQLException { nsup(); }
    public void updateClob(String l, Reader x, long n) throws SQLException { nsup(); }
    public void updateNClob(String l, NClob x) throws SQLException { nsup(); }
    public void updateNClob(String l, Reader x) throws SQLException { nsup(); }
    public void updateNClob(String l, Reader x, long n) throws SQLException { nsup(); }
    public void updateArray(String l, Array x) throws SQLException { nsup(); }
    public void updateRowId(String l, RowId x) throws SQLException { nsup(); }
    public void updateSQLXML(String l, SQLXML x) throws SQLException { nsup(); }

    /**
     * A result set without rows, with the columns of DatabaseMetaData.getUDTs.
     */
    public static class SolidEmptyResultSet extends SolidResultSet
    {
        /**
         * Column names in result order: column i+1 of the result set is COLS[i].
         */
        private static final String[] COLS = {
            "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "CLASS_NAME", "DATA_TYPE", "REMARKS", "BASE_TYPE" };

        public SolidEmptyResultSet() throws SQLException
        {
            // No statement: count starts at 0, no adapters are built, and errors are thrown
            // without a connection.
            super(null, COLS.length, null);
        }

        public int findColumn(String label) throws SQLException
        {
            chkOpen();
            // Searches the fixed names, because the inherited search reads column properties
            // through the statement; a null label matches nothing and gives D0022.
            for (int i = 0; i < COLS.length; i++) {
                if (COLS[i].equalsIgnoreCase(label))
                    return i + 1;
            }
            err("D0022");
            return 0;
        }

        public ResultSetMetaData getMetaData() throws SQLException
        {
            chkOpen();
            // Metadata is built in memory because there is no statement to describe; each column's
            // name and label are the same string.
            RowSetMetaDataImpl md = new RowSetMetaDataImpl();
            md.setColumnCount(COLS.length);
            for (int i = 1; i <= COLS.length; i++) {
                md.setColumnName(i, COLS[i - 1]);
                md.setColumnLabel(i, COLS[i - 1]);
                // Types by position: DATA_TYPE (column 5) is INTEGER, BASE_TYPE (column 7) is
                // SMALLINT, and the others are VARCHAR.
                md.setColumnType(i, i == 5 ? Types.INTEGER : i == 7 ? Types.SMALLINT : Types.VARCHAR);
            }
            return md;
        }
    }
}
