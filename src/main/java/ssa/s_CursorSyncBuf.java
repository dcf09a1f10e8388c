/*
 * Relaxed cursor synchronisation of one RPC connection. Rows are read ahead into each
 * statement's buffer, so the server does not know on which row the client's cursor is. The
 * statements whose cursor is on a row are recorded here, and their positions ride on the next
 * TRANSACT request as `int n, n x (int stmtid, int rowpos)`; the reply tells how many the server
 * took. The server must grant relaxed sync at login, so nothing is sent on its own before a
 * request.
 */
package ssa;

import java.io.IOException;
import java.util.Vector;

final class s_CursorSyncBuf
{
    private final s_Dbc dbc;
    private final Vector stmts = new Vector();

    s_CursorSyncBuf(s_Dbc dbc)
    {
        this.dbc = dbc;
    }

    void SyncStatement(s_Stmt stmt, boolean onRow)
    {
        synchronized (stmts)
        {
            if (!onRow)
                stmts.remove(stmt);
            else if (!stmts.contains(stmt))
                stmts.add(stmt);
        }
    }

    // With relaxed sync there is nothing to send before a request; once a request carrying the
    // positions has been written, they are dropped.
    void sync(boolean beforeRequest)
    {
        if (!beforeRequest)
        {
            synchronized (stmts)
            {
                stmts.removeAllElements();
            }
        }
    }

    void write(s_Rpc rpc) throws IOException
    {
        synchronized (stmts)
        {
            rpc.s_write_int(stmts.size());
            for (int i = 0; i < stmts.size(); i++)
                ((s_Stmt) stmts.get(i)).getExecinfo().Sync(rpc, 0);
        }
    }

    void read(s_Rpc rpc) throws IOException
    {
        int taken = rpc.s_read_int();
        dbc.TraceOut("cursor positions synced: " + taken);
    }
}
