/*
 * Defines the statement-handle contract. A handle from SSA_DBC.AllocStmt is either prepared and
 * executed or run once with ExecDirect. Its cursor is then moved with the Fetch calls and column
 * values are read with the Get...Data methods. Parameters are bound before execution with the
 * Set...Param methods, while long values are streamed with one or more PutLong...Param calls
 * closed by EndPutLongParamData. For batches, addParameterSet captures the current values and
 * Execute_batch runs every captured set. FreeStmt takes an SSA_FREESTMT_* option to close, reset
 * parameters or drop the handle.
 */
package ssa;

import java.io.IOException;
import java.sql.BatchUpdateException;

/**
 * The interface to the statement handle.
 *
 */

public interface SSA_STMT
{
/**
 * These cursor-type codes are plain consecutive numbers from 0 to 8, unlike the bit flags that
 * follow. Exactly one applies at a time, so values are compared with == rather than masked.
 */
@SuppressWarnings("javadoc")
  public static final int
    RS_RSETCURTYPE_UNKNOWN =      0,
    RS_RSETCURTYPE_SQL_QUERY =    1,
    RS_RSETCURTYPE_SQL_DML =      2,
    RS_RSETCURTYPE_SQL_DDL =      3,
    RS_RSETCURTYPE_SQL_TRX =      4,
    RS_RSETCURTYPE_PROC_CALL =    5,
    RS_RSETCURTYPE_PROC_DDL =     6,
    RS_RSETCURTYPE_ADMINCMD =     7,
    RS_RSETCURTYPE_SYNCCMD =      8;

/**
 * Each attribute flag takes one bit, from bit 0 to bit 10, so several combine with | and are
 * tested with &. For example, AUTOINCREMENT | READONLY is 1 | 4 = 5, and (5 &
 * RS_RSETATTRFLAG_READONLY) != 0 is true.
 */
@SuppressWarnings("javadoc") public static final int
  RS_RSETATTRFLAG_AUTOINCREMENT =   (1 << 0),
  RS_RSETATTRFLAG_UNNAMED =         (1 << 1),
  RS_RSETATTRFLAG_READONLY =        (1 << 2),
  RS_RSETATTRFLAG_DEFINITELYUPDATABLE =(1 << 3),
  RS_RSETATTRFLAG_NOLIKESEARCH =    (1 << 4),
  RS_RSETATTRFLAG_NOBASICSEARCH =   (1 << 5),
  RS_RSETATTRFLAG_EQSEARCHONLY =    (1 << 6),
  RS_RSETATTRFLAG_PSEUDOCOL =       (1 << 7),
  RS_RSETATTRFLAG_PROCPARAM_IN =    (1 << 8),
  RS_RSETATTRFLAG_PROCPARAM_OUT =   (1 << 9),
  RS_RSETATTRFLAG_PROCPARAM_DYNAMIC =(1 << 10);

/**
 * Cursor flags form a separate bit set that reuses the same bit values. RS_RSETCURFLAG_FORWARDONLY
 * and RS_RSETATTRFLAG_AUTOINCREMENT are both 1, so a value must only be tested against the family
 * it came from.
 */
@SuppressWarnings("javadoc") public static final int
  RS_RSETCURFLAG_FORWARDONLY =      (1 << 0),
  RS_RSETCURFLAG_READONLY =         (1 << 1),
  RS_RSETCURFLAG_TC_USE_PRIMARY =   (1 << 2),
  RS_RSETCURFLAG_TC_NOT_ALLOWED =   (1 << 3),
  RS_RSETCURFLAG_EXPLICIT_CLOSE =   (1 << 4);

/**
 * Prepare SQL for execution.
 *
 * @param qryStmt   SQL
 * @param pFlags    Preparements flags
 * @exception SsaException
 */
    public void Prepare(String qryStmt, int pFlags) throws SsaException;

/**
 * Execute a prepared statement.
 *
 * @return Number of affected rows or SSA_SUCCESS on SELECT.
 * @exception SsaException
 */
    public int Execute() throws SsaException;


  /**
   * Executes the current batch of parameters.
   *
   * @exception BatchUpdateException If an error occurred during batch update,
   *  containing the update counts for the completed executions.
   * @exception SsaException.
   * @return the update counts of the executions.
   */
    public int[] Execute_batch() throws BatchUpdateException, SsaException;

/**
 * Execute SQL (without preparing it).
 *
 * @param qryStmt SQL
 * @param pflags Execution flags
 * @exception SsaException
 */
    public void ExecDirect(String qryStmt, int pflags) throws SsaException;

/**
 * Reset statement.
 *
 * @param freeOption The option
 * @exception SsaException
 */
    public void FreeStmt(int freeOption) throws SsaException;


/**
 * Position cursor to next row.
 *
 * @return true if the cursor is on result set, false if no next row
 * @exception SsaException
 */
    public boolean FetchNext() throws SsaException;

/**
 * Position cursor to previous row. Cursor must be "on result set".
 *
 * @return true if the cursor is on result set, false if no previous row
 * @exception SsaException
 */
    public boolean FetchPrev() throws SsaException;

/**
 * Position cursor relative to current row, which can be "before result set",
 * "on result set", or "after result set".
 *
 * @return true if the cursor is on result set, false if it is outside
 * @exception SsaException
 */
    public boolean FetchRelative(int rowOffset) throws SsaException;

/**
 * Cancel reading one (bound) long column.
 *
 * @exception SsaException
 */
    public void LongDataCancel() throws SsaException;

/**
 * Cancel executing SQL at the server side.
 *
 * @exception SsaException
 */
    public void Cancel() throws SsaException;

/**
 * Checks if the column at index colnr is null.
 *
 * @param colnr The column number
 * @return true if the column value is NULL
 * @exception SsaException
 */
    public boolean ColumnIsNULL(int colnr) throws SsaException, IOException;

/**
 * Read binary data.
 *
 * @param colnr The column number
 * @param offset 	Offset in the data.
 * @param buf		Buffer where to put the data.
 * @param bufsize   Size of that buffer.
 * @return Number of bytes actually read.
 * @exception SsaException
 */
    public int GetBinaryData(int colnr, int offset, byte buf[], int bufsize) throws SsaException, IOException;
/**
 * Read UNICODE character data.
 *
 * @param colnr The column number
 * @param offset Offset in the data.
 * @param charsize Size of the character output buffer, in characters.
 * @return The read string.
 * @exception SsaException
 */
    public String GetUNICODEData(int colnr, int offset, int charsize) throws SsaException, IOException;

/**
 * Read 8 bit  character data.
 *
 * @param colnr The column number
 * @param offset 	Offset in the data.
 * @param buf		Buffer where to put the data.
 * @param bufsize   Size of that buffer.
 * @return Number of bytes actually read.
 * @exception SsaException
 */
    public int Get8BitStringData(int colnr, int offset, byte buf[], int bufsize) throws SsaException, IOException;

/**
 * Read a 32-bit integer value.
 *
 * @param colnr The column number
 * @return The resulting integer value
 * @exception SsaException
 */
    public int GetIntegerData(int colnr) throws SsaException, IOException;

/**
 * Read a double value.
 *
 * @param colnr The column number
 * @return The resulting double value
 * @exception SsaException
 */
    public double GetDoubleData(int colnr) throws SsaException, IOException;

/**
 * Read a date value.
 *
 * @param colnr The column number
 * @param date The SsaDate object to read into.
 * @return The resulting date (same as <em>date</em>)
 * @exception SsaException
 */
    public SsaDate GetDateData(int colnr, SsaDate date) throws SsaException, IOException;

/**
 * Read a time value.
 *
 * @param colnr The column number
 * @param time The SsaTime object to read into.
 * @return The resulting time (same as <em>time</em>)
 * @exception SsaException
 */
    public SsaTime GetTimeData(int colnr, SsaTime time) throws SsaException, IOException;

/**
 * Read a timestamp value.
 *
 * @param colnr The column number
 * @param timestamp The SsaTimestamp object to read into.
 * @return The resulting timestamp (same as <em>timestamp</em>)
 * @exception SsaException
 */
    public SsaTimestamp GetTimestampData(int colnr, SsaTimestamp timestamp) throws SsaException, IOException;

/**
 * Read a 64-bit integer value.
 *
 * @param colnr The column number
 * @return The resulting 64-bit integer value
 * @exception SsaException
 */
    public long Get64BitIntegerData(int colnr) throws SsaException, IOException;

/**
 * Read a decimal value.
 *
 * @param colnr The column number
 * @return The resulting decimal.
 * @exception SsaException
 */
    public String GetDecimalData(int colnr) throws SsaException, IOException;

/**
 * Set parameter value to NULL.
 *
 * @param parnr The parameter number.
 * @exception SsaException
 */
    public void SetNullParam(int parnr) throws SsaException, IOException;

/**
 * Set binary parameter value.
 *
 * @param parnr The parameter number.
 * @param binValue Byte array, after this assignment is controlled by the driver.
 * @exception SsaException
 */
    public void SetBinaryParam(int parnr, byte[] binValue) throws SsaException, IOException;
/**
 * Set UNICODE string parameter value.
 *
 * @param parnr The parameter number.
 * @param ustrValue The String.
 * @exception SsaException
 */
    public void SetUNICODEParam(int parnr, String ustrValue) throws SsaException, IOException;

/** Set an 8-bit string parameter value from a byte buffer.
 * After this assignment <i>buf</i> reference is controlled by the driver.
 *
 * @param parnr The parameter number
 * @param buf The byte array carrying the data
 * @param chsize String length in bytes or -1
 * @exception SsaException
 */
    public void Set8BitStringParam(int parnr, byte buf[], int chsize) throws SsaException, IOException;

/**
 * Set integer parameter value.
 *
 * @param parnr The parameter number.
 * @param intValue The integer value.
 * @exception SsaException
 */
    public void SetIntegerParam(int parnr, int intValue) throws SsaException, IOException;

/**
 * Set double parameter value.
 *
 * @param parnr The parameter number.
 * @param dblValue The double value.
 * @exception SsaException
 */
    public void SetDoubleParam(int parnr, double dblValue) throws SsaException, IOException;

/**
 * Set Date parameter value.
 *
 * @param parnr The parameter number.
 * @param date The SsaDate object containing date struct info, after this assignment is controlled by the
 *  driver.
 * @exception SsaException
 */
    public void SetDateParam(int parnr, SsaDate date) throws SsaException, IOException;

/**
 * Set Time parameter value.
 *
 * @param parnr The parameter number.
 * @param time The SsaTime object containing time struct info, after this assignment is controlled by
 * the driver.
 * @exception SsaException
 */
    public void SetTimeParam(int parnr, SsaTime time) throws SsaException, IOException;

/**
 * Set Timestamp parameter value.
 *
 * @param parnr The parameter number.
 * @param timestamp The SsaTimestamp object containing timestamp struct info, after this assignment is
 *  controlled by the driver
 * @exception SsaException
 */
    public void SetTimestampParam(int parnr, SsaTimestamp timestamp) throws SsaException, IOException;

/**
 * Set 64-bit integer parameter value.
 *
 * @param parnr The parameter number.
 * @param intValue The 64-bit integer value.
 * @exception SsaException
 */
    public void Set64BitIntegerParam(int parnr, long intValue) throws SsaException, IOException;

/**
 * Set decimal parameter value.
 *
 * @param parnr The parameter number.
 * @param decValue The decimal value.
 * @exception SsaException
 */
    public void SetDecimalParam(int parnr, String decValue) throws SsaException, IOException;

/**
 * Set Long data (binary) parameter value, parameter output to server at EndPutLongParamData.
 *
 * @param parnr The parameter number.
 * @param byteValue The byte array representing the value, after this assignment is controlled by the
 * driver.
 * @exception SsaException
 */
    public void PutLongBinaryParam(int parnr, byte byteValue[]) throws SsaException, IOException;

/**
 * Set Long data (UNICODE character) parameter value, parameter output to server at EndPutLongParamData.
 *
 * @param parnr The parameter number.
 * @param strValue The string representing the value.
 * @exception SsaException
 */
    public void PutLongUNICODEParam(int parnr, String strValue) throws SsaException, IOException;

/** Set Long data (8-bit string) parameter value from a byte buffer.
 * After this assignment <i>buf</i> reference is controlled by the driver.
 *
 * @param parnr The parameter number
 * @param buf The byte array carrying the data
 * @param chsize String length in bytes or -1
 * @exception SsaException
 */
    public void PutLong8BitStringParam(int parnr, byte buf[], int chsize) throws SsaException, IOException;

/**
 * Complete output of longdata parameter started out by one or more calls to PutLong...Param.
 *
 * @param parnr The parameter number.
 * @exception SsaException
 */
    public void EndPutLongParamData(int parnr) throws SsaException, IOException;


/** Get column descriptions and attributes.
 *
 * @param colnr The column number, 1...n. */
    public SSA_PROP GetColPropertyList(int colnr) throws SsaException;
/**
 * Get parameter descriptions and attributes.
 *
 * @param colnr The parameter number, 1...n.
 */
    public SSA_PROP GetParamPropertyList(int colnr) throws SsaException;
/**
 *  Get statement-level meta information.
 *
 * @return A property list with statement properties.
 */
    public SSA_PROP GetStmtPropertyList() throws SsaException;

/**
 * GetColPropertyList and GetParamPropertyList number from 1. With a getColCount() of 3, the valid
 * column numbers are 1, 2 and 3, and parameter numbers likewise run up to getParameterCount().
 */
public int getColCount();
public int getParameterCount();

    /**
     * The RS_RSETCURTYPE codes above are the constants in this interface that take the form of a
     * single statement-kind number.
     */
    public int getRsetType();
    /**
     * The same query also exists on SSA_DBC, where n_Dbc answers false.
     */
    public boolean supp_exec_batch();

/** Add the current parameter values as a set to the batch. */
  public void addParameterSet() throws SsaException;
  /**
   * Pairs with addParameterSet, discarding the sets collected for Execute_batch.
   */
  public void dropAllParameterSets() throws SsaException;

/**
 * A statement receives its Dbc through these setters, separately for the primary and the current
 * Dbc, and getSsaDbc hands a Dbc back.
 */
public void set_primary_dbc(SSA_DBC pdbc);
public void set_dbc(SSA_DBC cdbc);
public void needsReprepare(int dummy);
public SSA_DBC getSsaDbc();
}
