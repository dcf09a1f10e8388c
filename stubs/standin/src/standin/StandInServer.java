/*
 * Stand-in for the database server, not the real one: the listener, the start/stop API and
 * main. One instance owns one embedded H2 database (by default an in-memory one of its own),
 * accepts the one configured user, runs an optional SQL data script at start and serves each
 * client socket on a thread of its own (see Session).
 *
 *   java -cp <test classpath> standin.StandInServer --port 1315 --user dba --password dba
 *        [--data file.sql] [--db jdbc:h2:...] [--role primary|secondary|standalone]
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInServer
{
    private static final AtomicInteger INSTANCES = new AtomicInteger();

    private final String user, password, url;
    private final ServerSocket listener;
    private final Connection admin;
    private final Set<Session> live = ConcurrentHashMap.newKeySet();
    private final Map<Integer, Session> byConnectId = new ConcurrentHashMap<>();
    private final Set<String> domains = new HashSet<>();
    private final AtomicInteger connectIds = new AtomicInteger();
    private final Thread acceptor;
    private volatile boolean stopped;
    /** The prepared XA branches of all sessions, by XID in hex (see Xa). */
    final Map<String, Xa.Branch> prepared = new java.util.HashMap<>();
    /** Whether sessions that log in after this is set offer batch execution (connect property 4009). */
    public volatile boolean execBatch = true;
    /**
     * Whether sessions that log in after this is set take UTF-8 strings and SQL (connect properties
     * 4017 and 4004); this end reads and writes UTF-8 either way.
     */
    public volatile boolean utf8 = true;
    /** The read level told to sessions that log in after this is set (connect property 14002), none when 0. */
    public volatile long readLevel;

    private StandInServer(int port, String user, String password, String url) throws IOException, SQLException
    {
        this.user = user;
        this.password = password;
        this.url = url != null ? url : "jdbc:h2:mem:standin" + INSTANCES.incrementAndGet();
        admin = openConnection();
        try
        {
            Catalog.create(admin);
            listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        }
        catch (IOException | SQLException e)
        {
            admin.close();
            throw e;
        }
        acceptor = new Thread(this::accept, "standin-accept-" + getPort());
        acceptor.setDaemon(true);
    }

    /** Starts a stand-in on the loopback port (0 = a free one) with an in-memory database. */
    public static StandInServer start(int port, String user, String password, String dataFile)
            throws IOException, SQLException
    {
        return start(port, user, password, dataFile, null);
    }

    /** As above; jdbcUrl names the H2 database to use (null = a new in-memory one). */
    public static StandInServer start(int port, String user, String password, String dataFile, String jdbcUrl)
            throws IOException, SQLException
    {
        StandInServer s = new StandInServer(port, user, password, jdbcUrl);
        try
        {
            if (dataFile != null)
                s.runScript(dataFile);
        }
        catch (IOException | SQLException e)
        {
            s.stop();
            throw e;
        }
        s.acceptor.start();
        return s;
    }

    public int getPort()
    {
        return listener.getLocalPort();
    }

    /** Closes the listener and every session, then the instance's own database connection. */
    public void stop()
    {
        stopped = true;
        try
        {
            listener.close();
        }
        catch (IOException e)
        {
            // already closed
        }
        for (Session s : live)
            s.close();
        try
        {
            admin.close();
        }
        catch (SQLException e)
        {
            // already closed
        }
    }

    private void accept()
    {
        while (!stopped)
        {
            try
            {
                Socket sock = listener.accept();
                Session s = new Session(this, sock, connectIds.incrementAndGet());
                live.add(s);
                if (stopped)
                    s.close();
                Thread t = new Thread(s, "standin-session-" + s.connectId);
                t.setDaemon(true);
                t.start();
            }
            catch (IOException e)
            {
                if (listener.isClosed())
                    return;
            }
        }
    }

    /** A new H2 session; its schema search path finds the system views and functions (see Catalog). */
    Connection openConnection() throws SQLException
    {
        Connection c = url.toUpperCase(Locale.ROOT).contains(";USER=") ? DriverManager.getConnection(url)
                : DriverManager.getConnection(url, "sa", "");
        try (Statement st = c.createStatement())
        {
            st.execute("SET SCHEMA_SEARCH_PATH _SYSTEM");
        }
        return c;
    }

    boolean accepts(String u, String p)
    {
        return user.equalsIgnoreCase(u) && password.toUpperCase(Locale.ENGLISH).equals(p.toUpperCase(Locale.ENGLISH));
    }

    void add(Session s)
    {
        byConnectId.put(s.connectId, s);
    }

    void remove(Session s)
    {
        live.remove(s);
        byConnectId.remove(s.connectId, s);
    }

    void cancel(int connectId)
    {
        Session s = byConnectId.get(connectId);
        if (s != null)
            s.cancel();
    }

    /** Creates (once per instance) the H2 domains that stand for the wide types. */
    synchronized void createDomains(List<String> ddl) throws SQLException
    {
        for (String d : ddl)
        {
            if (domains.contains(d))
                continue;
            try (Statement st = admin.createStatement())
            {
                st.execute(d);
            }
            domains.add(d);
        }
    }

    /** Runs a script of statements ending with ';' at line ends; lines starting with -- are comments. */
    private void runScript(String file) throws IOException, SQLException
    {
        List<String> stmts = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8))
        {
            String t = line.trim();
            if (t.startsWith("--"))
                continue;
            cur.append(line).append('\n');
            if (t.endsWith(";"))
            {
                String sql = cur.toString().trim();
                stmts.add(sql.substring(0, sql.length() - 1));
                cur.setLength(0);
            }
        }
        if (!cur.toString().isBlank())
            stmts.add(cur.toString().trim());
        try (Statement st = admin.createStatement())
        {
            for (String sql : stmts)
            {
                List<String> ddl = new ArrayList<>();
                String h2sql = Values.rewrite(sql, ddl);
                createDomains(ddl);
                st.execute(h2sql);
            }
        }
    }

    // ---- Server pair. Two instances over one database stand for a pair; each has a role of its
    // own (wire property 8: 1 PRIMARY ALONE .. 6 WAIT, named by ROLES), which the sessions report
    // at login, by HOTSTANDBY_ROLE() and in answer to a TF event wait (status 11).

    static final String[] ROLES = { "", "PRIMARY ALONE", "PRIMARY ACTIVE", "SECONDARY ALONE", "SECONDARY ACTIVE",
            "STANDALONE", "WAIT" };
    private volatile int role = 5;
    /** The SQL of every statement this instance executed, in order. */
    public final List<String> executed = Collections.synchronizedList(new ArrayList<>());

    /** Makes this instance the primary, the secondary or a standalone server, and tells the waiting sessions. */
    public void setRole(String name)
    {
        switch (name.trim().toLowerCase(Locale.ROOT))
        {
            case "primary": role = 2; break;
            case "secondary": role = 4; break;
            case "standalone": role = 5; break;
            default: throw new IllegalArgumentException("unknown role " + name);
        }
        for (Session s : live)
            s.roleChanged();
    }

    int role()
    {
        return role;
    }

    public static void main(String[] args) throws Exception
    {
        int port = 1315;
        String user = "dba", password = "dba", data = null, db = null, role = "standalone";
        for (int i = 0; i + 1 < args.length; i += 2)
        {
            switch (args[i])
            {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--user": user = args[i + 1]; break;
                case "--password": password = args[i + 1]; break;
                case "--data": data = args[i + 1]; break;
                case "--db": db = args[i + 1]; break;
                case "--role": role = args[i + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        StandInServer s = start(port, user, password, data, db);
        s.setRole(role);
        System.out.println("Stand-in server listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + s.getPort() + " (database " + s.url + ", " + role + ")");
        System.out.println("A line primary, secondary or standalone changes the role.");
        java.io.BufferedReader console = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null; )
            if (!line.isBlank())
                try
                {
                    s.setRole(line);
                }
                catch (IllegalArgumentException e)
                {
                    System.out.println(e.getMessage());
                }
        s.acceptor.join();
    }
}
