package solid.jdbc;

import ssa.SSA_DBC;
import ssa.SsaException;
import ssa.s_TfEv;

/**
 * Watches the standby server of a connection. When the standby takes over
 * as primary, the old primary is gone: the connection is marked to expect
 * a rollback and the primary connection is broken, so that calls blocked on
 * it fail at once. Ends then, or when the standby connection is broken or
 * closed. It never takes the connection's lock: the thread that breaks the
 * standby connection may hold it while joining this thread.
 */
class WaitingThread extends Thread
{
    private final SSA_DBC standby, primary;
    private final SolidConnection conn;

    WaitingThread(SSA_DBC standby, SSA_DBC primary, SolidConnection conn)
    {
        this.standby = standby;
        this.primary = primary;
        this.conn = conn;
    }

    public void run()
    {
        try {
            while (true) {
                s_TfEv event = new s_TfEv(standby, 1);
                try {
                    event.WaitForEvent();
                } finally {
                    event.done();
                }
                int role = standby.getRole();
                if (role == SolidConnection.TF_HSB_STATE_PRIMARY_ALONE
                    || role == SolidConnection.TF_HSB_STATE_PRIMARY_ACTIVE
                    || role == SolidConnection.TF_HSB_STATE_STANDALONE)
                    break;
            }
        } catch (SsaException ex) {
            return;
        }
        // commit() holds this monitor: the switch never falls inside a commit
        synchronized (this) {
            if (!conn.wait_rollback) {   // a failed call may have told of the switch already
                conn.wait_rollback = true;
                conn.wait_rollback_seen = 0;
            }
            primary.BreakConnect();
        }
    }
}
