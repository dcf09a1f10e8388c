/*
 * Stand-in for the database server, not the real one: the XA commands of TRANSACT for one session
 * (cmd 10-17, and 6 commit / 7 rollback when property 12003 names an XID), on H2's own two-phase
 * commit. A branch is the session's H2 transaction from set XID to prepare; PREPARE COMMIT makes it
 * an H2 in-doubt transaction under a name of the stand-in's own.
 * What H2 2.3.232 does inside one running database (found by trying): a prepared transaction shows
 * in INFORMATION_SCHEMA.IN_DOUBT, also after its session closed, but not when it changed nothing;
 * its own session can COMMIT or ROLLBACK it and go on, but cannot change data until then; COMMIT
 * TRANSACTION name from another session breaks the owner's session while that is open and leaves
 * stale query results, but is right (as is ROLLBACK TRANSACTION) once the owner has closed; names
 * are identifiers of at most 256 characters and need not be unique. So the server keeps a record of
 * its prepared branches (StandInServer.prepared): XID, H2 name and the session's H2 connection that
 * still holds it, and decides a branch on that connection, or by name once it is closed. Until
 * then the holding session's own commit, rollback or autocommit decide it as H2 does.
 */
package standin;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class Xa
{
    private static final AtomicInteger NAMES = new AtomicInteger();

    /** A prepared branch. */
    static final class Branch
    {
        byte[] xid;
        String name;        // the H2 in-doubt transaction, null when the branch changed nothing
        Connection holder;  // the H2 session that holds it, null once that closed
    }

    private final StandInServer server;
    private final Map<String, Branch> prepared;
    private String xid;         // this session's branch (hex), null when it has none
    private boolean associated; // between start (or join, resume) and end

    Xa(StandInServer server)
    {
        this.server = server;
        prepared = server.prepared;
    }

    /** Runs XA command cmd for the XID (null for recover) on the session's H2 connection; returns the reply's props. */
    Map<Integer, Object> transact(int cmd, byte[] xidBytes, Connection conn) throws SQLException
    {
        String x = xidBytes == null ? null : HexFormat.of().formatHex(xidBytes);
        synchronized (prepared)
        {
            switch (cmd)
            {
                case 13:    // set XID: a new branch
                    if (xid != null || prepared.containsKey(x))
                        throw error("XA transaction " + (xid != null ? xid + " still open" : x + " exists"), 14571);
                    xid = x;
                    associated = true;
                    break;
                case 16:    // join
                case 17:    // resume
                    own(x, false);
                    associated = true;
                    break;
                case 14:    // end
                    own(x, true);
                    associated = false;
                    break;
                case 10:    // prepare
                {
                    own(x, false);
                    Branch b = new Branch();
                    b.xid = xidBytes;
                    b.name = "XA" + NAMES.incrementAndGet();
                    b.holder = conn;
                    try (Statement st = conn.createStatement())
                    {
                        st.execute("PREPARE COMMIT " + b.name);
                    }
                    try (PreparedStatement q = conn.prepareStatement(
                            "SELECT 1 FROM INFORMATION_SCHEMA.IN_DOUBT WHERE TRANSACTION_NAME = ?"))
                    {
                        q.setString(1, b.name);
                        try (ResultSet r = q.executeQuery())
                        {
                            if (!r.next())
                                b.name = null;
                        }
                    }
                    prepared.put(x, b);
                    xid = null;
                    break;
                }
                case 6:     // one-phase commit
                case 7:     // rollback
                    if (x.equals(xid))
                    {
                        if (cmd == 6)
                        {
                            own(x, false);
                            conn.commit();
                        }
                        else
                            conn.rollback();
                        xid = null;
                        associated = false;
                        break;
                    }
                    // a prepared branch: fall through
                case 15:    // two-phase commit
                {
                    Branch b = prepared.remove(x);
                    if (b == null)
                        throw notFound(x);
                    if (b.holder == null)
                    {
                        if (b.name != null)
                        {
                            try (Connection c = server.openConnection(); Statement st = c.createStatement())
                            {
                                st.execute((cmd == 7 ? "ROLLBACK" : "COMMIT") + " TRANSACTION " + b.name);
                            }
                        }
                    }
                    else if (cmd == 7)
                        b.holder.rollback();
                    else
                        b.holder.commit();
                    break;
                }
                case 11:    // recover: int count, then per XID int length and its bytes
                {
                    int len = 4;
                    for (Branch b : prepared.values())
                        len += 4 + b.xid.length;
                    ByteBuffer buf = ByteBuffer.allocate(len).putInt(prepared.size());
                    for (Branch b : prepared.values())
                        buf.putInt(b.xid.length).put(b.xid);
                    return Map.of(12004, buf.array());
                }
                default:    // 12 forget: no branch is ever completed heuristically here
                    throw notFound(x);
            }
        }
        return Map.of();
    }

    /** Called when the session ends: its prepared branches stay in doubt. Returns whether it held any. */
    boolean release(Connection conn)
    {
        boolean held = false;
        synchronized (prepared)
        {
            for (Branch b : prepared.values())
            {
                if (b.holder == conn)
                {
                    b.holder = null;
                    held = true;
                }
            }
        }
        return held;
    }

    /** Checks that x is this session's branch and whether it is associated. */
    private void own(String x, boolean assoc) throws SQLException
    {
        if (!x.equals(xid))
            throw notFound(x);
        if (associated && !assoc)
            throw error("XA transaction has not yet ended", 10110);
        if (!associated && assoc)
            throw error("XA transaction " + x + " is not active", 14571);
    }

    private static SQLException notFound(String x)
    {
        return error("XA transaction " + x + " not found", 90129);
    }

    private static SQLException error(String msg, int code)
    {
        return new SQLException(msg, "HY000", code);
    }
}
