/*
 * Implements the SSA statement handle on top of JNI calls that hold a native statement handle as
 * a long value, allocated by n_Dbc.AllocStmt. Like n_Dbc, every call that reaches the server
 * checks first that the connection is open (n_Dbc.n_Chk). The property lists of the statement,
 * of its columns and of its parameters are native handles of their own, wrapped in n_Prop.
 * Parameter sets are not executed natively in one batch: supp_exec_batch answers false, as n_Dbc's
 * does, so the JDBC layer runs a batch one set at a time. A native connection has no transparent
 * failover (n_Dbc.Connect refuses a TF level), so the statement stays with its Dbc.
 */
package ssa;

import java.io.IOException;
import java.sql.BatchUpdateException;

/**
 * Wraps one native statement: each public operation hands the stored handle and its arguments to a
 * native method and passes back whatever that method returns or throws. The Java side does little
 * itself: it checks the connection through h(), checks that SQL text is not null, and wraps
 * returned property-list handles in new n_Prop objects. The three count methods read the handle
 * directly and skip the connection check. Batch calls other than dropAllParameterSets are refused
 * with SQL state HYC00, and the calls that would rebind the statement to another Dbc do nothing.
 */
final class n_Stmt extends n_Base implements SSA_STMT
{
    /**
     * The owning connection. h() asks it to confirm the connection is open, each n_Prop made here
     * receives it (n_Prop's constructor ignores it), and getSsaDbc returns it.
     */
    private final n_Dbc dbc;
    /**
     * Native statement handle given by the constructor. Being final, it stays the same for the
     * object's life, even after FreeStmt.
     */
    private final long handle;

    private native void nativecall_SSAPrepare(long h, String sql, int flags) throws SsaException;
    private native int nativecall_SSAExecute(long h) throws SsaException;
    private native void nativecall_SSAExecDirect(long h, String sql, int flags) throws SsaException;
    private native void nativecall_SSAFreeStmt(long h, int option) throws SsaException;
    private native boolean nativecall_SSAFetchNext(long h) throws SsaException;
    private native boolean nativecall_SSAFetchPrev(long h) throws SsaException;
    private native boolean nativecall_SSAFetchRelative(long h, int offset) throws SsaException;
    private native void nativecall_SSALongDataCancel(long h) throws SsaException;
    private native void nativecall_SSACancel(long h) throws SsaException;
    private native boolean nativecall_SSAColumnIsNULL(long h, int col) throws SsaException, IOException;
    private native int nativecall_SSAGetBinaryData(long h, int col, int offset, byte buf[], int bufsize) throws SsaException, IOException;
    private native String nativecall_SSAGetUNICODEData(long h, int col, int offset, int charsize) throws SsaException, IOException;
    private native int nativecall_SSAGet8BitStringData(long h, int col, int offset, byte buf[], int bufsize) throws SsaException, IOException;
    private native int nativecall_SSAGetIntegerData(long h, int col) throws SsaException, IOException;
    private native double nativecall_SSAGetDoubleData(long h, int col) throws SsaException, IOException;
    private native SsaDate nativecall_SSAGetDateData(long h, int col, SsaDate date) throws SsaException, IOException;
    private native SsaTime nativecall_SSAGetTimeData(long h, int col, SsaTime time) throws SsaException, IOException;
    private native SsaTimestamp nativecall_SSAGetTimestampData(long h, int col, SsaTimestamp ts) throws SsaException, IOException;
    private native long nativecall_SSAGet64BitIntegerData(long h, int col) throws SsaException, IOException;
    private native String nativecall_SSAGetDecimalData(long h, int col) throws SsaException, IOException;
    private native void nativecall_SSASetNullParam(long h, int par) throws SsaException, IOException;
    private native void nativecall_SSASetBinaryParam(long h, int par, byte[] value) throws SsaException, IOException;
    private native void nativecall_SSASetUNICODEParam(long h, int par, String value) throws SsaException, IOException;
    private native void nativecall_SSASet8BitStringParam(long h, int par, byte buf[], int chsize) throws SsaException, IOException;
    private native void nativecall_SSASetIntegerParam(long h, int par, int value) throws SsaException, IOException;
    private native void nativecall_SSASetDoubleParam(long h, int par, double value) throws SsaException, IOException;
    private native void nativecall_SSASetDateParam(long h, int par, SsaDate date) throws SsaException, IOException;
    private native void nativecall_SSASetTimeParam(long h, int par, SsaTime time) throws SsaException, IOException;
    private native void nativecall_SSASetTimestampParam(long h, int par, SsaTimestamp ts) throws SsaException, IOException;
    private native void nativecall_SSASet64BitIntegerParam(long h, int par, long value) throws SsaException, IOException;
    private native void nativecall_SSASetDecimalParam(long h, int par, String value) throws SsaException, IOException;
    private native void nativecall_SSAPutLongBinaryParam(long h, int par, byte[] value) throws SsaException, IOException;
    private native void nativecall_SSAPutLongUNICODEParam(long h, int par, String value) throws SsaException, IOException;
    private native void nativecall_SSAPutLong8BitStringParam(long h, int par, byte buf[], int chsize) throws SsaException, IOException;
    private native void nativecall_SSAEndPutLongParamData(long h, int par) throws SsaException, IOException;
    private native long nativecall_SSAGetColPropertyList(long h, int col) throws SsaException;
    private native long nativecall_SSAGetParamPropertyList(long h, int par) throws SsaException;
    private native long nativecall_SSAGetStmtPropertyList(long h) throws SsaException;
    private native int nativecall_SSAgetColCount(long h);
    private native int nativecall_SSAgetParameterCount(long h);
    private native int nativecall_SSAgetRsetType(long h);

    /**
     * Stores both values without checking them; a zero handle or a null dbc is only noticed when a
     * method uses them.
     */
    n_Stmt(n_Dbc dbc, long handle) throws SsaException
    {
        this.dbc = dbc;
        this.handle = handle;
    }

    /** The handle, once the connection is seen to be open. */
    private long h() throws SsaException
    {
        // This runs before the handle is returned, so a closed connection raises SsaException here
        // and the native call is never made.
        dbc.n_Chk();
        return handle;
    }

    /**
     * Java evaluates arguments left to right, so chkNull runs before h(). A null SQL string is
     * therefore reported even when the connection is also closed, and no native call follows.
     */
    public void Prepare(String qryStmt, int pFlags) throws SsaException { chkNull(qryStmt); nativecall_SSAPrepare(h(), qryStmt, pFlags); }
    public int Execute() throws SsaException { return nativecall_SSAExecute(h()); }
    /**
     * Same order as Prepare: the null check, then the connection check, then the native call with
     * the flags passed unchanged.
     */
    public void ExecDirect(String qryStmt, int pflags) throws SsaException { chkNull(qryStmt); nativecall_SSAExecDirect(h(), qryStmt, pflags); }
    /**
     * Only the native side acts on the free option; the handle field is not cleared, so later
     * calls still pass the same value.
     */
    public void FreeStmt(int freeOption) throws SsaException { nativecall_SSAFreeStmt(h(), freeOption); }
    /**
     * The three fetch calls return the native boolean unchanged, and no row position is tracked in
     * Java.
     */
    public boolean FetchNext() throws SsaException { return nativecall_SSAFetchNext(h()); }
    public boolean FetchPrev() throws SsaException { return nativecall_SSAFetchPrev(h()); }
    public boolean FetchRelative(int rowOffset) throws SsaException { return nativecall_SSAFetchRelative(h(), rowOffset); }
    public void LongDataCancel() throws SsaException { nativecall_SSALongDataCancel(h()); }
    public void Cancel() throws SsaException { nativecall_SSACancel(h()); }

    /**
     * Column numbers, offsets and buffer sizes pass to the native side without any range check
     * here. A bad value can only fail inside the native call, as SsaException or IOException.
     */
    public boolean ColumnIsNULL(int colnr) throws SsaException, IOException { return nativecall_SSAColumnIsNULL(h(), colnr); }
    /**
     * The caller's buffer goes to the native call with its stated size, and the int result is
     * returned unchanged.
     */
    public int GetBinaryData(int colnr, int offset, byte buf[], int bufsize) throws SsaException, IOException { return nativecall_SSAGetBinaryData(h(), colnr, offset, buf, bufsize); }
    public String GetUNICODEData(int colnr, int offset, int charsize) throws SsaException, IOException { return nativecall_SSAGetUNICODEData(h(), colnr, offset, charsize); }
    public int Get8BitStringData(int colnr, int offset, byte buf[], int bufsize) throws SsaException, IOException { return nativecall_SSAGet8BitStringData(h(), colnr, offset, buf, bufsize); }
    public int GetIntegerData(int colnr) throws SsaException, IOException { return nativecall_SSAGetIntegerData(h(), colnr); }
    public double GetDoubleData(int colnr) throws SsaException, IOException { return nativecall_SSAGetDoubleData(h(), colnr); }
    /**
     * The caller's SsaDate, SsaTime or SsaTimestamp is passed to the native call, and whatever
     * object that call returns is handed back as is.
     */
    public SsaDate GetDateData(int colnr, SsaDate date) throws SsaException, IOException { return nativecall_SSAGetDateData(h(), colnr, date); }
    public SsaTime GetTimeData(int colnr, SsaTime time) throws SsaException, IOException { return nativecall_SSAGetTimeData(h(), colnr, time); }
    public SsaTimestamp GetTimestampData(int colnr, SsaTimestamp timestamp) throws SsaException, IOException { return nativecall_SSAGetTimestampData(h(), colnr, timestamp); }
    public long Get64BitIntegerData(int colnr) throws SsaException, IOException { return nativecall_SSAGet64BitIntegerData(h(), colnr); }
    public String GetDecimalData(int colnr) throws SsaException, IOException { return nativecall_SSAGetDecimalData(h(), colnr); }

    /**
     * Parameter setters pass the parameter number and value straight through; nothing is checked
     * or kept in Java, so each call's effect lives only on the native handle.
     */
    public void SetNullParam(int parnr) throws SsaException, IOException { nativecall_SSASetNullParam(h(), parnr); }
    public void SetBinaryParam(int parnr, byte[] binValue) throws SsaException, IOException { nativecall_SSASetBinaryParam(h(), parnr, binValue); }
    public void SetUNICODEParam(int parnr, String ustrValue) throws SsaException, IOException { nativecall_SSASetUNICODEParam(h(), parnr, ustrValue); }
    /**
     * The byte buffer and chsize go to the native call together, with no conversion in Java.
     */
    public void Set8BitStringParam(int parnr, byte buf[], int chsize) throws SsaException, IOException { nativecall_SSASet8BitStringParam(h(), parnr, buf, chsize); }
    public void SetIntegerParam(int parnr, int intValue) throws SsaException, IOException { nativecall_SSASetIntegerParam(h(), parnr, intValue); }
    public void SetDoubleParam(int parnr, double dblValue) throws SsaException, IOException { nativecall_SSASetDoubleParam(h(), parnr, dblValue); }
    public void SetDateParam(int parnr, SsaDate date) throws SsaException, IOException { nativecall_SSASetDateParam(h(), parnr, date); }
    public void SetTimeParam(int parnr, SsaTime time) throws SsaException, IOException { nativecall_SSASetTimeParam(h(), parnr, time); }
    public void SetTimestampParam(int parnr, SsaTimestamp timestamp) throws SsaException, IOException { nativecall_SSASetTimestampParam(h(), parnr, timestamp); }
    public void Set64BitIntegerParam(int parnr, long intValue) throws SsaException, IOException { nativecall_SSASet64BitIntegerParam(h(), parnr, intValue); }
    public void SetDecimalParam(int parnr, String decValue) throws SsaException, IOException { nativecall_SSASetDecimalParam(h(), parnr, decValue); }
    /**
     * The long-data calls for a parameter, including EndPutLongParamData, are plain pass-throughs;
     * no Java state records which parameter has long data in progress.
     */
    public void PutLongBinaryParam(int parnr, byte byteValue[]) throws SsaException, IOException { nativecall_SSAPutLongBinaryParam(h(), parnr, byteValue); }
    public void PutLongUNICODEParam(int parnr, String strValue) throws SsaException, IOException { nativecall_SSAPutLongUNICODEParam(h(), parnr, strValue); }
    public void PutLong8BitStringParam(int parnr, byte buf[], int chsize) throws SsaException, IOException { nativecall_SSAPutLong8BitStringParam(h(), parnr, buf, chsize); }
    public void EndPutLongParamData(int parnr) throws SsaException, IOException { nativecall_SSAEndPutLongParamData(h(), parnr); }

    /**
     * Each call asks the native side for a new list handle and wraps it in a new n_Prop. Nothing
     * is cached, so two calls give two wrappers, and a zero handle is not rejected here.
     */
    public SSA_PROP GetColPropertyList(int colnr) throws SsaException { return new n_Prop(dbc, nativecall_SSAGetColPropertyList(h(), colnr)); }
    public SSA_PROP GetParamPropertyList(int colnr) throws SsaException { return new n_Prop(dbc, nativecall_SSAGetParamPropertyList(h(), colnr)); }
    public SSA_PROP GetStmtPropertyList() throws SsaException { return new n_Prop(dbc, nativecall_SSAGetStmtPropertyList(h())); }
    /**
     * These three use the field directly instead of h(), so they make no connection check and
     * declare no SsaException.
     */
    public int getColCount() { return nativecall_SSAgetColCount(handle); }
    public int getParameterCount() { return nativecall_SSAgetParameterCount(handle); }
    public int getRsetType() { return nativecall_SSAgetRsetType(handle); }

    /**
     * The answer is constant and does not depend on the handle or the connection.
     */
    public boolean supp_exec_batch() { return false; }
    /**
     * Thrown before any native call or connection check, so the result is the same whether or not
     * the connection is open.
     */
    public int[] Execute_batch() throws BatchUpdateException, SsaException { throw new SsaException("HYC00"); }
    public void addParameterSet() throws SsaException { throw new SsaException("HYC00"); }
    /** No parameter set is ever added, so there is none to drop (SolidPreparedStatement.clearBatch calls this). */
    public void dropAllParameterSets() throws SsaException { }

    /**
     * The dbc field is final and these methods ignore their arguments, so the statement stays with
     * the Dbc it was built with.
     */
    public void set_primary_dbc(SSA_DBC pdbc) { }
    public void set_dbc(SSA_DBC cdbc) { }
    /**
     * The argument is ignored and nothing is marked for a new prepare.
     */
    public void needsReprepare(int dummy) { }
    /**
     * Returns the same n_Dbc whose n_Chk guards every call that goes through h().
     */
    public SSA_DBC getSsaDbc() { return dbc; }
}
