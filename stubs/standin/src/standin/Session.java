/*
 * Stand-in for the database server, not the real one: one client socket. Its thread reads the
 * first request: a cancel (status 10) is handed to the session it names; a login (status 13) opens
 * an H2 session (java.sql.Connection) and then serves the requests that the driver's ssa classes
 * speak (s_Stmt.java describes the statement requests) on it until disconnect or end of stream:
 * statements (prepare, execute, fetch, batch, long data, drop/close), transactions (the XA ones in
 * Xa), conversion info and the TF event wait.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Session implements Runnable
{
    private static final Map<Integer, Object> NO_PROPS = Collections.emptyMap();
    private static final int UID = 1;   // the one user the stand-in knows

    /** Description of one column or parameter. */
    private static final class Attr
    {
        int type, prec, octet, scale, aid;
        boolean nullable;
        String name = "", column = "", table = "", schema = "";
    }

    /** One long-data value arriving in chunks. */
    private static final class LongValue
    {
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        boolean done;
    }

    /** A server statement: the H2 prepared statement, its description and its open result set. */
    private static final class Stmt
    {
        PreparedStatement ps;
        String sql;
        int maxField, rsetType, curflags, rows, syncPos;
        Attr[] pars, cols;
        ResultSet rs;
        final Map<Integer, ArrayDeque<LongValue>> longData = new HashMap<>();
    }

    private final StandInServer server;
    private final Socket sock;
    private final Wire w;
    final int connectId;
    private Connection conn;
    private volatile Statement running;
    private final Map<Integer, Stmt> stmts = new HashMap<>();
    private int nextStmtId, seq, timeoutMs;
    private final Xa xa;
    private int told, tcLevel;  // server pair: the role last told the client; the TC level granted
    private boolean waiting;    // a TF event wait (status 11) awaits a role change

    Session(StandInServer server, Socket sock, int connectId) throws IOException
    {
        this.server = server;
        this.sock = sock;
        this.connectId = connectId;
        xa = new Xa(server);
        sock.setTcpNoDelay(true);
        w = new Wire(sock);
    }

    @Override
    public void run()
    {
        try
        {
            int st = w.readHeader();
            if (st == 10)
            {
                w.readInt();
                int cid = w.readInt();
                w.readInt();
                server.cancel(cid);
                w.header(10);
                w.writeInt(0);
                w.flush();
            }
            else if (st == 13 && login())
                serve();
        }
        catch (IOException | RuntimeException e)
        {
            // the client went away or sent what we cannot read: end the session
        }
        finally
        {
            close();
        }
    }

    /** Cancels the H2 statement this session is executing, if any. */
    void cancel()
    {
        Statement s = running;
        try
        {
            if (s != null)
                s.cancel();
        }
        catch (SQLException e)
        {
            // nothing is running any more
        }
    }

    /** Ends the session: rolls back, closes the H2 session and the socket. */
    void close()
    {
        server.remove(this);
        try
        {
            sock.close();
        }
        catch (IOException e)
        {
            // already closed
        }
        Connection c;
        synchronized (this)
        {
            c = conn;
            conn = null;
        }
        if (c != null)
        {
            try
            {
                if (!xa.release(c) && !c.getAutoCommit())
                    c.rollback();
            }
            catch (SQLException e)
            {
                // closing rolls back anyway
            }
            try
            {
                c.close();
            }
            catch (SQLException e)
            {
                // the database may be gone already
            }
        }
    }

    private boolean login() throws IOException
    {
        w.readInt();
        w.readInt();
        w.readInt();
        String user = w.readStr();
        byte[] enc = w.readBuf();
        Map<Integer, Object> in = w.readProps();
        w.header(13);
        if (!server.accepts(user, decode(enc)))
        {
            w.writeInt(0);
            w.writeInt(0);
            w.writeInt(14505);
            w.flush();
            return false;
        }
        Map<Integer, Object> p = new LinkedHashMap<>();
        try
        {
            Connection c = server.openConnection();
            synchronized (this)
            {
                conn = c;
            }
            conn.setAutoCommit(!Boolean.FALSE.equals(in.get(4002)));
            String ver = conn.getMetaData().getDatabaseProductVersion();
            p.put(4017, server.utf8 && Boolean.TRUE.equals(in.get(4017)));   // first: the strings after it are UTF-8
            p.put(4004, server.utf8);
            p.put(4005, true);
            p.put(4, in.getOrDefault(4, 268));
            p.put(2003, "Stand-in server on " + conn.getMetaData().getDatabaseProductName());
            p.put(2004, ver);
            p.put(5, codeBase(ver));
            p.put(2, conn.getTransactionIsolation());
            p.put(2006, conn.getCatalog());
            p.put(2007, conn.getSchema());
            p.put(4002, conn.getAutoCommit());
            p.put(4006, false);
            p.put(4007, true);
            p.put(4008, Boolean.TRUE.equals(in.get(4008)));
            p.put(4009, server.execBatch);
            p.put(4010, false);
            p.put(4011, false);
            p.put(4013, true);
            p.put(4016, true);
            p.put(1120, 8192);
            if (server.readLevel != 0)
                p.put(14002, server.readLevel);
            pairProps(in, p);
        }
        catch (SQLException e)
        {
            w.writeInt(0);
            w.writeInt(0);
            w.writeInt(Values.errCode(e));
            w.flush();
            return false;
        }
        server.add(this);
        w.writeInt(UID);
        w.writeInt(connectId);
        w.writeInt(0);
        w.writeProps(p);
        w.flush();
        return true;
    }

    /** Undoes the password encoding: mode byte, then clear bytes XOR a running key (mode 1). */
    private static String decode(byte[] enc)
    {
        if (enc.length == 0)
            return "";
        byte[] clear = new byte[enc.length - 1];
        int key = 0x5A;
        for (int i = 0; i < clear.length; i++)
        {
            clear[i] = enc[0] == 1 ? (byte) (enc[i + 1] ^ key) : enc[i + 1];
            key = (key * 31 + (clear[i] & 0xff) + 7) & 0xff;
        }
        return new String(clear, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The code-base number of a version "a.b.c ...": a * 1000000 + b * 10000 + c. */
    private static int codeBase(String version)
    {
        String[] v = version.replaceFirst("^[^0-9]+", "").split("[^0-9]+");
        int r = 0;
        for (int i = 0; i < 3; i++)
            r = r * (i == 2 ? 10000 : 100) + (i < v.length && !v[i].isEmpty() ? Integer.parseInt(v[i]) : 0);
        return r;
    }

    private void serve() throws IOException
    {
        for (;;)
        {
            int st = w.readHeader();
            if (st < 0)
                return;
            if (st == 1)
            {
                w.readInt();
                w.readInt();
                w.header(1);
                w.writeInt(UID);
                w.writeInt(0);
                w.flush();
                return;
            }
            w.readInt();
            w.readInt();
            seq = w.readInt() + 1;
            switch (st)
            {
                case 2: prepare(); break;
                case 3: pending(); begin(3); w.writeInt(0); break;
                case 4: execute(); break;
                case 5: execDirect(); break;
                case 6: fetch(); break;
                case 7: execBatch(); break;
                case 8: longData(); break;
                case 9:
                {
                    Stmt s = stmts.get(w.readInt());
                    if (s != null)
                        s.longData.clear();
                    begin(9);
                    w.writeInt(0);
                    w.writeInt(0);
                    break;
                }
                case 11:
                    w.readInt();    // event 1, a role change: roleChanged answers it
                    synchronized (this)
                    {
                        waiting = true;
                    }
                    roleChanged();
                    continue;
                case 14:
                {
                    int[] c = (int[]) w.readProps().get(6002);
                    begin(14);
                    w.writeInt(0);
                    w.writeProps(Map.of(6002, Values.converts(c[0])));
                    break;
                }
                case 22: transact(); break;
                default: throw new IOException("unknown request " + st);
            }
            w.flush();
        }
    }

    /** Reply header and connectinfo. */
    private void begin(int status) throws IOException
    {
        w.header(status);
        w.writeInt(UID);
        w.writeInt(seq);
    }

    private void error(SQLException e) throws IOException
    {
        w.writeInt(Values.ERROR_RC);
        w.writeInt(Values.errCode(e));
        w.writeStr(e.getMessage());
    }

    private static SQLException closedError(String what)
    {
        return new SQLException("The object is already closed: " + what, "90007", 90007);
    }

    private Stmt need(int id) throws SQLException
    {
        Stmt s = stmts.get(id);
        if (s == null)
            throw closedError("statement " + id);
        return s;
    }

    /** The pending drop/close block that starts every statement request. */
    private void pending() throws IOException
    {
        int n = w.readInt();
        int[] ids = new int[n];
        for (int i = 0; i < n; i++)
            ids[i] = w.readInt();
        for (int id : ids)
        {
            if (id >= 0)
                drop(stmts.remove(id));
            else if (id <= -2)
                closeCursor(stmts.get(-id - 2));
        }
    }

    private static void closeCursor(Stmt s)
    {
        if (s != null && s.rs != null)
        {
            try
            {
                s.rs.close();
            }
            catch (SQLException e)
            {
                // it is gone either way
            }
            s.rs = null;
        }
    }

    private static void drop(Stmt s)
    {
        if (s != null)
        {
            closeCursor(s);
            try
            {
                s.ps.close();
            }
            catch (SQLException e)
            {
                // it is gone either way
            }
        }
    }

    /** Prepares sql in H2 and describes its parameters and columns. */
    private Stmt prepareStmt(String sql, int maxField) throws SQLException
    {
        List<String> domains = new ArrayList<>();
        String h2sql = Values.rewrite(HOTSTANDBY_ROLE.matcher(Catalog.command(sql))
                .replaceAll("'" + StandInServer.ROLES[server.role()] + "'"), domains);
        server.createDomains(domains);
        Stmt s = new Stmt();
        s.sql = sql;
        s.maxField = maxField;
        s.ps = conn.prepareStatement(h2sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        try
        {
            ParameterMetaData pm = s.ps.getParameterMetaData();
            s.pars = new Attr[pm.getParameterCount()];
            for (int i = 0; i < s.pars.length; i++)
            {
                Attr a = s.pars[i] = new Attr();
                a.type = Values.rtype(pm.getParameterType(i + 1), null);
                a.prec = Values.precision(a.type, pm.getPrecision(i + 1));
                a.octet = a.prec;
                a.scale = pm.getScale(i + 1);
                a.nullable = pm.isNullable(i + 1) != ParameterMetaData.parameterNoNulls;
            }
            ResultSetMetaData md = s.ps.getMetaData();
            s.cols = new Attr[md == null ? 0 : md.getColumnCount()];
            Map<String, Map<String, String>> domainsOf = new HashMap<>();
            Set<String> tables = new HashSet<>();
            for (int i = 0; i < s.cols.length; i++)
            {
                Attr a = s.cols[i] = new Attr();
                a.name = md.getColumnLabel(i + 1);
                a.table = md.getTableName(i + 1);
                String domain = null;
                if (a.table != null && !a.table.isEmpty())
                {
                    a.column = md.getColumnName(i + 1);
                    a.schema = md.getSchemaName(i + 1);
                    domain = domainsOf.computeIfAbsent(a.schema + "." + a.table, k -> columnDomains(a.schema, a.table))
                            .get(a.column);
                    tables.add(a.schema + "." + a.table);
                }
                else
                {
                    a.table = "";
                    a.aid |= 2 | 4;
                    tables.add("");
                }
                a.type = Values.rtype(md.getColumnType(i + 1), domain);
                a.prec = Values.precision(a.type, md.getPrecision(i + 1));
                a.octet = Values.octetLength(a.type, a.prec, md.getColumnDisplaySize(i + 1));
                a.scale = md.getScale(i + 1);
                a.nullable = md.isNullable(i + 1) != ResultSetMetaData.columnNoNulls;
                if (md.isAutoIncrement(i + 1))
                    a.aid |= 1;
                if (md.isReadOnly(i + 1))
                    a.aid |= 4;
                if (md.isDefinitelyWritable(i + 1))
                    a.aid |= 8;
                if (Values.isBinary(a.type) || Values.isLong(a.type))
                    a.aid |= 16;
                if (Values.isLong(a.type))
                    a.aid |= 32;
            }
            s.rsetType = Values.rsetType(sql, md != null);
            s.curflags = tables.size() > 1 || tables.contains("") ? 2 : 0;
            return s;
        }
        catch (SQLException | RuntimeException e)
        {
            drop(s);
            throw e;
        }
    }

    /** Column name to H2 domain name of the columns of a table that have a domain. */
    private Map<String, String> columnDomains(String schema, String table)
    {
        Map<String, String> m = new HashMap<>();
        try (PreparedStatement q = conn.prepareStatement("SELECT COLUMN_NAME, DOMAIN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
                + " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND DOMAIN_NAME IS NOT NULL"))
        {
            q.setString(1, schema);
            q.setString(2, table);
            try (ResultSet r = q.executeQuery())
            {
                while (r.next())
                    m.put(r.getString(1), r.getString(2));
            }
        }
        catch (SQLException e)
        {
            // no domains known: the H2 types stand
        }
        return m;
    }

    private void describe(Stmt s) throws IOException
    {
        attrs(s.pars);
        attrs(s.cols);
        int n = s.cols.length;
        w.writeInt(n);
        w.writeInt(s.rsetType);
        w.writeInt(s.curflags | (toPrimary(s) ? 4 : 0));
        w.writeInt(n);
        for (Attr a : s.cols)
        {
            w.writeStr(a.column);
            w.writeStr(a.table);
            w.writeStr(a.schema);
        }
        for (int k = 0; k < n; k++)
        {
            w.writeInt(s.cols[k].aid);
            w.writeStr(s.cols[k].name);
            w.writeInt(k);
            w.writeInt(k);
        }
        for (Attr a : s.pars)
        {
            w.writeInt(a.scale);
            w.writeBool(a.nullable);
        }
        for (Attr a : s.cols)
        {
            w.writeInt(a.scale);
            w.writeBool(a.nullable);
        }
    }

    private void attrs(Attr[] as) throws IOException
    {
        w.writeBool(as.length > 0);
        if (as.length == 0)
            return;
        w.writeInt(as.length);
        for (Attr a : as)
        {
            w.writeInt(0);
            w.writeInt(a.type);
            w.writeInt(0);
            w.writeInt(a.prec);
            w.writeInt(a.octet);
            w.writeBool(a.scale > 0);
            w.writeBool(a.nullable);
            w.writeStr(a.name);
        }
    }

    private void prepare() throws IOException
    {
        pending();
        int maxField = w.readInt();
        String sql = w.readStr();
        begin(2);
        try
        {
            Stmt s = prepareStmt(sql, maxField);
            int id = nextStmtId++;
            stmts.put(id, s);
            w.writeInt(0);
            w.writeInt(id);
            describe(s);
            w.writeProps(NO_PROPS);
        }
        catch (SQLException e)
        {
            error(e);
        }
    }

    /** Reads n parameter values of statement id; a statement we do not know cannot be read. */
    private Object[] readParams(int id, int n) throws IOException
    {
        Stmt s = stmts.get(id);
        if (s == null || n != s.pars.length)
            throw new IOException("parameters for unknown statement " + id);
        Object[] v = new Object[n];
        for (int i = 0; i < n; i++)
            v[i] = Values.read(w, s.pars[i].type);
        return v;
    }

    /** Binds the values and executes; returns the row count, -1 when a result set opened. */
    private int exec(Stmt s, Object[] vals, int timeoutMs) throws SQLException
    {
        closeCursor(s);
        if (vals != null)
            bind(s, vals);
        timeout(timeoutMs);
        executing(s);
        running = s.ps;
        try
        {
            if (!s.ps.execute())
                return s.ps.getUpdateCount();
            s.rs = s.ps.getResultSet();
            s.rs.last();
            s.rows = s.rs.getRow();
            s.rs.beforeFirst();
            s.syncPos = 0;
            return -1;
        }
        finally
        {
            running = null;
        }
    }

    /** Sets the H2 session's query timeout (ms, 0 = none) when it changes. */
    private void timeout(int ms) throws SQLException
    {
        ms = Math.max(0, ms);
        if (ms != timeoutMs)
        {
            try (Statement st = conn.createStatement())
            {
                st.execute("SET QUERY_TIMEOUT " + ms);
            }
            timeoutMs = ms;
        }
    }

    private void bind(Stmt s, Object[] vals) throws SQLException
    {
        for (int i = 0; i < vals.length; i++)
        {
            Object v = vals[i];
            if (v == Values.LONG_DATA)
            {
                ArrayDeque<LongValue> q = s.longData.get(i);
                LongValue lv = q == null ? null : q.peekFirst();
                if (lv == null || !lv.done)
                    throw new SQLException("Parameter \"#" + (i + 1) + "\" is not set", "07001", 90012);
                q.removeFirst();
                v = Values.fromLongData(lv.data.toByteArray(), s.pars[i].type);
            }
            Values.bind(s.ps, i + 1, v);
        }
    }

    private void execute() throws IOException
    {
        pending();
        int id = w.readInt();
        int timeout = w.readInt();
        Object[] vals = w.readBool() ? readParams(id, w.readInt()) : null;
        begin(4);
        try
        {
            int rc = exec(need(id), vals, timeout);
            w.writeInt(0);
            w.writeInt(rc);
            w.writeProps(NO_PROPS);
        }
        catch (SQLException e)
        {
            error(e);
        }
    }

    private void execDirect() throws IOException
    {
        pending();
        int maxField = w.readInt();
        int timeout = w.readInt();
        String sql = w.readStr();
        begin(5);
        Stmt s = null;
        try
        {
            s = prepareStmt(sql, maxField);
            int rc = toPrimary(s) && tcLevel > 0 ? 0 : exec(s, null, timeout);
            int id = nextStmtId++;
            stmts.put(id, s);
            w.writeInt(0);
            w.writeInt(id);
            describe(s);
            w.writeInt(rc);
            w.writeProps(NO_PROPS);
        }
        catch (SQLException e)
        {
            drop(s);
            error(e);
        }
    }

    private void fetch() throws IOException
    {
        pending();
        int id = w.readInt();
        int rowpos = Math.max(0, w.readInt());
        boolean forward = w.readBool();
        int count = Math.max(0, w.readInt());
        begin(6);
        try
        {
            Stmt s = need(id);
            if (s.rs == null)
                throw closedError("cursor of statement " + id);
            int n = s.rows, first, last;
            boolean more;
            if (forward)
            {
                first = rowpos + 1;
                last = (int) Math.min(n, (long) rowpos + count);
                more = last < n;
            }
            else
            {
                last = Math.min(rowpos - 1, n);
                first = Math.max(1, last - count + 1);
                more = first > 1;
            }
            List<Object[]> rows = new ArrayList<>();
            for (int k = first; k <= last; k++)
            {
                if (!(k == first ? s.rs.absolute(k) : s.rs.next()))
                    break;
                Object[] row = new Object[s.cols.length];
                for (int c = 0; c < row.length; c++)
                    row[c] = Values.get(s.rs, c + 1, s.cols[c].type, s.maxField);
                rows.add(row);
            }
            if (!forward)
                Collections.reverse(rows);
            for (Object[] row : rows)
            {
                w.writeBool(true);
                w.writeInt(row.length);
                for (int c = 0; c < row.length; c++)
                    Values.write(w, row[c], s.cols[c].type);
            }
            w.writeBool(false);
            w.writeInt(more ? 14001 : 14002);
        }
        catch (SQLException e)
        {
            w.writeBool(false);
            error(e);
        }
    }

    private void execBatch() throws IOException
    {
        pending();
        int id = w.readInt();
        int timeout = w.readInt();
        int nsets = w.readInt();
        Stmt s = stmts.get(id);
        Object[][] sets = new Object[nsets][];
        for (int k = 0; k < nsets; k++)
            sets[k] = readParams(id, s == null ? -1 : s.pars.length);
        begin(7);
        List<Integer> counts = new ArrayList<>();
        SQLException err = null;
        try
        {
            need(id);
            closeCursor(s);
            timeout(timeout);
            for (Object[] set : sets)
            {
                bind(s, set);
                executing(s);
                running = s.ps;
                counts.add(s.ps.executeUpdate());
                running = null;
            }
        }
        catch (SQLException e)
        {
            err = e;
        }
        finally
        {
            running = null;
        }
        w.writeInt(counts.size());
        for (int c : counts)
            w.writeInt(c);
        if (err == null)
            w.writeInt(0);
        else
            error(err);
    }

    private void longData() throws IOException
    {
        int id = w.readInt();
        int par = w.readInt();
        boolean first = w.readBool();
        w.readInt();
        byte[] b = w.readBytes(w.readInt());
        Stmt s = stmts.get(id);
        begin(8);
        if (s == null)
        {
            w.writeInt(0);
            error(closedError("statement " + id));
            return;
        }
        ArrayDeque<LongValue> q = s.longData.computeIfAbsent(par, k -> new ArrayDeque<>());
        if (first || q.isEmpty() || q.peekLast().done)
            q.addLast(new LongValue());
        LongValue lv = q.peekLast();
        lv.data.write(b, 0, b.length);
        if (b.length == 0)
            lv.done = true;
        w.writeInt(lv.data.size());
        w.writeInt(0);
    }

    private void transact() throws IOException
    {
        int cmd = w.readInt();
        int n = w.readInt();
        int took = 0;
        for (int i = 0; i < n; i++)
        {
            Stmt s = stmts.get(w.readInt());
            int pos = w.readInt();
            if (s != null)
            {
                s.syncPos = pos;
                took++;
            }
        }
        Map<Integer, Object> in = w.readProps(), out = NO_PROPS;
        begin(22);
        w.writeInt(took);
        try
        {
            switch (cmd >= 10 || in.containsKey(12003) ? -1 : cmd)
            {
                case -1: out = xa.transact(cmd, (byte[]) in.get(12003), conn); break;
                case 0: conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE); break;
                case 1: conn.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ); break;
                case 9: conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED); break;
                case 2: conn.setAutoCommit(true); break;
                case 3: conn.setAutoCommit(false); break;
                case 6: conn.commit(); break;
                case 7: conn.rollback(); break;
                default:
                    throw new SQLException("Feature not supported: transaction command " + cmd, "HYC00", 50100);
            }
            w.writeInt(0);
        }
        catch (SQLException e)
        {
            error(e);
        }
        w.writeProps(out);
    }

    // ---- Server pair (see StandInServer.setRole). A secondary runs no writes: it marks them
    // with cursor flag 4 (RS_RSETCURFLAG_TC_USE_PRIMARY) for the client to move to the primary,
    // leaves them unexecuted in EXECDIRECT for a session with preferred access, and refuses to
    // execute them otherwise. HOTSTANDBY_ROLE() reads as the role's name when a statement is
    // prepared.

    private static final java.util.regex.Pattern HOTSTANDBY_ROLE = java.util.regex.Pattern.compile(
            "\\bHOTSTANDBY_ROLE\\s*\\(\\s*\\)", java.util.regex.Pattern.CASE_INSENSITIVE);

    /**
     * Login: the role, the TF and TC levels asked for, and the client's own server list (the
     * server it reached first) with spoke id 1, the next server, for its reads.
     */
    private void pairProps(Map<Integer, Object> in, Map<Integer, Object> p)
    {
        p.put(8, told = server.role());
        p.put(7, in.getOrDefault(7, 0));
        p.put(10, tcLevel = (Integer) in.getOrDefault(10, 0));
        String[] list = (String[]) in.get(8002);
        if (list == null)
            return;
        String[] servers = new String[list.length];
        for (int i = 0; i < list.length; i++)
            servers[i] = "tcp " + list[i];
        p.put(8002, servers);
        p.put(11, list.length > 1 ? 1 : 0);
    }

    /** Whether s is a write (DML, DDL, CALL) that reached a secondary. */
    private boolean toPrimary(Stmt s)
    {
        int r = server.role();
        return (r == 3 || r == 4) && (s.rsetType == 2 || s.rsetType == 3 || s.rsetType == 5);
    }

    /** Records an execution of s, unless it is a write on a secondary. */
    private void executing(Stmt s) throws SQLException
    {
        if (toPrimary(s))
            throw new SQLException("Transaction is read-only: a secondary runs no writes", "25000", 10013);
        server.executed.add(s.sql);
    }

    /** Answers a pending TF event wait once the role differs from the one last told. */
    synchronized void roleChanged()
    {
        int r = server.role();
        if (!waiting || r == told)
            return;
        waiting = false;
        told = r;
        try
        {
            begin(11);
            w.writeInt(0);
            w.writeProps(Map.of(8, r));
            w.flush();
        }
        catch (IOException e)
        {
            // the client is gone: the session's thread sees it
        }
    }
}
