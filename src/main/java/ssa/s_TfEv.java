/*
 * Waits on a connection for a transparent-failover event. Event 1 is a change of the server's
 * role: the request (RPC status 11) carries the event number and the server answers only when
 * its role has changed, with the new role in wire property 8, which doProps hands to the Dbc.
 * A broken connection ends the wait with 08S01. A native Dbc belongs to no server pair and has
 * no event to wait for.
 */
package ssa;

import java.io.IOException;

public final class s_TfEv
{
    private final SSA_DBC dbc;
    private final int event;

    public s_TfEv(SSA_DBC dbc, int event)
    {
        this.dbc = dbc;
        this.event = event;
    }

    public void WaitForEvent() throws SsaException
    {
        if (!(dbc instanceof s_Dbc))
            return;
        s_Dbc sdbc = (s_Dbc) dbc;
        s_Rpc rpc = sdbc.getRpc();
        sdbc.s_Chk();
        synchronized (rpc)
        {
            try
            {
                rpc.s_write_begin(1, 11);
                sdbc.s_write_connectinfo(rpc);
                rpc.s_write_int(event);
                rpc.s_write_end();

                rpc.s_read_begin();
                sdbc.s_read_connectinfo();
                if (sdbc.s_read_rc() != 0)
                    sdbc.s_read_error(rpc);
                sdbc.doProps(rpc);
                rpc.s_read_end();
            }
            catch (IOException e)
            {
                sdbc.TraceOut("WaitForEvent:IOException:" + e);
                sdbc.s_Broken();
            }
        }
        sdbc.s_ChkErrors();
    }

    public void done()
    {
    }
}
