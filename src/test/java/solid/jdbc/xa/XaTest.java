/*
 * Tests the XA side of SolidXADataSource against a StandInServer started once for the whole class.
 * start() opens a plain connection, `other`, and creates table xt. Each test opens its own
 * XAConnection with open(), runs one branch with work(), then drives prepare, commit or rollback.
 * seen() queries through `other` to show whether the branch's row is visible outside it. Every
 * test writes to the same table, so each one uses its own row id and xid number.
 */
package solid.jdbc.xa;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** XA branches through SolidXADataSource against a stand-in server. */
class XaTest {
    static StandInServer server;
    static String url;
    /**
     * Ordinary non-XA connection, used only to create the table and to check what is visible
     * outside a branch.
     */
    static Connection other;

    @BeforeAll
    static void start() throws Exception {
        Class.forName("solid.jdbc.SolidDriver");
        // Port 0 lets the server take a free port, which getPort() reads back to build the URL.
        server = StandInServer.start(0, "dba", "dba", null);
        url = "jdbc:solid://127.0.0.1:" + server.getPort();
        // User and password go in the URL path here, while open() passes them through the data
        // source setters.
        other = DriverManager.getConnection(url + "/dba/dba");
        // The table is never dropped, so rows from earlier tests stay and no two tests may reuse
        // an id.
        other.createStatement().executeUpdate("create table xt (id integer)");
    }

    @AfterAll
    static void stop() throws SQLException {
        other.close();
        server.stop();
    }

    static XAConnection open() throws SQLException {
        SolidXADataSource ds = new SolidXADataSource(url);
        ds.setUser("dba");
        ds.setPassword("dba");
        return ds.getXAConnection();
    }

    static Xid xid(int n) throws XAException {
        // For example, xid(4) has format id 4660, global id bytes "global-4" and the one-byte
        // qualifier {4}. Each call builds a new object, so the resource has to match branches by
        // value, since prepare and commit receive different instances.
        return new SolidXid(4660, ("global-" + n).getBytes(), new byte[] { (byte) n });
    }

    /** Starts a branch on the XA connection, inserts id and ends the branch; returns its resource. */
    static XAResource work(XAConnection xc, Xid xid, int id) throws Exception {
        XAResource xr = xc.getXAResource();
        // The insert on xc.getConnection() runs inside this branch only after start has associated
        // it.
        xr.start(xid, XAResource.TMNOFLAGS);
        PreparedStatement ps = xc.getConnection().prepareStatement("insert into xt values (?)");
        ps.setInt(1, id);
        ps.executeUpdate();
        // The branch must be ended with TMSUCCESS before prepare; mistakesGiveXaErrors checks that
        // prepare on an active branch fails.
        xr.end(xid, XAResource.TMSUCCESS);
        return xr;
    }

    /** Whether another connection sees the row id. */
    static boolean seen(int id) throws SQLException {
        PreparedStatement ps = other.prepareStatement("select id from xt where id = ?");
        ps.setInt(1, id);
        return ps.executeQuery().next();
    }

    @Test
    void twoPhaseCommitShowsTheRowsToOthers() throws Exception {
        XAConnection xc = open();
        XAResource xr = work(xc, xid(1), 1);
        // Work that is not yet committed stays invisible to `other`, both before prepare and after
        // it.
        assertFalse(seen(1));
        assertEquals(XAResource.XA_OK, xr.prepare(xid(1)));
        assertFalse(seen(1));
        xr.commit(xid(1), false);
        assertTrue(seen(1));
        xc.close();
    }

    @Test
    void rollbackDropsTheWork() throws Exception {
        XAConnection xc = open();
        work(xc, xid(2), 2).rollback(xid(2));
        assertFalse(seen(2));
        xc.close();
    }

    @Test
    void onePhaseCommit() throws Exception {
        XAConnection xc = open();
        // With onePhase set to true, commit needs no prepare first.
        work(xc, xid(3), 3).commit(xid(3), true);
        assertTrue(seen(3));
        xc.close();
    }

    @Test
    void preparedBranchesAreRecoveredAndDecidedByXid() throws Exception {
        // The branch on gone is prepared and its connection closed. The branch on held is prepared
        // while its connection stays open. tm then recovers and decides both from a third
        // connection.
        XAConnection gone = open(), held = open(), tm = open();
        work(gone, xid(4), 4).prepare(xid(4));
        gone.close();
        work(held, xid(5), 5).prepare(xid(5));
        XAResource xr = tm.getXAResource();
        List<String> found = new ArrayList<>();
        for (Xid x : xr.recover(XAResource.TMSTARTRSCAN))
            found.add(x.getFormatId() + new String(x.getGlobalTransactionId()) + x.getBranchQualifier()[0]);
        // The list is sorted because the test does not rely on the order in which recover returns
        // xids.
        assertEquals(List.of("4660global-44", "4660global-55"), found.stream().sorted().toList());
        xr.commit(xid(4), false);
        xr.rollback(xid(5));
        assertTrue(seen(4));
        assertFalse(seen(5));
        // Once both branches are decided, nothing is left in doubt.
        assertEquals(0, xr.recover(XAResource.TMSTARTRSCAN).length);
        held.close();
        tm.close();
    }

    @Test
    void mistakesGiveXaErrors() throws Exception {
        XAConnection xc = open();
        XAResource xr = xc.getXAResource();
        assertEquals(XAException.XAER_INVAL, assertThrows(XAException.class, () -> xr.start(null, XAResource.TMNOFLAGS)).errorCode);
        // TMJOIN is not a valid flag for end, and at 128 it is not a scan flag for recover.
        assertEquals(XAException.XAER_INVAL, assertThrows(XAException.class, () -> xr.end(xid(6), XAResource.TMJOIN)).errorCode);
        assertEquals(XAException.XAER_INVAL, assertThrows(XAException.class, () -> xr.recover(XAResource.TMJOIN)).errorCode);
        // xid(7) was never started, so commit finds no branch.
        XAException e = assertThrows(XAException.class, () -> xr.commit(xid(7), false));
        assertTrue(e.getMessage().contains("not found"), e.getMessage());
        xr.start(xid(8), XAResource.TMNOFLAGS);
        e = assertThrows(XAException.class, () -> xr.prepare(xid(8)));
        // The message starts with the numeric code, XAER_PROTO being -6, followed by a colon.
        assertTrue(e.getMessage().startsWith(XAException.XAER_PROTO + ":"), e.getMessage());
        xc.close();
    }
}
