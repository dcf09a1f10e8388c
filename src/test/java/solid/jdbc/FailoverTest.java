/*
 * Tests the driver's server-pair features against two StandInServer instances over one shared
 * in-memory H2 database: the pipe-separated alternate-server URL, transparent failover through a
 * comma-separated server list with solid_tf_level, read routing with solid_preferred_access, and
 * refusal of bad server lists. Each test calls pair() first to start both servers and give them
 * roles, and stop() shuts both down after each test. Where SQL ran is checked through each
 * server's executed record and the role answer of HOTSTANDBY_ROLE(). Because both servers share
 * one database, rows written through one are seen through the other after a switch.
 */
package solid.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** Server pairs: the alternate-server URL, transparent failover and preferred access, on two stand-ins over one database. */
class FailoverTest {
    /**
     * Static so the count survives across test instances; because it is incremented before use,
     * the databases are named pair1, pair2 and so on, and no test sees another test's tables.
     */
    static int pairs;
    /**
     * Set only by pair(), and stop() calls stop on both, so every test must call pair() before
     * anything else.
     */
    StandInServer p1, p2;

    @BeforeAll
    static void load() throws Exception {
        // The driver class is loaded once, before any DriverManager lookup of a jdbc:solid URL.
        Class.forName("solid.jdbc.SolidDriver");
    }

    /** Starts p1 and p2 over a new database with the given roles. */
    void pair(String role1, String role2) throws Exception {
        // Both servers are started with this same URL, which is what makes them one database seen
        // through two servers.
        String db = "jdbc:h2:mem:pair" + ++pairs;
        // The port actually in use is read back later through getPort(), which at() uses to build
        // every address.
        p1 = StandInServer.start(0, "dba", "dba", null, db);
        p2 = StandInServer.start(0, "dba", "dba", null, db);
        // Roles are set after both servers are running, so each test chooses which one starts as
        // primary.
        p1.setRole(role1);
        p2.setRole(role2);
    }

    @AfterEach
    void stop() {
        p1.stop();
        p2.stop();
    }

    static String at(StandInServer s) {
        return "127.0.0.1:" + s.getPort();
    }

    /**
     * Asserts a row exists before reading column 1, so a server that returns no row fails here
     * rather than with a cursor error.
     */
    static String role(Connection c) throws SQLException {
        ResultSet rs = c.createStatement().executeQuery("select HOTSTANDBY_ROLE()");
        assertTrue(rs.next());
        return rs.getString(1);
    }

    /**
     * Builds one URL listing both servers separated by a comma, plus a single connection property;
     * for example, key solid_tf_level with value CONNECTION asks for transparent failover.
     */
    static Connection list(StandInServer a, StandInServer b, String key, String value) throws SQLException {
        Properties info = new Properties();
        info.setProperty(key, value);
        return DriverManager.getConnection("jdbc:solid://" + at(a) + "," + at(b) + "/dba/dba", info);
    }

    @Test
    void alternateServerUrlLandsOnThePrimary() throws Exception {
        // The secondary is listed first in the URL, so reaching PRIMARY ACTIVE shows the driver
        // skipped it.
        pair("secondary", "primary");
        String url = "jdbc:solid://" + at(p1) + "/dba/dba|" + at(p2) + "/dba/dba";
        try (Connection c = DriverManager.getConnection(url)) {
            assertEquals("PRIMARY ACTIVE", role(c));
        }
        // With p1 gone, the same URL must still reach p2, which is still primary.
        p1.stop();
        try (Connection c = DriverManager.getConnection(url)) {
            assertEquals("PRIMARY ACTIVE", role(c));
        }
    }

    @Test
    void connectionFailsOverToTheNewPrimary() throws Exception {
        pair("primary", "secondary");
        // assertTimeoutPreemptively runs the lambda on another thread and fails if open-and-close
        // takes longer than 10 seconds, so a close that blocks shows up as a failure instead of a
        // hang.
        assertTimeoutPreemptively(Duration.ofSeconds(10),
            () -> list(p1, p2, "solid_tf_level", "CONNECTION").close());   // the standby's watch ends
        try (Connection c = list(p1, p2, "solid_tf_level", "CONNECTION")) {
            SolidDatabaseMetaData md = (SolidDatabaseMetaData) c.getMetaData();
            // Before any failure, the metadata reports p1 as primary.
            assertEquals("jdbc:solid://" + at(p1), md.getPrimaryURL());
            c.createStatement().executeUpdate("create table f (id integer)");
            PreparedStatement ps = c.prepareStatement("insert into f values (?)");
            ps.setInt(1, 1);
            assertEquals(1, ps.executeUpdate());

            // p1 is stopped before p2 is promoted, so the next execute finds the old primary gone
            // and fails with error code 25216.
            p1.stop();
            p2.setRole("primary");
            ps.setInt(1, 2);
            SQLException e = assertThrows(SQLException.class, ps::executeUpdate);
            assertEquals(25216, e.getErrorCode());
            // The rollback clears the failed transaction; after it, the same prepared statement
            // reruns without being prepared again and now lands on p2.
            c.rollback();
            assertEquals(1, ps.executeUpdate());
            assertEquals("jdbc:solid://" + at(p2), md.getPrimaryURL());
            assertTrue(p2.executed.contains("insert into f values (?)"));
            ResultSet rs = c.createStatement().executeQuery("select count(*) from f");
            assertTrue(rs.next());
            // The count is 2: row 1 was written through p1 and row 2 through p2, into the one
            // shared database.
            assertEquals(2, rs.getInt(1));
        }
    }

    @Test
    void failureSeenBeforeTheSwitchNeedsOneRollback() throws Exception {
        pair("primary", "secondary");
        try (Connection c = list(p1, p2, "solid_tf_level", "CONNECTION")) {
            Statement s = c.createStatement();
            s.executeUpdate("create table f (id integer)");
            p1.stop();
            SQLException e = assertThrows(SQLException.class, () -> s.executeUpdate("insert into f values (1)"));
            assertEquals(25216, e.getErrorCode());
            p2.setRole("primary");
            Thread.sleep(300);   // the standby's watch sees the switch
            c.rollback();
            assertEquals(1, s.executeUpdate("insert into f values (1)"));
        }
    }

    @Test
    void preferredAccessReadsOnTheSecondary() throws Exception {
        // p1 is secondary and p2 is primary, so READ_MOSTLY should send the select to p1 and every
        // write to p2.
        pair("secondary", "primary");
        try (Connection c = list(p1, p2, "solid_preferred_access", "READ_MOSTLY")) {
            c.createStatement().executeUpdate("create table r (id integer)");
            // Autocommit off with read committed isolation are the settings under which this read
            // is expected on the secondary.
            c.setAutoCommit(false);
            c.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            Statement s = c.createStatement();
            s.executeQuery("select count(*) from r").close();
            s.executeUpdate("insert into r values (1)");
            PreparedStatement ps = c.prepareStatement("insert into r values (?)");
            ps.setInt(1, 2);
            ps.executeUpdate();
            c.commit();
            // The select ran on p1 only, while the DDL, the plain insert and the prepared insert
            // ran on p2 only.
            assertTrue(p1.executed.contains("select count(*) from r"));
            assertFalse(p2.executed.contains("select count(*) from r"));
            for (String w : new String[] { "create table r (id integer)", "insert into r values (1)", "insert into r values (?)" }) {
                assertTrue(p2.executed.contains(w), w);
                assertFalse(p1.executed.contains(w), w);
            }
            SolidDatabaseMetaData md = (SolidDatabaseMetaData) c.getMetaData();
            assertEquals("jdbc:solid://" + at(p2), md.getPrimaryURL());
            assertEquals("jdbc:solid://" + at(p1), md.getSecondaryURL());
        }
        // Under WRITE_MOSTLY, the same kind of read goes to the primary, and the count of 2 shows
        // both inserts were committed.
        try (Connection c = list(p1, p2, "solid_preferred_access", "WRITE_MOSTLY")) {
            c.setAutoCommit(false);
            c.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            ResultSet rs = c.createStatement().executeQuery("select count(*) from r where id > 0");
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
            assertTrue(p2.executed.contains("select count(*) from r where id > 0"));
            assertFalse(p1.executed.contains("select count(*) from r where id > 0"));
        }
    }

    @Test
    void refusesBadServerLists() throws Exception {
        pair("primary", "secondary");
        // The list holds p1 plus twenty copies of p2, 21 addresses in all, which the driver
        // refuses with SQLState 08004 and a Too many servers message.
        StringBuilder many = new StringBuilder(at(p1));
        for (int i = 0; i < 20; i++)
            many.append(',').append(at(p2));
        SQLException e = assertThrows(SQLException.class,
            () -> DriverManager.getConnection("jdbc:solid://" + many + "/dba/dba"));
        assertEquals("08004", e.getSQLState());
        assertTrue(e.getMessage().contains("Too many servers"), e.getMessage());
        // An unknown solid_tf_level value is refused with the same SQLState.
        e = assertThrows(SQLException.class, () -> list(p1, p2, "solid_tf_level", "SOMETIMES"));
        assertEquals("08004", e.getSQLState());
    }
}
