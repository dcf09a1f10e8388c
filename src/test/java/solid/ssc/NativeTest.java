/*
 * Tests the in-process server that SolidServerControl controls, and the localserver and
 * shared-memory connections, with native libraries loaded from java.library.path. work() is the
 * shared scenario: it commits one row, rolls a second back and expects to read only the first.
 * Each test that calls it has its own fresh server, so the create table never collides. Two tests
 * start a child JVM running main(), because whether instance() can find the library depends on the
 * library path and load order fixed when a JVM starts. Those tests judge the child by its exit
 * code and its output streams.
 */
package solid.ssc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/**
 * The in-process server and the native connections (localserver, shared memory), through the
 * stand-in native libraries of stubs/native on java.library.path.
 */
class NativeTest {
    @BeforeAll
    static void driver() throws Exception {
        Class.forName("solid.jdbc.SolidDriver");
    }

    /** Create, insert, commit, rollback and query on one connection. */
    static void work(Connection c) throws SQLException {
        Statement s = c.createStatement();
        s.executeUpdate("create table nt (id integer, name varchar(20))");
        // Autocommit must be off so that the commit and rollback below act on the inserts.
        c.setAutoCommit(false);
        PreparedStatement p = c.prepareStatement("insert into nt values (?, ?)");
        p.setInt(1, 1);
        p.setString(2, "one");
        assertEquals(1, p.executeUpdate());
        c.commit();
        // The same prepared statement is reused with new parameters; the rollback drops this
        // second row, so row 2 must not be read back.
        p.setInt(1, 2);
        p.setString(2, "two");
        p.executeUpdate();
        c.rollback();
        ResultSet rs = s.executeQuery("select id, name from nt");
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        assertEquals("one", rs.getString(2));
        assertFalse(rs.next());
    }

    @Test
    void runsAServerInProcessForLocalserver() throws Exception {
        // Messages go to System.out; the child-JVM tests below look for such text on the child's
        // standard output.
        SolidServerControl.instance(System.out);
        // The -U and -P arguments set user dba with password secret, which must match the URL path
        // at 195.
        assertEquals(SolidServerControl.SSC_SUCCESS, SolidServerControl.startServer(new String[] { "solid", "-Udba", "-Psecret" }, 0));
        assertEquals(SolidServerControl.SSC_STATE_OPEN, SolidServerControl.getState());
        // The thread is registered before a localserver connection is opened, and unregistered
        // only after that connection is closed.
        assertEquals(SolidServerControl.SSC_SUCCESS, SolidServerControl.registerThread());
        try (Connection c = DriverManager.getConnection("jdbc:solid://localserver:0/dba/secret")) {
            work(c);
        }
        assertEquals(SolidServerControl.SSC_SUCCESS, SolidServerControl.unregisterThread());
        assertEquals(SolidServerControl.SSC_SUCCESS, SolidServerControl.stopServer(0));
        // After stopServer, the state reads -1 rather than SSC_STATE_OPEN.
        assertEquals(-1, SolidServerControl.getState());
    }

    @Test
    void worksThroughSharedMemory() throws Exception {
        StandInServer server = StandInServer.start(0, "dba", "dba", null);
        Properties info = new Properties();
        // Shared memory is asked for against a server on the loopback address 127.0.0.1.
        info.setProperty("solid_shared_memory", "YES");
        try (Connection c = DriverManager.getConnection("jdbc:solid://127.0.0.1:" + server.getPort() + "/dba/dba", info)) {
            work(c);
        } finally {
            // Stopping the server in finally frees it even when work() fails an assertion.
            server.stop();
        }
    }

    @Test
    void refusesWithoutLibraryServerOrWithFailover() throws Exception {
        // A JVM whose java.library.path lacks the library: instance() throws the class's Error.
        File none = Files.createTempDirectory("nolib").toFile();
        // The child runs main() with no arguments and an empty temporary directory as its library
        // path. It must exit with code 1, with the error on stderr and the hint on stdout.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.library.path=" + none, "-cp", System.getProperty("java.class.path"), NativeTest.class.getName()).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String err = new String(p.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(1, p.waitFor());
        assertTrue(err.contains("SolidServerInitializationError: SolidServerControl initialization failed - dynamic library 'ssolidac65' not found!"), err);
        assertTrue(out.contains("Make sure you have -Djava.library.path set"), out);
        none.delete();

        // In this JVM the library path is the real one, so instance() succeeds.
        SolidServerControl.instance(System.out);
        Properties tf = new Properties();
        // Setting solid_tf_level to CONNECTION on a localserver URL is refused with SQLState
        // 08004.
        tf.setProperty("solid_tf_level", "CONNECTION");
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:solid://localserver:0/dba/dba", tf));
        assertEquals("08004", e.getSQLState());
        // no server started in this process (or it was stopped)
        e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:solid://localserver:0/dba/dba"));
        assertEquals("08001", e.getSQLState());
    }

    @Test
    void startsTheServerWhenTheLibraryIsLoadedFirst() throws Exception {
        // The child gets this JVM's library path plus the library name as its argument, so main
        // loads the library before instance().
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.library.path="
                + System.getProperty("java.library.path"), "-cp", System.getProperty("java.class.path"), NativeTest.class.getName(), "ssolidac65").start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The exit code is startServer's return value, so 0 means SSC_SUCCESS; the child's stdout
        // is shown if the check fails.
        assertEquals(0, p.waitFor(), out);
        assertTrue(out.contains("startServer retval = 'SSC_SUCCESS'"), out);
    }

    /** Run by the tests above in a JVM of their own; a library named first is loaded before instance(). */
    public static void main(String[] args) {
        if (args.length > 0)
            System.loadLibrary(args[0]);
        SolidServerControl.instance(System.out);
        if (args.length > 0)
            System.exit((int) SolidServerControl.startServer(null, 0));
    }
}
