/*
 * Tests SolidConnectionPoolDataSource: logical connections handed out one at a time over a single
 * pooled physical connection, the session reset between handles, the close and error events sent
 * to a ConnectionEventListener, and the round trip through getReference and
 * SolidDataSourceFactory. A StandInServer is shared by the class, and one test starts its own so
 * that stopping it leaves the shared server running. Events records which callback fired and in
 * what order, so each test compares the exact sequence a pool would have received.
 */
package solid.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** Pooled connections and the JNDI round trip of the data source against a stand-in server. */
class PoolTest {
    static StandInServer server;
    static String url;

    @BeforeAll
    static void start() throws Exception {
        server = StandInServer.start(0, "dba", "dba", null);
        // The URL carries no user or password; source() or the arguments to getPooledConnection
        // supply them.
        url = "jdbc:solid://127.0.0.1:" + server.getPort();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    static SolidConnectionPoolDataSource source() {
        SolidConnectionPoolDataSource ds = new SolidConnectionPoolDataSource(url);
        ds.setUser("dba");
        ds.setPassword("dba");
        return ds;
    }

    /** Records the events a pool would hear. */
    static class Events implements ConnectionEventListener {
        /**
         * Callbacks are appended in the order they arrive.
         */
        final List<String> heard = new ArrayList<>();
        public void connectionClosed(ConnectionEvent e) { heard.add("closed"); }
        public void connectionErrorOccurred(ConnectionEvent e) { heard.add("error"); }
    }

    @Test
    void logicalConnectionsComeAndGoOnOnePhysical() throws SQLException {
        PooledConnection pc = source().getPooledConnection();
        Events ev = new Events();
        pc.addConnectionEventListener(ev);
        Connection c = pc.getConnection();
        Statement st = c.createStatement();
        st.executeUpdate("create table pooled (id integer)");
        // Autocommit, schema and isolation are all changed here, and the second handle shows each
        // one reset.
        c.setAutoCommit(false);
        st.executeUpdate("insert into pooled values (1)");
        c.commit();
        st.execute("create schema other");
        st.execute("set schema other");
        c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
        c.close();
        // Closing the logical handle fires connectionClosed exactly once and leaves that handle
        // unusable, while pc itself stays open.
        assertEquals(List.of("closed"), ev.heard);
        assertTrue(c.isClosed());
        assertThrows(SQLException.class, () -> c.createStatement());

        Connection c2 = pc.getConnection();
        // The new handle starts with autocommit on, READ_COMMITTED isolation and schema PUBLIC,
        // while the committed row survives.
        assertTrue(c2.getAutoCommit());
        assertEquals(Connection.TRANSACTION_READ_COMMITTED, c2.getTransactionIsolation());
        ResultSet sc = c2.createStatement().executeQuery("select current_schema()");
        assertTrue(sc.next());
        assertEquals("PUBLIC", sc.getString(1));
        ResultSet rs = c2.createStatement().executeQuery("select id from pooled");
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        c2.close();
        pc.close();
    }

    @Test
    void brokenServerConnectionIsReported() throws Exception {
        StandInServer own = StandInServer.start(0, "dba", "dba", null);
        SolidConnectionPoolDataSource ds = new SolidConnectionPoolDataSource("jdbc:solid://127.0.0.1:" + own.getPort());
        PooledConnection pc = ds.getPooledConnection("dba", "dba");
        Events ev = new Events();
        pc.addConnectionEventListener(ev);
        Connection c = pc.getConnection();
        // With the server gone, the failing query fires connectionErrorOccurred instead of a close
        // event.
        own.stop();
        assertThrows(SQLException.class, () -> c.createStatement().executeQuery("select 1"));
        assertEquals(List.of("error"), ev.heard);
    }

    @Test
    void replacedAndClosedHandlesRefuseWork() throws SQLException {
        PooledConnection pc = source().getPooledConnection();
        Events ev = new Events();
        pc.addConnectionEventListener(ev);
        // Asking for a second handle closes the first one.
        Connection first = pc.getConnection(), second = pc.getConnection();
        assertTrue(first.isClosed());
        assertThrows(SQLException.class, () -> first.createStatement());
        assertTrue(second.createStatement().executeQuery("select 1").next());
        pc.close();
        // After pc.close both getConnection and a second close fail with 08003. The listener heard
        // only one error and no close event for the replaced handle or for the pool close.
        assertEquals("08003", assertThrows(SQLException.class, pc::getConnection).getSQLState());
        assertEquals("08003", assertThrows(SQLException.class, pc::close).getSQLState());
        assertEquals(List.of("error"), ev.heard);
    }

    @Test
    void referenceGivesBackAnEqualDataSource() throws Exception {
        SolidConnectionPoolDataSource ds = source();
        ds.setDescription("pool of the tests");
        ds.setLoginTimeout(7);
        Reference ref = ds.getReference();
        // The factory receives the reference with null name, context and environment, and rebuilds
        // the data source from it alone.
        Object o = new SolidDataSourceFactory().getObjectInstance(ref, null, null, null);
        SolidConnectionPoolDataSource back = (SolidConnectionPoolDataSource) o;
        assertEquals(url, back.getURL());
        assertEquals("dba", back.getUser());
        assertEquals("pool of the tests", back.getDescription());
        assertEquals(7, back.getLoginTimeout());
        // Anything that is not a Reference, or a Reference naming another class, yields null
        // rather than an exception.
        assertNull(new SolidDataSourceFactory().getObjectInstance("not a reference", null, null, null));
        Reference bad = new Reference("no.such.DataSource", SolidDataSourceFactory.class.getName(), null);
        assertNull(new SolidDataSourceFactory().getObjectInstance(bad, null, null, null));
        // The rebuilt source can still open a pooled connection.
        PooledConnection pc = back.getPooledConnection();
        assertFalse(pc.getConnection().isClosed());
        pc.close();
    }
}
