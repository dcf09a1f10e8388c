/*
 * Holds the integer codes shared by the SSA interfaces and the native-backed classes. These are
 * SQL data type numbers, handle kinds, FreeStmt options, EndTran operations, isolation levels,
 * call status values and identifier case modes. The class is final and has only static constants,
 * so it serves as a namespace, as in SSA.SSA_ENDTRAN_XA_JOIN inside n_Dbc.JoinXid.
 */
package ssa;

/**
 * A class representing the constants used in Solid SSA.
 *
 */

public final class SSA
{
    /* These definitions are used as SSA values */
    /**
     * The RSSQLDT values from -10 to 12 follow the ODBC SQL type numbering, including its gap at
     * zero.
     */
    public final static int RSSQLDT_WLONGVARCHAR =		-10;
    public final static int RSSQLDT_WVARCHAR =		-9;
    public final static int RSSQLDT_WCHAR =		-8;
    public final static int RSSQLDT_BIT =			-7;
    public final static int RSSQLDT_TINYINT =		-6;

/* Constants */
    public final static int	RSSQLDT_BIGINT =		-5;

    public final static int	RSSQLDT_LONGVARBINARY =	-4;
    public final static int	RSSQLDT_VARBINARY =		-3;
    public final static int	RSSQLDT_BINARY =			-2;
    public final static int	RSSQLDT_LONGVARCHAR =	-1;
    public final static int	RSSQLDT_CHAR =			1;
    public final static int	RSSQLDT_NUMERIC =		2;
    public final static int	RSSQLDT_DECIMAL =		3;
    public final static int	RSSQLDT_INTEGER =		4;
    public final static int	RSSQLDT_SMALLINT = 		5;
    public final static int    RSSQLDT_FLOAT =		6;
    public final static int    RSSQLDT_REAL =			7;
    public final static int    RSSQLDT_DOUBLE =		8;
    public final static int    RSSQLDT_DATE =			9;
    public final static int    RSSQLDT_TIME =			10;
    public final static int    RSSQLDT_TIMESTAMP =		11;
    public final static int    RSSQLDT_VARCHAR =		12;

    // cl_handletype

    /**
     * n_Dbc allocates these handle kinds in order: the environment handle first, a connection
     * handle from it, and statement handles only from a connected connection.
     */
    public final static int	SSA_HANDLE_ENV =		1;
    public final static int	SSA_HANDLE_DBC =		2;
    public final static int	SSA_HANDLE_STMT =		3;

    // cl_stmtfreeoption

    public final static int	SSA_FREESTMT_CLOSE =	      0x0000;
    public final static int	SSA_FREESTMT_RESET_PARAMS =   0x0001;
    public final static int	SSA_FREESTMT_DROP =	      0x0002;

    // cl_endtransact

    /**
     * The EndTran operations are consecutive from 0 to 9 and reach the native end-transaction call
     * unchanged. n_Dbc sends 7, 8 and 9 right after setting an XID, in SendXid, JoinXid and
     * ResumeXid.
     */
    public final static int	SSA_ENDTRAN_COMMIT =	      0x0000;
    public final static int	SSA_ENDTRAN_ROLLBACK =	      0x0001;
    public final static int	SSA_ENDTRAN_XA_FORGET =	      0x0002;
    public final static int	SSA_ENDTRAN_XA_PREPARE =      0x0003;
    public final static int	SSA_ENDTRAN_XA_RECOVER =      0x0004;
    public final static int	SSA_ENDTRAN_XA_END =	      0x0005;
    public final static int	SSA_ENDTRAN_COMMITTWOPHASE =  0x0006;
    public final static int	SSA_ENDTRAN_XA_SETXID =	      0x0007;
    public final static int	SSA_ENDTRAN_XA_JOIN =		0x0008;
    public final static int	SSA_ENDTRAN_XA_RESUME =	0x0009;
    
    // cl_code

    public static final int	SSA_TRXISO_READ_UNCOMMITTED =	 0x00;
    public static final int	SSA_TRXISO_READ_COMMITTED =	 0x01;
    public static final int	SSA_TRXISO_REPEATABLE_READ =	 0x02;
    public static final int	SSA_TRXISO_SERIALIZABLE =	 0x03;
    
    /**
     * Of these status values, only SSA_ERROR (-11) and SSA_INVALID_HANDLE (-12) are negative,
     * while SSA_NO_DATA (999) is below both success codes.
     */
    public final static int	SSA_SUCCESS =			1000;
    public final static int	SSA_SUCCESS_WITH_INFO =		1001;
    public final static int	SSA_NO_DATA =			999;
    public final static int	SSA_ERROR =			-11;
    public final static int	SSA_INVALID_HANDLE =		-12;
    
    public final static int	SSA_IDCASE_UPPER = 		0;
    public final static int    SSA_IDCASE_LOWER = 		1;
    public final static int    SSA_IDCASE_SENSITIVE = 		2;
    public final static int    SSA_IDCASE_MIXED = 		3;
}
