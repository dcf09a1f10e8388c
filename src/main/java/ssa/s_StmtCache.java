/*
 * Keeps a bounded, insertion-ordered cache of prepared-statement info so that repeated SQL can
 * reuse a server statement, and batches drop or close requests for server statement ids. s_find
 * takes a matching entry out for reuse and s_add puts entries back at the end, evicting from the
 * front when full. Up to four ids wait in s_pending until a forced request here sends them or
 * s_write_pending adds them to another request. s_flush marks that the whole cache must be dropped
 * at the next s_flushif.
 */
package ssa;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/*
 * Prepared statement caches goes here
 */
 final class s_StmtCache
{
    private final static int MAX_CACHESIZE = 512;
    private final static int MIN_CACHESIZE = 1;
    private final static int DEFAULT_CACHESIZE = 8;
    private int cachesize;
    private s_Dbc dbc;

    /**
     * Number of valid entries at the front of s_pending; nothing past it is sent.
     */
    private int s_nPending;
    private final static int max_pending = 4;

    private int[] s_pending;


    private boolean s_flush;

    private Vector container;

    s_StmtCache(s_Dbc dbc, int size)
    {
        this.dbc = dbc;
        // Clamps the requested size: 1000 gives 512, 0 gives the default 8, -3 gives 1, and 20
        // stays 20.
        if (size > MAX_CACHESIZE)
            cachesize = MAX_CACHESIZE;
        else
            if (size == 0)
                cachesize = DEFAULT_CACHESIZE;
            else
                if (size < MIN_CACHESIZE)
                    cachesize = MIN_CACHESIZE;
                else
                    cachesize = size;
        s_flush = false;
        s_nPending = 0;
        s_pending = new int[max_pending];
        container = new Vector(cachesize, cachesize);
    }

    // drops all cached stmts if a flush was requested
    void s_flushif() throws SsaException
    {
        if (s_flush)
        {

            Enumeration e = container.elements();

            while (e.hasMoreElements())
            {
                s_StmtPrepInfo stmt = (s_StmtPrepInfo)e.nextElement();
                // Each entry is closed with keep set, which queues its id or sends the queue once
                // it is full; the vector is emptied only after every id has been handled.
                s_DropOrCloseByStmtId( stmt.getStmtId(), true);
            }

            container.removeAllElements();

            s_flush = false;

        }
    }

    // Flushes the cache if cursor name is found in any of the cached stmts.
    void s_flushifcursornameduplicate(String cursorName) throws SsaException
    {
        if (!s_flush)
        {
            Enumeration e = container.elements();
            // Stops at the first entry using cursorName; the flush below then drops every cached
            // statement, not only that one.
            while (!s_flush && e.hasMoreElements())
            {
                s_StmtPrepInfo stmt = (s_StmtPrepInfo) e.nextElement();
                s_flush = stmt.s_issamecursorname(cursorName);
            }
        }
        s_flushif();
    }

    void s_needflush()
    {
        s_flush = true;
    }

    final void s_write_pending(s_Rpc rpc) throws IOException
    {
        // Writes the count and the queued ids into a request the caller is building, then empties
        // the queue so the same ids are not sent twice.
        rpc.s_write_int(s_nPending);

        for (int i = 0; i < s_nPending; i++)
            rpc.s_write_int(s_pending[i]);

        s_nPending = 0;
    }

    void s_DropOrCloseByStmtId(s_StmtPrepInfo stmt, boolean keep) throws SsaException
    {
        int stmtid = stmt.getStmtId();
        boolean explicit = stmt.isExlicitClose();

        s_DropOrCloseByInt(stmtid, keep, explicit);

        // An explicit close is sent at once and also drops the whole cache.
        if ( explicit )
        {
            // flush/close client and send pending info to server
            s_flush = true;
            s_flushif();
        }

    }

    void s_DropOrCloseByStmtId(int stmtid, boolean keep) throws SsaException
    {
        s_DropOrCloseByInt(stmtid, keep, false);
    }

    private void s_DropOrCloseByInt(int stmtid, boolean keep, boolean explicit) throws SsaException
    {
        dbc.s_Chk();

        s_Rpc rpc = dbc.getRpc();
        // Held across queueing and the whole request and reply, so no other code locking the same
        // connection interleaves its bytes.
        synchronized (rpc)
        {
            if (!keep)
            {
                // Encodes the kind of request in the sign: id 5 becomes -7 and id 0 becomes -2, so
                // a non-negative id always maps below -1.
                stmtid = -stmtid - 2;
            }
            // We can hold 4 pending drop/close.
            if (!explicit  && s_nPending < max_pending)
            {
                s_pending[s_nPending] = stmtid;
                s_nPending++;
            }
            else
            {
                try
                {
                    rpc.s_write_begin(1, 3);
                    dbc.s_write_connectinfo(rpc);
                    // The count includes the current id: with four queued, 5 is written, then the
                    // four ids, then this one.
                    rpc.s_write_int(s_nPending + 1);

                    // write pending drop/close
                    for (int i = 0; i < s_nPending; i++)
                        rpc.s_write_int(s_pending[i]);

                    // write the drop
                    rpc.s_write_int(stmtid);

                    rpc.s_write_end();

                    // The queue is cleared once the request is flushed and before the reply is
                    // read, so a failed reply does not resend those ids.
                    s_nPending = 0;

                    rpc.s_read_begin();
                    dbc.s_read_connectinfo();
                    int ret = dbc.s_read_rc();
                    rpc.s_read_end();
                    // A non-zero return code, like an I/O failure, disconnects and marks the
                    // connection broken.
                    if (ret != 0)
                    {
                        dbc.TraceOut("s_DropOrCloseByStmtId:ret="+ret);
                        dbc.Disconnect();
                        dbc.s_Broken();
                    }
                }
                catch (IOException e)
                {
                    dbc.TraceOut("s_DropOrCloseByStmtId:IOException="+e);
                    dbc.Disconnect();
                    dbc.s_Broken();
                }

            }
        }
    }

    boolean s_add(s_Stmt stmt, boolean isPrepared, boolean shouldDrop) throws SsaException
    {
        //No caching if stmt never was a prepared stmt

        s_StmtPrepInfo prep;
        // A prepared statement hands its info over to the cache; otherwise the info stays with the
        // statement and is never cached.
        if (isPrepared)
            prep = stmt.removePrepinfo();
        else
            prep = stmt.getPrepinfo();

        if (prep == null)
            return true;

        int stmtid = prep.getStmtId();

        //-1 means no stmtid
        if (stmtid == -1)
            return true;

        if (shouldDrop)
        {
            s_DropOrCloseByStmtId(stmtid, false);
        }

        if (isPrepared)
        {
            // check if cache is full and needs "purge"
            while (container.size() >= cachesize)
            {
                s_StmtPrepInfo removeprep = (s_StmtPrepInfo)container.firstElement();
                s_DropOrCloseByStmtId(removeprep.getStmtId(), true);

                container.removeElement(removeprep);
            }

            container.addElement(prep);

        }

        return true;
    }

    s_StmtPrepInfo s_find(String sql) throws SsaException
    {
        s_StmtPrepInfo match = null;
        boolean flush = false;
        boolean found = false;
        if (sql != null)
        {
            Enumeration e = container.elements();
            while (!found && e.hasMoreElements())
            {
                s_StmtPrepInfo info = (s_StmtPrepInfo)e.nextElement();
                // Exact string match; the first hit leaves the cache, so two statements never
                // share one entry until s_add returns it.
                found = sql.equals(info.getSqlstr());
                if (found)
                {
                    match = info;
                    container.removeElement(info);
                }
            }

            // With a one-entry cache, a miss drops the single cached statement at once; a null sql
            // returns null without flushing.
            if (!found && cachesize == 1)
                flush = true;
        }

        if (flush)
        {
            s_flush = true;
            s_flushif();
        }

        return match;
    }
}
