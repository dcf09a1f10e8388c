/*
 * Runs App in a separate JVM against two local database servers, then checks both what it prints
 * and what it writes to its log file. start builds a config file with four databases: two live,
 * one on a port nobody listens on, and one that lists the first server's port and then the
 * second's as its proxy ports. Each test passes a JSON query as the program argument through run,
 * which starts App in the temporary directory so App finds config/ and logs/ there. Every run must
 * exit with status 0, including runs whose input is bad.
 */
package ZaltaTec.TrafficaDBAPI;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** The query program run as a user runs it: its own process, config/zaltatec.json and logs/ in its working directory. */
class AppTest {
    /**
     * Both servers load the same SQL script, so each holds the same rows, and a query sent to both
     * returns those rows once from each.
     */
    static StandInServer mme1, mme2;
    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        mme1 = StandInServer.start(0, "dba", "dba", "stubs/standin/traffica.sql");
        mme2 = StandInServer.start(0, "dba", "dba", "stubs/standin/traffica.sql");
        // Binds an ephemeral port, records it, and closes the socket, so the port is very likely
        // free when App tries MME3 and the connection is refused.
        int dead;
        try (ServerSocket s = new ServerSocket(0)) {
            dead = s.getLocalPort();
        }
        // proxyport is inserted with %s rather than %d, so MME4 can place a comma-separated list
        // of two ports inside the JSON array.
        String db = "{\"name\":\"%s\",\"origip\":\"127.0.0.1\",\"proxyip\":\"127.0.0.1\",\"port\":{\"origport\":[%d],\"proxyport\":[%s]},"
            + "\"username\":\"dba\",\"password\":\"dba\"}";
        Files.createDirectories(dir.resolve("config"));
        // Maps the names VOLTE and LTE to table names. Queries refer to databases and tables only
        // by these names, never by port or table name.
        Files.writeString(dir.resolve("config/zaltatec.json"), "{\"dbaddress\":["
            + String.format(db, "MME1", mme1.getPort(), mme1.getPort()) + ","
            + String.format(db, "MME2", mme2.getPort(), mme2.getPort()) + ","
            + String.format(db, "MME3", dead, dead) + ","
            + String.format(db, "MME4", mme1.getPort(), mme1.getPort() + "," + mme2.getPort())
            + "],\"dbtables\":["
            + "{\"table_desc\":\"VOLTE\",\"table_name\":\"traffica.rtt_volte\"},{\"table_desc\":\"LTE\",\"table_name\":\"traffica.rtt_lte\"}]}");
    }

    @AfterAll
    static void stop() {
        mme1.stop();
        mme2.stop();
    }

    /** Runs App with the arguments in {@link #dir}; returns what it printed followed by what it logged. */
    static String[] run(String... args) throws Exception {
        Path log = dir.resolve("logs/zaltatec.log");
        // Deleted before every run, so the returned log text comes only from this run; an empty
        // string means App wrote no log at all.
        Files.deleteIfExists(log);
        String[] cmd = new String[args.length + 4];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = App.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        // The working directory is the temp directory so App resolves config/zaltatec.json there.
        // Merging stderr into stdout lets a stack trace appear in the failure message.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        // Output is read to the end before waitFor, so a child that fills the pipe buffer cannot
        // block while the test waits on it.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        return new String[] { out, Files.exists(log) ? Files.readString(log) : "" };
    }

    /**
     * express is pasted raw inside the query_express brackets, so an empty string gives an empty
     * filter list. msisdn is always empty here, and the same two columns are selected each time.
     */
    static String arg(String mmes, String rtts, String imsi, String express) {
        return "{\"imsi\":\"" + imsi + "\",\"msisdn\":\"\",\"startdate\":\"2026-12-01\",\"stopdate\":\"2026-12-02\","
            + "\"starttime\":\"00:00:00\",\"stoptime\":\"23:59:59\",\"MMEnames\":[" + mmes + "],\"RTT_Type\":[" + rtts + "],"
            + "\"Query_Select\":[\"msisdn\",\"cell_id\"],\"query_express\":[" + express + "]}";
    }

    @Test
    void queriesEveryNamedDatabaseAndTable() throws Exception {
        // Two databases times two tables makes four table queries; the <> 205 filter removes one
        // row of the script.
        String[] r = run(arg("\"MME1\",\"MME2\"", "\"VOLTE\",\"LTE\"", "460001234567890",
            "{\"column\":\"cell_id\",\"compare\":\"<>\",\"param\":\"205\"}"));
        assertTrue(r[0].contains("Query Result Count: 4\n"), r[0]);
        String rows = "[\"8613800000001\",\"101\"],\n[\"8613800000001\",\"310\"]";
        // The log shows the same pair of rows twice, joined by a comma and newline, one pair for
        // each server, with the header printed once.
        assertTrue(r[1].contains("Query Result[\"msisdn\",\"cell_id\"]" + rows + ",\n" + rows + "\n"), r[1]);
    }

    @Test
    void msisdnAloneLaterTableAndSecondPort() throws Exception {
        // only VOLTE's time range misses the query's; MME4 has two ports
        String[] r = run("{\"msisdn\":\"8613800000001\",\"startdate\":\"2026-11-28\",\"stopdate\":\"2026-11-29\",\"starttime\":\"00:00:00\","
            + "\"stoptime\":\"23:59:59\",\"MMEnames\":[\"MME4\"],\"RTT_Type\":[\"VOLTE\",\"LTE\"],\"Query_Select\":[\"msisdn\",\"cell_id\"],\"query_express\":[]}");
        // MME4 is queried once even though it lists two proxy ports, so only the LTE table can
        // contribute its two rows.
        assertTrue(r[0].contains("Query Result Count: 2\n"), r[0]);
        assertTrue(r[1].contains("Query Result[\"msisdn\",\"cell_id\"][\"8613800000001\",\"310\"],\n[\"8613800000001\",\"310\"]\n"), r[1]);
    }

    @Test
    void mistakes() throws Exception {
        // With no arguments App prints exactly one usage line and still exits 0.
        String[] r = run();
        assertEquals("args need have params for query.\n", r[0]);
        // An argument that is not JSON must stop App before it prints the query's start time.
        r = run("imsi=460001234567890");
        assertFalse(r[0].contains("Query starttime"), r[0]);
        // An unknown database name yields zero results and must not reach the database operation
        // logging.
        r = run(arg("\"MME9\"", "\"VOLTE\"", "", ""));
        assertTrue(r[0].contains("Query Result Count: 0\n"), r[0]);
        assertFalse(r[1].contains("dboperLog"), r[1]);
        // MME3's server is not running; MME1 still answers, and a table without rows does not stop the next one
        r = run(arg("\"MME3\",\"MME1\"", "\"LTE\",\"VOLTE\"", "460001234567890",
            "{\"column\":\"cell_id\",\"compare\":\"=\",\"param\":\"101\"}"));
        // The order matters: MME3 is tried first and fails, MME1 still answers, and LTE returns no
        // row for this filter before VOLTE returns its one.
        assertTrue(r[0].contains("Query Result Count: 1\n"), r[0]);
        assertTrue(r[1].contains("MME3 : SolidDriver failed to connected.") && r[1].contains("Query Result[\"msisdn\",\"cell_id\"][\"8613800000001\",\"101\"]\n"), r[1]);
    }
}
