/*
 * Stand-in for the native server libraries (ssolidac65, ssolidsma65), not the real ones: the Java
 * half of stubs/native/ssolid.c, which hands every native method of solid.ssc.SolidServerControl,
 * SolidServerControlDLLImpl, ssa.n_Dbc, ssa.n_Stmt and ssa.n_Prop to the static method here named
 * after it, with the calling object (or class) first. StartServer starts a StandInServer in this
 * JVM on a free loopback port (user and password from the -U and -P server arguments, dba/dba
 * by default). A handle stands for an object of this JVM: the server, an environment, a connection
 * or a statement; with a kind (1 statement or connection, 2 column, 3 parameter) and an index in
 * its low 24 bits it stands for a property list; 0 is the library's own list. Connect opens the
 * connection through the project's own ssa classes, to the in-process server for "LOCALSERVER"
 * or to the host and port named by "sma tcp <host> <port>", so the SQL runs as over the network.
 */
package standin;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import ssa.SSA_PROP;
import ssa.SSA_STMT;
import ssa.SsaDate;
import ssa.SsaException;
import ssa.SsaTime;
import ssa.SsaTimestamp;
import ssa.s_Dbc;

public final class NativeBridge
{
    private static final Map<Long, Object> handles = new ConcurrentHashMap<>();
    private static final AtomicLong next = new AtomicLong();
    private static StandInServer local;

    /** A connection: the property settings made before Connect, then the open s_Dbc. */
    private static final class Conn
    {
        final List<Op> pending = new ArrayList<>();
        volatile s_Dbc dbc;
    }

    private interface Op
    {
        void on(SSA_PROP p) throws SsaException;
    }

    private static long put(Object o)
    {
        long h = next.incrementAndGet() << 24;
        handles.put(h, o);
        return h;
    }

    private static Object obj(long h) throws SsaException
    {
        Object o = handles.get(h & ~0xFFFFFFL);
        if (o == null)
            throw error("08003");
        return o;
    }

    private static s_Dbc dbc(long h) throws SsaException
    {
        s_Dbc d = ((Conn) obj(h)).dbc;
        if (d == null)
            throw error("08003");
        return d;
    }

    private static SSA_STMT stmt(long h) throws SsaException
    {
        return (SSA_STMT) obj(h);
    }

    private static SSA_PROP prop(long h) throws SsaException
    {
        if (obj(h) instanceof Conn)
            return dbc(h).GetConnectPropertyList();
        int kind = (int) (h >> 20) & 15, i = (int) h & 0xFFFFF;
        return kind == 1 ? stmt(h).GetStmtPropertyList() : kind == 2 ? stmt(h).GetColPropertyList(i) : stmt(h).GetParamPropertyList(i);
    }

    /** A setting on a connection that is not yet open waits for Connect. */
    private static void set(long h, Op op) throws SsaException
    {
        Object o = obj(h);
        if (o instanceof Conn && ((Conn) o).dbc == null)
            ((Conn) o).pending.add(op);
        else
            op.on(prop(h));
    }

    /** SsaException's constructors are package-private in ssa. */
    private static SsaException error(String sqlstate)
    {
        try
        {
            Constructor<SsaException> c = SsaException.class.getDeclaredConstructor(String.class);
            c.setAccessible(true);
            return c.newInstance(sqlstate);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    // SolidServerControl and SolidServerControlDLLImpl; the numbers are SolidServerControl.SSC_*.
    public static void checkServer(Object ssc) { }
    public static long StartSMA(Object dll) { return 0; }

    public static synchronized long StartServer(Object dll, String[] args, long flags, String path, String file) throws Exception
    {
        if (local != null)
            return 11; // SSC_INFO_SERVER_RUNNING
        String user = "dba", pwd = "dba";
        for (String a : args == null ? new String[0] : args)
        {
            if (a.startsWith("-U"))
                user = a.substring(2);
            else if (a.startsWith("-P"))
                pwd = a.substring(2);
        }
        local = StandInServer.start(0, user, pwd, null);
        Field f = dll.getClass().getDeclaredField("c_serverhandle_ptr");
        f.setAccessible(true);
        f.setLong(dll, put(local));
        return 0;
    }

    public static synchronized long StopServer(Object dll, long h, int abort)
    {
        if (local == null || handles.remove(h) != local)
            return 7; // SSC_INVALID_HANDLE
        local.stop();
        local = null;
        return 0;
    }

    public static long RegisterThread(Object dll, long h) { return local != null && handles.get(h) == local ? 0 : 7; }
    public static long UnregisterThread(Object dll, long h) { return RegisterThread(dll, h); }

    // n_Dbc
    public static byte[] FunTest(Object dbc, byte[] b) { return b; }
    public static long SSAAllocEnv(Object dbc) { return put(new Object()); }
    public static long SSAFreeEnv(Object cls, long env) { handles.remove(env); return 0; }
    /** Shared memory reaches a server on this machine only. */
    public static boolean SSASMAAttach(Object dbc, String host, long port, long env) { return host.equals("localhost") || host.startsWith("127."); }
    public static void SSASMADetach(Object dbc) { }
    public static long SSAAllocConnect(Object dbc, long env) throws SsaException { obj(env); return put(new Conn()); }

    public static void SSAConnect(Object dbc, long h, String connectstr, String user, String pwd) throws SsaException
    {
        Conn c = (Conn) obj(h);
        String[] w = connectstr.split(" ");
        StandInServer s = local;
        if (w.length < 4 && s == null)
            throw error("08001"); // no server started in this process
        s_Dbc d = w.length < 4 ? new s_Dbc("127.0.0.1", s.getPort(), user, pwd, 0, true)
                               : new s_Dbc(w[2], Integer.parseInt(w[3]), user, pwd, 0, true);
        for (Op op : c.pending)
            op.on(d.GetConnectPropertyList());
        d.Connect(0, 0);
        c.dbc = d;
    }

    public static void SSADisconnect(Object dbc, long h) throws SsaException { dbc(h).Disconnect(); ((Conn) obj(h)).dbc = null; }

    /** From n_ServerHandleDeallocator as well, for a connection never disconnected. */
    public static long SSAFreeConnect(Object cls, long h) throws SsaException
    {
        Conn c = (Conn) handles.remove(h);
        if (c != null && c.dbc != null)
            c.dbc.Disconnect();
        return 0;
    }

    public static byte[] SSAEndTran(Object dbc, long h, int type) throws SsaException { return dbc(h).EndTran(type); }
    public static long SSAAllocStmt(Object dbc, long h) throws SsaException { return put(dbc(h).AllocStmt()); }
    public static long SSAGetConnectPropertyList(Object dbc, long h) throws SsaException { obj(h); return h | 1 << 20; }
    public static void SSASetXid(Object dbc, long h, byte[] xid) throws SsaException { dbc(h).setXid(xid); }

    // n_Prop; the native query timeout (statement property 359) is in seconds, the RPC one in ms.
    public static boolean SSAGetBooleanProperty(Object p, long h, int id, int sub) throws SsaException { return h == 0 && id == 410 || prop(h).GetBooleanProperty(id, sub); }
    public static int SSAGetIntegerProperty(Object p, long h, int id, int sub) throws SsaException { int v = prop(h).GetIntegerProperty(id, sub); return id == 359 ? v / 1000 : v; }
    public static String SSAGetStringProperty(Object p, long h, int id, int sub) throws SsaException { return prop(h).GetStringProperty(id, sub); }
    public static int SSAGetStringPropArrayElemCount(Object p, long h, int id, int sub) throws SsaException { return prop(h).GetStringPropArrayElemCount(id, sub); }
    public static String SSAGetStringPropArrayElem(Object p, long h, int id, int sub, int i) throws SsaException { return prop(h).GetStringPropArrayElem(id, sub, i); }
    public static int SSAGetIntegerPropArrayElemCount(Object p, long h, int id, int sub) throws SsaException { return prop(h).GetIntegerPropArrayElemCount(id, sub); }
    public static int SSAGetIntegerPropArrayElem(Object p, long h, int id, int sub, int i) throws SsaException { return prop(h).GetIntegerPropArrayElem(id, sub, i); }
    public static void SSASetBooleanProperty(Object p, long h, int id, int sub, boolean v) throws SsaException { set(h, q -> q.SetBooleanProperty(id, sub, v)); }
    public static void SSASetIntegerProperty(Object p, long h, int id, int sub, int v) throws SsaException { set(h, q -> q.SetIntegerProperty(id, sub, id == 359 ? v * 1000 : v)); }
    public static void SSASetStringProperty(Object p, long h, int id, int sub, String v) throws SsaException { set(h, q -> q.SetStringProperty(id, sub, v)); }

    // n_Stmt
    public static void SSAPrepare(Object s, long h, String sql, int flags) throws SsaException { stmt(h).Prepare(sql, flags); }
    public static int SSAExecute(Object s, long h) throws SsaException { return stmt(h).Execute(); }
    public static void SSAExecDirect(Object s, long h, String sql, int flags) throws SsaException { stmt(h).ExecDirect(sql, flags); }

    public static void SSAFreeStmt(Object s, long h, int option) throws SsaException
    {
        stmt(h).FreeStmt(option);
        if (option == 2) // SSA_FREESTMT_DROP
            handles.remove(h);
    }

    public static boolean SSAFetchNext(Object s, long h) throws SsaException { return stmt(h).FetchNext(); }
    public static boolean SSAFetchPrev(Object s, long h) throws SsaException { return stmt(h).FetchPrev(); }
    public static boolean SSAFetchRelative(Object s, long h, int n) throws SsaException { return stmt(h).FetchRelative(n); }
    public static void SSALongDataCancel(Object s, long h) throws SsaException { stmt(h).LongDataCancel(); }
    public static void SSACancel(Object s, long h) throws SsaException { stmt(h).Cancel(); }
    public static boolean SSAColumnIsNULL(Object s, long h, int c) throws Exception { return stmt(h).ColumnIsNULL(c); }
    public static int SSAGetBinaryData(Object s, long h, int c, int off, byte[] b, int n) throws Exception { return stmt(h).GetBinaryData(c, off, b, n); }
    public static String SSAGetUNICODEData(Object s, long h, int c, int off, int n) throws Exception { return stmt(h).GetUNICODEData(c, off, n); }
    public static int SSAGet8BitStringData(Object s, long h, int c, int off, byte[] b, int n) throws Exception { return stmt(h).Get8BitStringData(c, off, b, n); }
    public static int SSAGetIntegerData(Object s, long h, int c) throws Exception { return stmt(h).GetIntegerData(c); }
    public static double SSAGetDoubleData(Object s, long h, int c) throws Exception { return stmt(h).GetDoubleData(c); }
    public static SsaDate SSAGetDateData(Object s, long h, int c, SsaDate v) throws Exception { return stmt(h).GetDateData(c, v); }
    public static SsaTime SSAGetTimeData(Object s, long h, int c, SsaTime v) throws Exception { return stmt(h).GetTimeData(c, v); }
    public static SsaTimestamp SSAGetTimestampData(Object s, long h, int c, SsaTimestamp v) throws Exception { return stmt(h).GetTimestampData(c, v); }
    public static long SSAGet64BitIntegerData(Object s, long h, int c) throws Exception { return stmt(h).Get64BitIntegerData(c); }
    public static String SSAGetDecimalData(Object s, long h, int c) throws Exception { return stmt(h).GetDecimalData(c); }
    public static void SSASetNullParam(Object s, long h, int p) throws Exception { stmt(h).SetNullParam(p); }
    public static void SSASetBinaryParam(Object s, long h, int p, byte[] v) throws Exception { stmt(h).SetBinaryParam(p, v); }
    public static void SSASetUNICODEParam(Object s, long h, int p, String v) throws Exception { stmt(h).SetUNICODEParam(p, v); }
    public static void SSASet8BitStringParam(Object s, long h, int p, byte[] v, int n) throws Exception { stmt(h).Set8BitStringParam(p, v, n); }
    public static void SSASetIntegerParam(Object s, long h, int p, int v) throws Exception { stmt(h).SetIntegerParam(p, v); }
    public static void SSASetDoubleParam(Object s, long h, int p, double v) throws Exception { stmt(h).SetDoubleParam(p, v); }
    public static void SSASetDateParam(Object s, long h, int p, SsaDate v) throws Exception { stmt(h).SetDateParam(p, v); }
    public static void SSASetTimeParam(Object s, long h, int p, SsaTime v) throws Exception { stmt(h).SetTimeParam(p, v); }
    public static void SSASetTimestampParam(Object s, long h, int p, SsaTimestamp v) throws Exception { stmt(h).SetTimestampParam(p, v); }
    public static void SSASet64BitIntegerParam(Object s, long h, int p, long v) throws Exception { stmt(h).Set64BitIntegerParam(p, v); }
    public static void SSASetDecimalParam(Object s, long h, int p, String v) throws Exception { stmt(h).SetDecimalParam(p, v); }
    public static void SSAPutLongBinaryParam(Object s, long h, int p, byte[] v) throws Exception { stmt(h).PutLongBinaryParam(p, v); }
    public static void SSAPutLongUNICODEParam(Object s, long h, int p, String v) throws Exception { stmt(h).PutLongUNICODEParam(p, v); }
    public static void SSAPutLong8BitStringParam(Object s, long h, int p, byte[] v, int n) throws Exception { stmt(h).PutLong8BitStringParam(p, v, n); }
    public static void SSAEndPutLongParamData(Object s, long h, int p) throws Exception { stmt(h).EndPutLongParamData(p); }
    public static long SSAGetColPropertyList(Object s, long h, int c) throws SsaException { stmt(h); return h | 2 << 20 | c & 0xFFFFF; }
    public static long SSAGetParamPropertyList(Object s, long h, int p) throws SsaException { stmt(h); return h | 3 << 20 | p & 0xFFFFF; }
    public static long SSAGetStmtPropertyList(Object s, long h) throws SsaException { stmt(h); return h | 1 << 20; }
    public static int SSAgetColCount(Object s, long h) throws SsaException { return stmt(h).getColCount(); }
    public static int SSAgetParameterCount(Object s, long h) throws SsaException { return stmt(h).getParameterCount(); }
    public static int SSAgetRsetType(Object s, long h) throws SsaException { return stmt(h).getRsetType(); }
}
