/*
 * The statement handle of an RPC connection (SSA_STMT over s_Rpc). Prepare and ExecDirect get a
 * server statement id and the parameter and column descriptions; Execute sends the parameter
 * values and opens a cursor when the statement gives a result set; the Fetch calls move through
 * the rows that s_StmtExecInfo buffers, asking the server for more rows by absolute position.
 *
 * Requests (RPC op 1; the number is the header's status byte). Every one of them starts with the
 * connect info and the pending drop/close ids of s_StmtCache:
 *   2 PREPARE     int maxfieldsize, metastr sql
 *                 reply: rc [error] | int stmtid, parameter and row descriptions
 *                 (s_StmtPrepInfo), details, props
 *   4 EXECUTE     int stmtid, int timeout ms, parameters (s_StmtExecInfo.writeparams)
 *                 reply: rc [error] | int rowcount (-1: a cursor was opened), props
 *   5 EXECDIRECT  int maxfieldsize, int timeout ms, metastr sql
 *                 reply: rc [error] | as PREPARE, then int rowcount, props
 *   6 FETCH       int stmtid, int rowpos (0 = before the first row), bool forward, int count
 *                 reply: rows (s_StmtExecInfo.read_tuples)
 *   7 EXECBATCH   int stmtid, int timeout ms, int nsets, nsets x parameter values
 *                 reply: int n, n x int update count, rc [error]
 * The details after the descriptions are one (int scale, bool nullable) per parameter and then
 * per column. CANCEL (status 10) goes on a socket of its own: int uid, int connectid, int stmtid;
 * reply int rc. Long data goes out as status 8 chunks through s_Wblob, before EXECUTE.
 * The secondary of a server pair runs no writes: it marks them with cursor flag 4
 * (RS_RSETCURFLAG_TC_USE_PRIMARY) in the row description, and when the connection asked for
 * preferred access, EXECDIRECT leaves such a statement unexecuted (row count 0). The client then
 * drops it and sends the PREPARE or EXECDIRECT again to the primary (chkprimary). Executed on the
 * secondary anyway, a write fails with 10013 (read-only transaction).
 */
package ssa;

import java.io.IOException;
import java.sql.BatchUpdateException;

/**
 * Works on one server statement at a time: prepinfo and execinfo are set together by setprepinfo
 * and cleared together, and cursoropen and onrow describe the cursor the last Execute or
 * ExecDirect opened. Every request except Cancel is made under a lock on the connection's s_Rpc.
 */
final class s_Stmt implements SSA_STMT
{
    /**
     * Row count asked for in each FETCH request.
     */
    private static final int FETCH_ROWS = 100;

    private s_Dbc dbc;
    /**
     * Connection that chkprimary moves to; null when none was set or set_primary_dbc got something
     * other than an s_Dbc.
     */
    private s_Dbc primary_dbc = null;
    private s_StmtPrepInfo prepinfo = null;
    private s_StmtExecInfo execinfo = null;
    /**
     * True after Prepare, false after ExecDirect: release hands a prepared statement to the
     * statement cache and drops any other, and set_dbc keeps only a prepared one.
     */
    private boolean isprepared = false;
    private boolean cursoropen = false;
    /**
     * True only while the last fetch landed on a row; column reads need it.
     */
    private boolean onrow = false;
    /**
     * Set by needsReprepare; the next Execute or Execute_batch prepares the SQL again first, and
     * release sends nothing for the old statement id.
     */
    private boolean reprepare = false;
    /**
     * Row count of the last EXECUTE or EXECDIRECT reply; -1 means the server opened a cursor,
     * which startcursor turns into cursoropen.
     */
    private int rowcount = 0;
    private int timeoutms = 0;
    /**
     * The pFlags of the last Prepare or ExecDirect, sent as the first field of PREPARE and
     * EXECDIRECT.
     */
    private int maxfieldsize = 0;
    /**
     * Null until set through property 361 or asked for; setprepinfo passes it to every new
     * description.
     */
    private String cursorname = null;

    s_Stmt(s_Dbc dbc) throws SsaException
    {
        this.dbc = dbc;
    }

    s_StmtPrepInfo getPrepinfo()
    {
        return prepinfo;
    }

    /**
     * Detaches the description and row state and hands the description to the caller; no request
     * goes out and the cursor flags are left as they are.
     */
    s_StmtPrepInfo removePrepinfo() throws SsaException
    {
        s_StmtPrepInfo p = prepinfo;
        prepinfo = null;
        execinfo = null;
        return p;
    }

    s_Dbc getDbc()
    {
        return dbc;
    }

    s_StmtExecInfo getExecinfo()
    {
        return execinfo;
    }

    /**
     * Raises HY010 when nothing has been prepared or executed, after dbc.s_Chk has run.
     */
    private void chkprepared() throws SsaException
    {
        dbc.s_Chk();
        if (prepinfo == null)
            throw new SsaException("HY010");
    }

    /**
     * Each call makes a new s_StmtExecInfo, so parameter values set on the previous one are gone
     * unless the caller copies them, as do_reprepare does.
     */
    private void setprepinfo(s_StmtPrepInfo p) throws SsaException
    {
        prepinfo = p;
        p.s_setcursorname(cursorname);
        execinfo = new s_StmtExecInfo(dbc, p);
    }

    // Reads the descriptions of a PREPARE or EXECDIRECT reply.
    private s_StmtPrepInfo read_description(s_Rpc rpc, String sql) throws IOException, SsaException
    {
        // The int read first is the server statement id, kept in the description.
        s_StmtPrepInfo p = new s_StmtPrepInfo(sql, rpc.s_read_int());
        p.read_paramtupletype(rpc);
        p.read_rowtupletype(rpc);
        // Scale and nullability follow both descriptions: first one pair per parameter, then one
        // per column, in the order the server sends them.
        for (int i = 0; i < p.s_parcount; i++)
        {
            p.getParType(i).s_scale = rpc.s_read_int();
            p.getParType(i).s_nullable = rpc.s_read_bool();
        }
        for (int i = 0; i < p.s_colcount; i++)
        {
            p.getColType(i).s_scale = rpc.s_read_int();
            p.getColType(i).s_nullable = rpc.s_read_bool();
        }
        return p;
    }

    // Sends PREPARE, or EXECDIRECT when direct, and takes the new server statement.
    private void send_prepare(String sql, boolean direct) throws SsaException
    {
        dbc.s_Chk();
        s_Rpc rpc = dbc.getRpc();
        s_StmtPrepInfo p = null;
        // The lock keeps this request and its reply together on the socket while other statements
        // of the same connection send.
        synchronized (rpc)
        {
            try
            {
                rpc.s_write_begin(1, direct ? 5 : 2);
                dbc.s_write_connectinfo(rpc);
                // Pending drop and close ids of the statement cache ride along with every request.
                dbc.getStmtCache().s_write_pending(rpc);
                rpc.s_write_int(maxfieldsize);
                if (direct)
                    rpc.s_write_int(timeoutms);
                rpc.s_write_metastr(sql);
                rpc.s_write_end();

                rpc.s_read_begin();
                dbc.s_read_connectinfo();
                // On an error reply p stays null and the error is read off the stream, left for
                // s_ChkErrors once the lock is released.
                if (dbc.s_read_rc() != 0)
                    dbc.s_read_error(rpc);
                else
                {
                    p = read_description(rpc, sql);
                    if (direct)
                        rowcount = rpc.s_read_int();
                    dbc.doProps(rpc);
                }
                rpc.s_read_end();
            }
            catch (IOException e)
            {
                dbc.TraceOut("s_Stmt:prepare:IOException:" + e);
                // An IOException marks the connection broken instead of escaping; that state is
                // checked by s_ChkErrors below.
                dbc.s_Broken();
            }
        }
        dbc.s_ChkErrors();
        setprepinfo(p);
        // False for a direct statement, so release drops it instead of caching it.
        isprepared = !direct;
    }

    // A statement that must run on the primary of a server pair moves there.
    private void chkprimary(String sql, boolean direct) throws SsaException
    {
        // Moves only when the description has the primary-only flag and a different primary
        // connection is known; otherwise the statement stays where it was prepared.
        if (prepinfo.isPrimaryOnly() && primary_dbc != null && primary_dbc != dbc)
        {
            // release must run before dbc is replaced, since it gives the old statement back
            // through the old connection's cache or drop.
            release();
            dbc.fall_to_primary();
            dbc = primary_dbc;
            send_prepare(sql, direct);
        }
    }

    // Gives the server statement back: a prepared one to the statement cache, any other is
    // dropped.
    private void release() throws SsaException
    {
        if (prepinfo == null)
            return;
        if (reprepare)
        {
            // prepared on a server the connection has left
            prepinfo = null;
            execinfo = null;
            reprepare = false;
            return;
        }
        // endcursor clears cursoropen, so the state is taken first and passed to the cache with
        // the statement.
        boolean wasopen = cursoropen;
        endcursor();
        if (isprepared)
            dbc.getStmtCache().s_add(this, true, wasopen);
        else
        {
            dbc.dropstmt(prepinfo.getStmtId());
            prepinfo = null;
            execinfo = null;
        }
    }

    /**
     * Does nothing without an open cursor, so the cursor count goes down once for each time
     * startcursor raised it.
     */
    private void endcursor()
    {
        if (!cursoropen)
            return;
        cursoropen = false;
        onrow = false;
        dbc.getSyncCursors().SyncStatement(this, false);
        dbc.add_cursorcount(false, true);
    }

    private void startcursor()
    {
        // A cursor exists only when the server answered with row count -1; an update count, or the
        // 0 of an unexecuted primary-only statement, opens none.
        if (rowcount != -1)
            return;
        cursoropen = true;
        onrow = false;
        dbc.add_cursorcount(true, true);
        execinfo.staretexec();
        execinfo.endexec(true);
    }

    public void Prepare(String qryStmt, int pFlags) throws SsaException
    {
        dbc.s_Chk();
        // The earlier statement is given back first, so its open cursor is closed before the new
        // SQL is looked up.
        release();
        maxfieldsize = pFlags;
        reprepare = false;
        // A cached description with the same SQL text is reused without a PREPARE request.
        s_StmtPrepInfo p = dbc.getStmtCache().s_find(qryStmt);
        if (p == null)
            send_prepare(qryStmt, false);
        else
        {
            setprepinfo(p);
            isprepared = true;
        }
        // Runs for cached descriptions too, so a cached primary-only statement also moves to the
        // primary.
        chkprimary(qryStmt, false);
    }

    // After a connection switch the statement is prepared again on the new server; the
    // parameter values are kept.
    private void do_reprepare() throws SsaException
    {
        // The old values are kept aside because send_prepare replaces execinfo through
        // setprepinfo.
        s_StmtExecInfo old = execinfo;
        reprepare = false;
        cursoropen = false;
        send_prepare(prepinfo.getSqlstr(), false);
        // Parameters are numbered from 1 and counted by the new description.
        for (int i = 1; i <= prepinfo.s_parcount; i++)
            execinfo.getParVal(i).copy(old.getParVal(i));
    }

    public int Execute() throws SsaException
    {
        chkprepared();
        if (reprepare)
            do_reprepare();
        // Closes the cursor of the previous execution before the statement runs again.
        endcursor();
        try
        {
            // Long data goes out in its own chunks before the EXECUTE request; a failure there
            // marks the connection broken.
            execinfo.writedaxparams();
        }
        catch (IOException e)
        {
            dbc.s_Broken();
        }
        s_Rpc rpc = dbc.getRpc();
        synchronized (rpc)
        {
            try
            {
                rpc.s_write_begin(1, 4);
                dbc.s_write_connectinfo(rpc);
                dbc.getStmtCache().s_write_pending(rpc);
                rpc.s_write_int(prepinfo.getStmtId());
                rpc.s_write_int(timeoutms);
                execinfo.writeparams();
                rpc.s_write_end();

                rpc.s_read_begin();
                dbc.s_read_connectinfo();
                if (dbc.s_read_rc() != 0)
                    dbc.s_read_error(rpc);
                else
                {
                    // A value of -1 here makes startcursor open a cursor once the error check has
                    // run.
                    rowcount = rpc.s_read_int();
                    dbc.doProps(rpc);
                }
                rpc.s_read_end();
            }
            catch (IOException e)
            {
                dbc.TraceOut("s_Stmt:Execute:IOException:" + e);
                dbc.s_Broken();
            }
        }
        dbc.s_ChkErrors();
        startcursor();
        return rowcount;
    }

    public int[] Execute_batch() throws BatchUpdateException, SsaException
    {
        chkprepared();
        if (reprepare)
            do_reprepare();
        endcursor();
        try
        {
            execinfo.writedaxparams_batch();
        }
        catch (IOException e)
        {
            dbc.s_Broken();
        }
        // Stays empty when the reply is never read, so an IOException leaves no update counts to
        // report.
        int[] counts = new int[0];
        s_Rpc rpc = dbc.getRpc();
        synchronized (rpc)
        {
            try
            {
                rpc.s_write_begin(1, 7);
                dbc.s_write_connectinfo(rpc);
                dbc.getStmtCache().s_write_pending(rpc);
                rpc.s_write_int(prepinfo.getStmtId());
                rpc.s_write_int(timeoutms);
                // The number of sets goes first; the loop then removes each set and writes its
                // values, so no set is left once the request is built.
                rpc.s_write_int(execinfo.numberOfParameterSets());
                while (execinfo.removeParameterSet())
                    execinfo.writeparams_batch();
                rpc.s_write_end();

                rpc.s_read_begin();
                dbc.s_read_connectinfo();
                // Unlike the other replies, the update counts come before the rc, so they are read
                // even when the batch fails.
                counts = new int[rpc.s_read_int()];
                for (int i = 0; i < counts.length; i++)
                    counts[i] = rpc.s_read_int();
                if (dbc.s_read_rc() != 0)
                    dbc.s_read_error(rpc);
                rpc.s_read_end();
            }
            catch (IOException e)
            {
                dbc.TraceOut("s_Stmt:Execute_batch:IOException:" + e);
                dbc.s_Broken();
            }
        }
        try
        {
            dbc.s_ChkErrors();
        }
        catch (SsaException e)
        {
            // Carries the counts read so far along with the error text, SQLSTATE and code.
            throw new BatchUpdateException(e.errstr, e.sqlstate, e.errcode, counts);
        }
        return counts;
    }

    public void ExecDirect(String qryStmt, int pflags) throws SsaException
    {
        dbc.s_Chk();
        release();
        maxfieldsize = pflags;
        reprepare = false;
        // Sent as EXECDIRECT with the timeout; chkprimary sends it again, as direct, to the
        // primary when needed, and startcursor uses the row count of whichever reply came last.
        send_prepare(qryStmt, true);
        chkprimary(qryStmt, true);
        startcursor();
    }

    public void FreeStmt(int freeOption) throws SsaException
    {
        // Options other than the three handled are ignored.
        switch (freeOption)
        {
            case SSA.SSA_FREESTMT_CLOSE:
                // Closing with no open cursor does nothing.
                if (cursoropen)
                {
                    endcursor();
                    dbc.getStmtCache().s_DropOrCloseByStmtId(prepinfo, false);
                }
                break;
            case SSA.SSA_FREESTMT_RESET_PARAMS:
                if (execinfo != null)
                {
                    // Pending long data is cancelled before the values are reset.
                    execinfo.daxcancel();
                    execinfo.resetparams();
                }
                break;
            case SSA.SSA_FREESTMT_DROP:
                release();
                break;
        }
    }

    private boolean fetch(boolean forward) throws SsaException
    {
        chkprepared();
        // 24000 when no cursor is open, as after an update or a close.
        if (!cursoropen)
            throw new SsaException("24000");
        // onrow follows each result, so a fetch past the end leaves column reads failing with
        // 24000.
        onrow = execinfo.s_SqlFetch(this, forward);
        return onrow;
    }

    public boolean FetchNext() throws SsaException
    {
        return fetch(true);
    }

    public boolean FetchPrev() throws SsaException
    {
        return fetch(false);
    }

    public boolean FetchRelative(int rowOffset) throws SsaException
    {
        // An offset of 0 moves nothing and only reports whether the cursor stands on a row.
        if (rowOffset == 0)
        {
            chkprepared();
            return cursoropen && onrow;
        }
        // Steps one row at a time, forward for a positive offset and back for a negative one: -3
        // makes three backward fetches. The first step that finds no row ends the loop with false.
        for (int i = Math.abs(rowOffset); i > 0; i--)
        {
            if (!fetch(rowOffset > 0))
                return false;
        }
        return true;
    }

    // Asks the server for the next rows in the given direction from the current position
    // (called by s_StmtExecInfo.s_SqlFetch when its buffer has none).
    void s_SqlFetch(boolean forward) throws SsaException
    {
        dbc.s_Chk();
        s_Rpc rpc = dbc.getRpc();
        synchronized (rpc)
        {
            try
            {
                rpc.s_write_begin(1, 6);
                dbc.s_write_connectinfo(rpc);
                dbc.getStmtCache().s_write_pending(rpc);
                // execinfo.Sync writes the position part of the request, before the direction and
                // the row count.
                execinfo.Sync(rpc, 0);
                rpc.s_write_bool(forward);
                rpc.s_write_int(FETCH_ROWS);
                rpc.s_write_end();

                rpc.s_read_begin();
                dbc.s_read_connectinfo();
                execinfo.read_tuples(this, forward);
                rpc.s_read_end();
                // Called after s_read_end, once the whole reply has been read.
                execinfo.endexec(forward);
            }
            catch (IOException e)
            {
                dbc.TraceOut("s_Stmt:s_SqlFetch:IOException:" + e);
                dbc.s_Broken();
            }
        }
        dbc.s_ChkErrors();
    }

    // The values of the buffered rows are read in full, so no long column is being read.
    public void LongDataCancel() throws SsaException
    {
    }

    // Runs from another thread while the statement executes, so it uses a socket of its own.
    public void Cancel() throws SsaException
    {
        // prepinfo is read once, since the executing thread may replace or clear it meanwhile.
        s_StmtPrepInfo p = prepinfo;
        if (p == null)
            return;
        if (!dbc.supp_cancel())
            throw new SsaException("HYC00");
        // A new connection to the same host and port, with the connect timeout, so the cancel does
        // not wait for the lock on the busy s_Rpc.
        s_Rpc crpc = new s_Rpc();
        try
        {
            crpc.s_connect(dbc.getHost(), dbc.getPort(), dbc.getConnectTimeoutMs());
            crpc.s_write_begin(1, 10);
            crpc.s_write_int(dbc.getUid());
            crpc.s_write_int(dbc.getConnectid());
            crpc.s_write_int(p.getStmtId());
            crpc.s_write_end();
            crpc.s_read_begin();
            // The reply code is read and not checked.
            crpc.s_read_int();
            crpc.s_disconnect();
        }
        catch (IOException e)
        {
            // Any I/O failure on the cancel connection is reported as 08S01.
            throw new SsaException("08S01");
        }
    }

    private s_AttrVal colval(int colnr) throws SsaException
    {
        chkprepared();
        // Column values exist only while the cursor stands on a row.
        if (!cursoropen || !onrow)
            throw new SsaException("24000");
        return execinfo.getColVal(colnr);
    }

    private s_AttrVal parval(int parnr) throws SsaException
    {
        // Parameters can be set whenever a statement is prepared, with or without a cursor.
        chkprepared();
        return execinfo.getParVal(parnr);
    }

    public boolean ColumnIsNULL(int colnr) throws SsaException, IOException
    {
        return colval(colnr).isNull();
    }

    // Copies bytes of a value from offset on; returns how many, 0 past the end.
    private static int copybytes(byte[] data, int offset, byte[] buf, int bufsize)
    {
        // A NULL value (null data) and an offset at or past the end both give 0. For data of 10
        // bytes, offset 8 and bufsize 5, n is 2.
        if (data == null || offset >= data.length)
            return 0;
        int n = Math.min(bufsize, data.length - offset);
        System.arraycopy(data, offset, buf, 0, n);
        return n;
    }

    public int GetBinaryData(int colnr, int offset, byte buf[], int bufsize) throws SsaException, IOException
    {
        return copybytes(colval(colnr).getBytes(false), offset, buf, bufsize);
    }

    public String GetUNICODEData(int colnr, int offset, int charsize) throws SsaException, IOException
    {
        String s = colval(colnr).getString();
        // Offset and charsize count chars; NULL and an offset past the end give "", so NULL is
        // told apart only through ColumnIsNULL. "abcdef" with offset 4 and charsize 10 gives "ef".
        if (s == null || offset >= s.length())
            return "";
        return s.substring(offset, Math.min(s.length(), offset + charsize));
    }

    public int Get8BitStringData(int colnr, int offset, byte buf[], int bufsize) throws SsaException, IOException
    {
        // getBytes is asked for UTF-8 or not as the connection is set.
        return copybytes(colval(colnr).getBytes(dbc.isUTF8()), offset, buf, bufsize);
    }

    public int GetIntegerData(int colnr) throws SsaException, IOException
    {
        s_AttrVal v = colval(colnr);
        // A NULL column reads as 0, as in the other numeric getters.
        return v.isNull() ? 0 : v.getNumber().intValue();
    }

    public double GetDoubleData(int colnr) throws SsaException, IOException
    {
        s_AttrVal v = colval(colnr);
        return v.isNull() ? 0 : v.getNumber().doubleValue();
    }

    public SsaDate GetDateData(int colnr, SsaDate date) throws SsaException, IOException
    {
        s_AttrVal v = colval(colnr);
        // For NULL the caller's object comes back unchanged.
        if (!v.isNull())
        {
            SsaTimestamp t = v.getTimestamp();
            date.year = t.year;
            date.month = t.month;
            date.day = t.day;
        }
        return date;
    }

    public SsaTime GetTimeData(int colnr, SsaTime time) throws SsaException, IOException
    {
        s_AttrVal v = colval(colnr);
        if (!v.isNull())
        {
            SsaTimestamp t = v.getTimestamp();
            time.hour = t.hour;
            time.minute = t.minute;
            time.second = t.second;
        }
        return time;
    }

    public SsaTimestamp GetTimestampData(int colnr, SsaTimestamp timestamp) throws SsaException, IOException
    {
        s_AttrVal v = colval(colnr);
        if (!v.isNull())
        {
            SsaTimestamp t = v.getTimestamp();
            timestamp.year = t.year;
            timestamp.month = t.month;
            timestamp.day = t.day;
            timestamp.hour = t.hour;
            timestamp.minute = t.minute;
            timestamp.second = t.second;
            timestamp.fraction = t.fraction;
        }
        return timestamp;
    }

    public long Get64BitIntegerData(int colnr) throws SsaException, IOException
    {
        s_AttrVal v = colval(colnr);
        return v.isNull() ? 0 : v.getNumber().longValue();
    }

    public String GetDecimalData(int colnr) throws SsaException, IOException
    {
        s_AttrVal v = colval(colnr);
        // NULL gives null here, unlike the numeric getters.
        return v.isNull() ? null : v.getNumber().toPlainString();
    }

    public void SetNullParam(int parnr) throws SsaException, IOException
    {
        parval(parnr).setNull();
    }

    public void SetBinaryParam(int parnr, byte[] binValue) throws SsaException, IOException
    {
        parval(parnr).assign(binValue);
    }

    public void SetUNICODEParam(int parnr, String ustrValue) throws SsaException, IOException
    {
        parval(parnr).assign(ustrValue);
    }

    public void Set8BitStringParam(int parnr, byte buf[], int chsize) throws SsaException, IOException
    {
        // A chsize below 0 or beyond the buffer means the whole buffer: 10 bytes with chsize -1
        // take all 10. The bytes are decoded as UTF-8 or ISO-8859-1 as the connection is set.
        int n = (chsize < 0 || chsize > buf.length) ? buf.length : chsize;
        parval(parnr).assign(new String(buf, 0, n, dbc.isUTF8() ? "UTF-8" : "ISO-8859-1"));
    }

    public void SetIntegerParam(int parnr, int intValue) throws SsaException, IOException
    {
        parval(parnr).assign(new Integer(intValue));
    }

    public void SetDoubleParam(int parnr, double dblValue) throws SsaException, IOException
    {
        parval(parnr).assign(new Double(dblValue));
    }

    public void SetDateParam(int parnr, SsaDate date) throws SsaException, IOException
    {
        parval(parnr).assign(date);
    }

    public void SetTimeParam(int parnr, SsaTime time) throws SsaException, IOException
    {
        parval(parnr).assign(time);
    }

    public void SetTimestampParam(int parnr, SsaTimestamp timestamp) throws SsaException, IOException
    {
        parval(parnr).assign(timestamp);
    }

    public void Set64BitIntegerParam(int parnr, long intValue) throws SsaException, IOException
    {
        parval(parnr).assign(new Long(intValue));
    }

    public void SetDecimalParam(int parnr, String decValue) throws SsaException, IOException
    {
        parval(parnr).assign(decValue);
    }

    public void PutLongBinaryParam(int parnr, byte byteValue[]) throws SsaException, IOException
    {
        // Long values go through putlong with this statement and the parameter number;
        // EndPutLongParamData then finishes them through endlong.
        parval(parnr).putlong(this, parnr, byteValue);
    }

    public void PutLongUNICODEParam(int parnr, String strValue) throws SsaException, IOException
    {
        parval(parnr).putlong(this, parnr, strValue);
    }

    public void PutLong8BitStringParam(int parnr, byte buf[], int chsize) throws SsaException, IOException
    {
        byte[] b = buf;
        // Unlike Set8BitStringParam the bytes are passed on undecoded; a chsize below 0 or not
        // less than the buffer length passes the caller's array itself.
        if (chsize >= 0 && chsize < buf.length)
        {
            b = new byte[chsize];
            System.arraycopy(buf, 0, b, 0, chsize);
        }
        parval(parnr).putlong(this, parnr, b);
    }

    public void EndPutLongParamData(int parnr) throws SsaException, IOException
    {
        parval(parnr).endlong();
    }

    /*
     * Property lists: statement properties 356 column count, 358 row count (-1 when a cursor was
     * opened), 359 query timeout in ms, 361 cursor name, 394 scroll-sensitive cursor wanted;
     * column properties (numbered from 0) 364 type, 365 length, 366 precision, 367 scale,
     * 369 label, 371 table, 373 schema, 375 catalog, 376 nullable, 377-384 attribute flags;
     * parameter properties 385 type, 386 length, 387 precision, 388 scale, 389 nullable.
     */
    private class Props implements SSA_PROP
    {
        /**
         * Base for the lists below: every method raises HY092 unless a subclass overrides it.
         */
        final SsaException noprop()
        {
            return new SsaException("HY092");
        }

        public boolean GetBooleanProperty(int prop, int sub) throws SsaException
        {
            throw noprop();
        }

        public int GetIntegerProperty(int prop, int sub) throws SsaException
        {
            throw noprop();
        }

        public String GetStringProperty(int prop, int sub) throws SsaException
        {
            throw noprop();
        }

        public int GetStringPropArrayElemCount(int prop, int sub) throws SsaException
        {
            throw noprop();
        }

        public String GetStringPropArrayElem(int prop, int sub, int index) throws SsaException
        {
            throw noprop();
        }

        public int GetIntegerPropArrayElemCount(int prop, int sub) throws SsaException
        {
            throw noprop();
        }

        public int GetIntegerPropArrayElem(int prop, int sub, int index) throws SsaException
        {
            throw noprop();
        }

        public void SetBooleanProperty(int prop, int sub, boolean value) throws SsaException
        {
            throw noprop();
        }

        public void SetIntegerProperty(int prop, int sub, int value) throws SsaException
        {
            throw noprop();
        }

        public void SetStringProperty(int prop, int sub, String value) throws SsaException
        {
            throw noprop();
        }
    }

    private final class StmtProps extends Props
    {
        /**
         * Reads this statement's fields directly, so the values follow later Prepare and Execute
         * calls.
         */
        public int GetIntegerProperty(int prop, int sub) throws SsaException
        {
            switch (prop)
            {
                case 356:
                    return getColCount();
                case 358:
                    return rowcount;
                case 359:
                    return timeoutms;
                default:
                    throw noprop();
            }
        }

        public String GetStringProperty(int prop, int sub) throws SsaException
        {
            if (prop != 361)
                throw noprop();
            // A missing name is made by the connection and stored through SetStringProperty, so
            // the cache and the description see it too.
            if (cursorname == null)
                SetStringProperty(361, 0, dbc.s_getNewCursorName());
            return cursorname;
        }

        // Cursors are all insensitive; asking for a sensitive one (394) is accepted and ignored.
        public void SetBooleanProperty(int prop, int sub, boolean value) throws SsaException
        {
            if (prop != 394)
                throw noprop();
        }

        public void SetIntegerProperty(int prop, int sub, int value) throws SsaException
        {
            if (prop != 359)
                throw noprop();
            // Sent as the timeout of EXECUTE, EXECDIRECT and EXECBATCH.
            timeoutms = value;
        }

        public void SetStringProperty(int prop, int sub, String value) throws SsaException
        {
            if (prop != 361)
                throw noprop();
            // The cache is told about the new name before the statement takes it; a current
            // description gets it as well.
            dbc.getStmtCache().s_flushifcursornameduplicate(value);
            cursorname = value;
            if (prepinfo != null)
                prepinfo.s_setcursorname(value);
        }
    }

    private final class AttrProps extends Props
    {
        /**
         * The description captured at creation; a later Prepare does not change a list already
         * handed out.
         */
        private final s_AttrType t;
        private final int base;

        AttrProps(s_AttrType t, boolean param)
        {
            this.t = t;
            // Column properties start at 364 and parameter ones at 385, so one offset switch
            // serves both: 366 is offset 2 (precision) and 388 is offset 3 (scale).
            this.base = param ? 385 : 364;
        }

        public int GetIntegerProperty(int prop, int sub) throws SsaException
        {
            switch (prop - base)
            {
                case 0:
                    return t.s_rtype;
                case 1:
                    return t.s_octetlength;
                case 2:
                    return t.s_precision;
                case 3:
                    return t.s_scale;
                default:
                    throw noprop();
            }
        }

        public boolean GetBooleanProperty(int prop, int sub) throws SsaException
        {
            if (prop == (base == 364 ? 376 : 389))
                return t.s_nullable;
            // Flags 377-384 map to bits 0-7 of s_aid: 379 tests bit 2, mask 4.
            if (base == 364 && prop >= 377 && prop <= 384)
                return (t.s_aid & (1 << (prop - 377))) != 0;
            throw noprop();
        }

        public String GetStringProperty(int prop, int sub) throws SsaException
        {
            // Parameters have no string properties.
            if (base != 364)
                throw noprop();
            switch (prop)
            {
                case 369:
                    return t.s_label;
                case 371:
                    return t.s_table;
                case 373:
                    return t.s_schema;
                case 375:
                    return "";
                default:
                    throw noprop();
            }
        }
    }

    public SSA_PROP GetColPropertyList(int colnr) throws SsaException
    {
        chkprepared();
        return new AttrProps(prepinfo.getColType(colnr), false);
    }

    public SSA_PROP GetParamPropertyList(int colnr) throws SsaException
    {
        chkprepared();
        return new AttrProps(prepinfo.getParType(colnr), true);
    }

    public SSA_PROP GetStmtPropertyList() throws SsaException
    {
        return new StmtProps();
    }

    public int getColCount()
    {
        // 0 before anything is prepared.
        return prepinfo == null ? 0 : prepinfo.s_colcount;
    }

    public int getParameterCount()
    {
        return prepinfo == null ? 0 : prepinfo.s_parcount;
    }

    public int getRsetType()
    {
        return prepinfo == null ? SSA_STMT.RS_RSETCURTYPE_UNKNOWN : prepinfo.s_rsettype;
    }

    public boolean supp_exec_batch()
    {
        return dbc.supp_exec_batch();
    }

    public void addParameterSet() throws SsaException
    {
        chkprepared();
        execinfo.addParameterSet();
    }

    public void dropAllParameterSets() throws SsaException
    {
        // Removes every set and resets the current values; does nothing before a statement is
        // prepared.
        if (execinfo != null)
        {
            while (execinfo.removeParameterSet())
                ;
            execinfo.resetparams();
        }
    }

    public void set_primary_dbc(SSA_DBC pdbc)
    {
        // Anything other than an s_Dbc clears the primary, so chkprimary no longer moves
        // statements.
        primary_dbc = pdbc instanceof s_Dbc ? (s_Dbc) pdbc : null;
    }

    // The statement moves to another connection of the server pair; its cursor is lost there.
    public void set_dbc(SSA_DBC cdbc)
    {
        // Another kind of handle, or the same connection, changes nothing.
        if (!(cdbc instanceof s_Dbc) || cdbc == dbc)
            return;
        dbc = (s_Dbc) cdbc;
        cursoropen = false;
        onrow = false;
        // An unprepared statement is forgotten without a drop request; a prepared one keeps its
        // description and points its row state at the new connection's s_Rpc.
        if (!isprepared)
        {
            prepinfo = null;
            execinfo = null;
        }
        else if (execinfo != null)
            execinfo.set_rpc(dbc.getRpc());
    }

    public void needsReprepare(int tf_level)
    {
        // tf_level is not used; only a statement with a description that came from Prepare is
        // marked.
        reprepare = prepinfo != null && isprepared;
    }

    public SSA_DBC getSsaDbc()
    {
        return dbc;
    }
}
