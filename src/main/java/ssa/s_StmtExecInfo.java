/*
 * Holds the execution state of one statement built from its prepared info: one value object per
 * parameter, saved parameter sets for batches, and a buffer of rows read from server replies.
 * Parameters go into requests through writeparams or writeparams_batch, or value by value through
 * the dax methods. read_tuples fills tbuf from a reply, and s_SqlFetch moves through tbuf, asking
 * the statement to fetch again when one direction runs out. rowtval is the row that getColVal
 * reads and is null whenever no row is current.
 */
package ssa;

import java.io.IOException;
import java.util.Vector;

//Information each stmt needs about its executing state
 final class s_StmtExecInfo
{
    private s_StmtPrepInfo prepinfo = null;

    /**
     * Row buffer with begin-of-set and end-of-set marker nodes; Sync sends its position back to
     * the server.
     */
    private s_Tbuf tbuf = null;

    private s_AttrVal partval[];
    private s_AttrVal rowtval[];

    /**
     * Saved parameter arrays in the order they were added; each element is a complete s_AttrVal[]
     * of length s_parcount.
     */
    private Vector s_param_sets_array = null;

    private s_Dbc dbc = null;
    /**
     * Shared connection, also used as the lock for requests sent from here.
     */
    private s_Rpc rpc = null;

    void set_rpc(s_Rpc rpc)
    {
        this.rpc = rpc;
    }

    private static void notImplemented() throws SsaException
    {
        throw new SsaException(-1, "Sorry, feature not implemented yet.");
    }
    s_StmtExecInfo(s_Dbc dbc, s_StmtPrepInfo prepinfo) throws SsaException
    {
        s_param_sets_array = new Vector();
        // needed for the lifetime of the stmt_exec_info
        this.prepinfo = prepinfo;

        tbuf = new s_Tbuf(prepinfo);

        this.dbc = dbc;
        this.rpc = this.dbc.getRpc();

        // One value object per parameter, built from that parameter's type.
        partval = new s_AttrVal[prepinfo.s_parcount];

        for (int i = 0; i < prepinfo.s_parcount; i++)
        {
            s_AttrType t = prepinfo.getParType(i);
            partval[i] = s_AttrVal.valueObjectFactory(t);
        }

        rowtval = null;

    }

    //Save current parameter set, prepared for next set.
    void addParameterSet() throws SsaException
    {
        // save parameterset
        s_param_sets_array.add(partval);

        // Create new array for next set.
        partval = new s_AttrVal[prepinfo.s_parcount];

        // Now created next parameterset.
        for (int i = 0; i < prepinfo.s_parcount; i++)
        {
            // The saved array is kept by reference, so the next set needs a new array of new value
            // objects or filling it would overwrite the saved set.
            s_AttrType t = prepinfo.getParType(i);
            partval[i] = s_AttrVal.valueObjectFactory(t);
        }
    }

    boolean removeParameterSet()
    {
        if (s_param_sets_array.size() > 0)
        {
            // Makes the oldest saved set the current parameters and discards whatever partval
            // held.
            partval = (s_AttrVal[]) s_param_sets_array.remove(0);
            return true;
        }

        return false;
    }

    int numberOfParameterSets()
    {
        return s_param_sets_array.size();
    }

    s_AttrVal getColVal(int colno) throws SsaException
    {
        try
        {
            // Column numbers are 1-based: column 1 is index 0, and 0 or a number past the row
            // length raises S1002.
            return rowtval[colno - 1];
        }
        catch (IndexOutOfBoundsException e)
        {
            throw new SsaException("S1002");
        }
    }
    s_AttrVal getParVal(int parno) throws SsaException
    {
        try
        {
            // Same 1-based mapping for parameters; an out-of-range number raises S1093.
            return partval[parno - 1];
        }
        catch (IndexOutOfBoundsException e)
        {
            throw new SsaException("S1093");
        }
    }

    void writedaxparams() throws IOException, SsaException
    {
        // Check before we start to send.
        for (int i=0; i < prepinfo.s_parcount; i++)
        {
            // Every value is checked before any is written, so a missing parameter reports 07002
            // before anything for it goes out.
            if ( !partval[i].s_has_value )
            {
                dbc.s_AddAndThrowError ( "07002");
            }
        }

        // Ok go ahead and send.
        for (int i = 0; i < prepinfo.s_parcount; i++)
        {
            partval[i].s_write_daxvalue(prepinfo.s_stmtid, i);
        }
    }

    void writedaxparams_batch() throws IOException, SsaException
    {
        int nparsets = s_param_sets_array.size();
        for (int k = 0; k < nparsets; k++)
        {
            // Each saved set becomes partval in turn and is checked, then written; sets before a
            // failing one have already been written.
            partval = (s_AttrVal[]) s_param_sets_array.get(k);

            for (int i=0; i < prepinfo.s_parcount; i++)
            {
                if ( !partval[i].s_has_value )
                {
                    // On a missing value every saved set is discarded and partval gets new empty
                    // values, so the batch must be built again.
                    s_param_sets_array.removeAllElements();

                    // allocate first
                    partval = new s_AttrVal[prepinfo.s_parcount];

                    // Now created next parameterset.
                    for (int j = 0; j < prepinfo.s_parcount; j++)
                    {
                        s_AttrType t = prepinfo.getParType(j);
                        partval[j] = s_AttrVal.valueObjectFactory(t);
                    }

                    dbc.s_AddAndThrowError ( "07002");
                }
            }

            for (int i = 0; i < prepinfo.s_parcount; i++)
            {
                partval[i].s_write_daxvalue(prepinfo.s_stmtid, i);
            }
        }
   }

    void daxcancel() throws SsaException
    {
        dbc.s_Chk();

        boolean hasOpenBlob = false;
        int i;

        synchronized (rpc)
        {
            /* Check whether the command has open blobs. */
            for (i=0; i < prepinfo.s_parcount && !hasOpenBlob; i++)
            {
                // A server round trip happens only if some parameter has an open blob; otherwise
                // the method does nothing.
                if ( partval[i].hasOpenBlob() )
                {
                    hasOpenBlob = true;
                }
            }

            if ( hasOpenBlob )
            {
                // Parameters are cleared before the cancel request is sent.
                this.resetparams();

                try
                {
                    rpc.s_write_begin(1, 9);

                    dbc.s_write_connectinfo(rpc);
                    rpc.s_write_int(prepinfo.s_stmtid);
                    rpc.s_write_end();

                    rpc.s_read_begin();
                    dbc.s_read_connectinfo();
                    // The int and the return code are read only to consume the reply and are not
                    // checked; only an I/O failure becomes 08S01.
                    rpc.s_read_int();
                    dbc.s_read_rc();
                    rpc.s_read_end();
                }
                catch (IOException e)
                {
                    dbc.TraceOut("daxcancel:IOException="+e);
                    throw new SsaException("08S01");
                }
            }
        }
    }

    void resetparams() throws SsaException
    {
        for (int i = 0; i < prepinfo.s_parcount; i++)
        {
            partval[i].s_clear();
        }
    }

    void writeparams() throws IOException, SsaException
    {
        // Wire layout: false alone when there are no parameters, otherwise true, the count, then
        // each value in order. writeparams_batch writes only the values.
        if (prepinfo.s_parcount == 0)
            rpc.s_write_bool(false);
        else
        {
            rpc.s_write_bool(true);

            rpc.s_write_int(prepinfo.s_parcount);

            for (int i = 0; i < prepinfo.s_parcount; i++)
            {
                partval[i].write_value(rpc);
            }
        }
    }

    void writeparams_batch() throws IOException, SsaException
    {
        for (int i = 0; i < prepinfo.s_parcount; i++)
        {
            partval[i].write_value(rpc);
        }
    }

    // Reads the rows sent by the server into the tbuffer
    final int read_tuples(s_Stmt stmt, boolean forward) throws IOException, SsaException
    {

        int ntuples = 0;
        boolean haveRow = rpc.s_read_bool();
        while (haveRow)
        {
            int columnCount = rpc.s_read_int();

            // Every row must carry exactly the prepared column count, checked before anything is
            // buffered.
            if (columnCount != prepinfo.s_colcount)
                throw new SsaException(14501, "Fatal: Invalid column count read!");

            try
            {
                if (prepinfo.s_colcount > 0)
                {
                    // Forward reads append after the buffered rows and backward reads prepend, so
                    // the buffer stays in result order.
                    if (forward)
                        rowtval = tbuf.addlast();
                    else
                        rowtval = tbuf.addfirst();

                    for (int i = 0; i < columnCount; i++)
                    {
                        rowtval[i].read_value(rpc);
                    }
                }
            }
            catch (Exception ex)
            {
                throw new SsaException(14501, "Fatal: read_tuples failed with Exception" + ex.toString());
            }

            // Counted even when there are no columns, so the return value is the number of rows
            // the server sent.
            ntuples++;

            haveRow = rpc.s_read_bool();
        }

        // A status int follows the last row. 14001 leaves the buffer as it is, and 14002 adds an
        // end marker (forward) or a begin marker (backward). Any other value syncs the statement
        // as having no row and then reads the error from the connection.
        int ret = rpc.s_read_int();

        switch (ret)
        {
        case 14001:
            break;

        case 14002:

            if (prepinfo.s_colcount > 0)
            {
                //EOS = End Of Set,	BOS = Begining Of Set
                if (forward)
                    tbuf.addEOSlast();
                else
                    tbuf.addBOSfirst(true);
            }

            break;

        default:

            dbc.getSyncCursors().SyncStatement(stmt, false);

            dbc.s_read_error(rpc);
            break;
        }

        // No row is current after a read; s_SqlFetch chooses the row.
        rowtval = null;

        return ntuples;
    }

    //Begin execution of a command
    final void staretexec()
    {
        if (prepinfo.s_colcount > 0)
        {
            // A new execution starts with an empty buffer that holds only a begin marker.
            tbuf.clear();
            tbuf.addBOSfirst(false);
        }
    }

    //End execution of a command
    final void endexec(boolean forward)
    {
        if (prepinfo.s_colcount > 0)
            tbuf.setpos(forward);
    }

    //Get origin rowset
    //	Returns true if a rowset was found.
    //	else false if tere was no more rows to fetch.
    final boolean s_SqlFetch(s_Stmt stmt, boolean forward) throws SsaException
    {
        rowtval = null;

        // We don't support rowsets for
        // statements without rows
        if (prepinfo.s_colcount == 0)
            return false;

        //if forward == true
        //	else we go backward in the sequence
        s_TbufNode p;
        if (forward)
            p = tbuf.getnext();
        else
            p = tbuf.getprev();

        // Nothing buffered in this direction: clear the buffer and fetch from the server
        if (p == null)
        {
            // When nothing is buffered in this direction, the buffer is cleared and the statement
            // fetches again; then the same direction is tried once more.
            tbuf.clear();
            stmt.s_SqlFetch(forward);
            if (forward) p = tbuf.getnext(); else p = tbuf.getprev();
        }

        if (p != null)
        {
            // A marker node means the edge of the set was reached, so no row is current and the
            // result is false.
            if (p._isBOSorEOS)
                rowtval = null;
            else
                rowtval = p._attrs;
        }

        boolean ret = (rowtval != null);
        // The outcome is also reported to the connection's cursor sync.
        stmt.getDbc().getSyncCursors().SyncStatement(stmt,  ret);
        return ret;
    }

    void Sync(s_Rpc rpc, int rowcount) throws IOException
    {
        // Writes the statement id and the current buffer position into the caller's request, then
        // trims the buffer with clear_keepcurrent.
        rpc.s_write_int(prepinfo.s_stmtid);
        rpc.s_write_int(tbuf.getpos());
        tbuf.clear_keepcurrent();
    }
}
