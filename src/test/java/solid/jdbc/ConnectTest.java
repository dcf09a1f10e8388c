/*
 * Checks the driver's connection layer against a local server whose password differs from the user
 * name. It covers the three ways to pass credentials, how isolation, commit and rollback behave as
 * seen from a second session, and the SQLStates for each kind of refused login. It also checks a
 * read level wider than 32 bits, the trace output enabled by a connection property, and integer
 * lookup in an ini file. Two tests change static state, the server's readLevel and
 * SolidDriver.tracelevel, and reset it in finally so later tests are unaffected.
 */
package solid.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Login, disconnect, transactions and connection properties against a stand-in server. */
class ConnectTest {
    static StandInServer server;
    static String url;

    @BeforeAll
    static void start() throws Exception {
        Class.forName("solid.jdbc.SolidDriver");
        server = StandInServer.start(0, "dba", "secret", null);
        // The URL has no user or password part, so each test adds credentials in the path, as
        // arguments, or as properties.
        url = "jdbc:solid://127.0.0.1:" + server.getPort();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @Test
    void connectsInEveryFormAndCloses() throws SQLException {
        Properties info = new Properties();
        info.setProperty("user", "dba");
        info.setProperty("password", "secret");
        Connection[] cons = {
            DriverManager.getConnection(url + "/dba/secret"),
            DriverManager.getConnection(url, "dba", "secret"),
            DriverManager.getConnection(url, info),
        };
        for (Connection c : cons) {
            assertFalse(c.isClosed());
            // Auto-commit is on by default for every form of login.
            assertTrue(c.getAutoCommit());
            c.close();
            assertTrue(c.isClosed());
        }
    }

    @Test
    void transactionSettingsReachTheServer() throws SQLException {
        try (Connection c = DriverManager.getConnection(url + "/dba/secret");
             Connection other = DriverManager.getConnection(url + "/dba/secret")) {
            c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
            assertEquals(Connection.TRANSACTION_SERIALIZABLE, c.getTransactionIsolation());
            c.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            assertEquals(Connection.TRANSACTION_READ_COMMITTED, c.getTransactionIsolation());
            assertNotNull(c.getCatalog());

            // The table is created while auto-commit is still on, so it exists before the manual
            // transaction starts.
            c.createStatement().executeUpdate("create table tx (id integer)");
            c.setAutoCommit(false);
            assertFalse(c.getAutoCommit());
            c.createStatement().executeUpdate("insert into tx values (1)");
            c.rollback();
            c.createStatement().executeUpdate("insert into tx values (2)");
            c.commit();
            // Reading from a second connection shows that the rolled-back 1 is gone and the
            // committed 2 is visible outside c's session.
            java.sql.ResultSet rs = other.createStatement().executeQuery("select id from tx");
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
            assertFalse(rs.next());
        }
    }

    @Test
    void refusesWrongLogins() throws Exception {
        SQLException e = assertThrows(SQLException.class,
            () -> DriverManager.getConnection(url + "/dba/wrong"));
        // Distinct states: 28000 for a wrong password, 08001 when no server listens on the port,
        // and 08004 when the URL carries no credentials.
        assertEquals("28000", e.getSQLState());

        int free;
        try (ServerSocket s = new ServerSocket(0)) {
            free = s.getLocalPort();
        }
        e = assertThrows(SQLException.class,
            () -> DriverManager.getConnection("jdbc:solid://127.0.0.1:" + free + "/dba/secret"));
        assertEquals("08001", e.getSQLState());

        e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url));
        assertEquals("08004", e.getSQLState());
    }

    @Test
    void readLevelKeepsItsLowWord() throws SQLException {
        // 0x180000000 has high word 1 and low word 0x80000000. Because the low word's top bit is
        // set, the full value only survives if the low word is taken as unsigned.
        server.readLevel = 0x180000000L;
        try (Connection c = DriverManager.getConnection(url + "/dba/secret")) {
            assertEquals(0x180000000L, ((ssa.s_Dbc) ((SolidConnection) c).s_getDbc()).get_read_level());
        } finally {
            // The server keeps this field for later logins, so it is put back to 0.
            server.readLevel = 0;
        }
    }

    @Test
    void traceLevelWritesTheDriverTrace() throws SQLException {
        StringWriter log = new StringWriter();
        // The driver writes its trace to DriverManager's log writer. autoflush makes the lines
        // appear in the StringWriter at once.
        DriverManager.setLogWriter(new PrintWriter(log, true));
        try {
            Properties info = new Properties();
            info.setProperty("tracelevel", "1");
            DriverManager.getConnection(url + "/dba/secret", info).close();
            assertTrue(log.toString().contains("SolidConnection.close begin"));
        } finally {
            DriverManager.setLogWriter(null);
            // tracelevel is static and is left set by the connection property, so it must be
            // cleared for the connections of later tests.
            SolidDriver.tracelevel = 0;
        }
    }

    @Test
    void iniIntegerWithoutEntryIsZero(@TempDir Path dir) throws Exception {
        // The section name and key are written in a different case from the lookups, and the text
        // after ; is a comment, so Trace reads as 2. A key that is absent from the file reads as
        // 0.
        Path f = Files.writeString(dir.resolve("solid.ini"), "[Com]\nTrace = 2 ; level\n");
        SolidIni ini = new SolidIni(f.toString());
        assertEquals(2, ini.getInt("com", "trace"));
        assertEquals(0, ini.getInt("com", "listen"));
    }
}
