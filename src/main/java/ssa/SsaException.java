/*
 * Carries a native error code, an SQL state and a message for failures of the SSA layer. Each
 * constructor fills in whichever of the three it is not given. Missing states come from a switch
 * that maps native codes to SQL states, and missing codes and texts come from a table searched by
 * SQL state. Every constructor writes the finished triple through SSA_ENV.println before
 * returning. toString joins the parts into one readable line.
 */
package ssa;

/**
 * Exception for JNI SSA driver.
 * This is analogous to JDBC's SQLException.
 */

public final class SsaException extends Exception
{

/** Native error code. */
	public int errcode;
/** SQL state value. */	
	public String sqlstate;
/** Explanation or phrase associated with errcode or sqlstate. */
	public String errstr;

	/**
	 * Each row holds an SQL state, a native code stored as a string, and a message. Lookups scan
	 * the rows in order, ignore case and stop at the first match. HY000 therefore always yields
	 * "General error" and 14501, and rows whose code is "0" produce an errcode of 0.
	 */
	private static final String[][] cli_err_table = 
			{{ "01002", "0", "Disconnect Error (warning)" },
			{ "07002", "13117", "Wrong number of parameters" },
			{ "07006", "0", "Restricted data type attribute violation" },
			{ "07008", "0", "Wrong number of descriptors, i.e., bound columns or parameters" },
			{ "08001", "21306", "Unable to connect to data source" },
			{ "08002", "0", "Already connected" },
			{ "08003", "14503", "Connection not open" },
			{ "08004", "14506", "Data source rejected establishment of connection" },
			{ "08S01", "14518", "Communication link failure" },
			{ "22003", "13072", "Numeric value out of range" },
			{ "22005", "13039", "Error in assignment" },
			{ "22008", "0", "Datetime field overflow" },
			{ "22012", "13009", "Division by zero" },
			{ "23000", "13058", "Integrity Constraint Violation" },
			{ "24000", "0", "Invalid cursor state" },
			{ "28000", "14505", "Invalid authorization specification" },
			{ "IM001", "0", "Driver does not support this function" },
			{ "S0001", "13013", "Base table or view already exists" },
			{ "S0002", "13011", "Base table not found" },
			{ "S0011", "13057", "Index already exists" },
			{ "S0012", "13014", "Index not found" },
			{ "S0021", "13078", "Column already exists" },
			{ "S0022", "13015", "Column not found" },
			{ "S1000", "14501", "General error" },
			{ "S1002", "23502", "Invalid column number" },
			{ "S1009", "14526", "Invalid argument value" },
			{ "S1010", "0", "SQL CLI function sequence error" },
			{ "S1093", "0", "Invalid parameter number" },
			{ "S1094", "0", "Invalid scale value" },
			{ "HY000", "14501", "General error" },
			{ "HY000", "10110", "XA transaction has not yet ended" },
			{ "HY000", "10111", "XA transaction has ended" },
			{ "HY003", "13032", "Wrong type" },
			{ "HY008", "14533", "Operation canceled" },
			{ "HY009", "0", "Invalid use of null object" },
			{ "HY010", "0", "Function sequence error" },
			{ "HY012", "0", "Invalid transaction operation code" },
			{ "HY090", "0", "Invalid string or buffer length" },
			{ "HY092", "0", "Option type out of range" },
			{ "HY109", "0", "Invalid cursor position" },
			{ "HYT00", "14529", "Timeout expired" },
			{ "HYT01", "14508", "Connection timed out" },
			{ "HYC00", "0", "Optional feature not implemented" }
    		};

 	/**
 	 * This constructor takes all three values as given and only logs them; s_Create ends up here.
 	 */
 	SsaException (String sqlstate, int errcode, String errstr) 
 		{
       		this.sqlstate = sqlstate;
       		this.errcode  = errcode;
       		this.errstr   = errstr;
            SSA_ENV.println(0, -1, -1, "Exception:" + this.sqlstate + ":" +
                    this.errcode + ":" + this.errstr, null);
	}

 	/**
 	 * Derives both the state and the text from the code. For example, 13009 maps to "22012", which
 	 * the table explains as "Division by zero". By contrast, 13011 maps to "42S02", which has no
 	 * table row, so errstr becomes the fallback sentence.
 	 */
 	SsaException (int errcode) 
	    {
       		sqlstate = get_sqlstate(errcode);
       		this.errcode = errcode;
       		errstr  = GetMsg(sqlstate);
            SSA_ENV.println(0, -1, -1, "Exception:" + sqlstate + ":" +
                    this.errcode + ":" + errstr, null);
	}
       
 	/**
 	 * Keeps the caller's message and derives only the state. For example, 14503 becomes "08S01"
 	 * whatever text is passed.
 	 */
 	SsaException (int errcode, String errstr) 
	    {
       		sqlstate = get_sqlstate(errcode);
       		this.errcode = errcode;
       		this.errstr  = errstr;
            SSA_ENV.println(0, -1, -1, "Exception:" + sqlstate + ":" +
                    this.errcode + ":" + this.errstr, null);
	}
       
 	/**
 	 * Derives the code and the text from the state. For example, "08003", which n_Dbc.n_Chk
 	 * raises, gives errcode 14503 and "Connection not open". A state without a table row gets
 	 * errcode 0 and the fallback text.
 	 */
 	SsaException(String sqlstate) 
	    {
       		this.sqlstate = sqlstate;
       		errstr  = GetMsg(sqlstate);
       		errcode = GetNativeError(sqlstate);
            SSA_ENV.println(0, -1, -1, "Exception:" + this.sqlstate + ":" +
                    errcode + ":" + errstr, null);
	}

 	/**
 	 * Builds the same result as the (errcode, errstr) constructor, but through the three-argument
 	 * constructor.
 	 */
 	static SsaException s_Create(int errcode, String errstr) 
		{
		String sqlstate;
		sqlstate = get_sqlstate(errcode);
		return new SsaException(sqlstate, errcode, errstr);
	}


	/**
 	 * Maps a native error code to an SQL state.
 	 */
	private static String get_sqlstate(int errcode)
		{
		String sqlstate;
		// Several native codes share one state, such as 13070 to 13073 all mapping to "22003". Any
		// code not listed, including 0, falls to the general state "HY000".
		switch(errcode) 
			{
			case 10005:
			case 10033:
				sqlstate = "23000"; // SQLSTATE_INTEGRITYCONSTRAINTVIOLATION;
			break;

			case 10006:	// deadlock / transaction rollback errors
			case 10007:
			case 10031:
				sqlstate = "40001"; // SQLSTATE_TRANSACTIONROLLBACK;
			break;

			case 13009:
				sqlstate = "22012"; // SQLSTATE_DIVISIONBYZERO;
			break;

			case 13011:
				sqlstate = "42S02"; // SQLSTATE_DB_TABLENOTFOUND;
			break;

			case 13013:
				sqlstate = "42S01"; // SQLSTATE_DB_TABLEALREADYEXISTS;
			break;

			case 13014:
				sqlstate = "42S12"; // SQLSTATE_INDEXNOTFOUND;
			break;

			case 13015:
				sqlstate = "42S22"; // SQLSTATE_DB_COLUMNNOTFOUND;
			break;

			case 13039:
			case 13054:
				sqlstate = "22018"; // SQLSTATE_INVALIDCHARACTERVALUEFORCAST;
			break;

			case 13051:
				sqlstate = "42S21"; // SQLSTATE_DB_COLUMNALREADYEXISTS;
			break;

			case 13057:
				sqlstate = "42S11"; // SQLSTATE_DB_INDEXALREADYEXISTS;
			break;

			case 13070:
			case 13071:
			case 13072:
			case 13073:	
				sqlstate = "22003"; // SQLSTATE_NUMERICVALUEOUTOFRANGE;
			break;

			case 14503:
				sqlstate = "08S01"; // SQLSTATE_CONNECTIONLINKFAILURE;
			break;

			case 14505: 
				sqlstate = "28000"; // SQLSTATE_INVALIDAUTHSPEC;
			break;
			case 14506:
			case 14507:
			case 14509:
			case 14552: 
				sqlstate = "08004"; // SQLSTATE_WARNING_REJECTED;
			break;

			case 14533:
			sqlstate = "HY008"; // SQLSTATE_OPERATIONCANCELED;
			break;

			default:
				sqlstate = "HY000"; //(default value; the general error)
			break;
			}
		return sqlstate;
		}


	private static String GetMsg(String sqlstate)
	    {
		for (int i= 0; i< cli_err_table.length; i++)
  			if (sqlstate.equalsIgnoreCase(cli_err_table[i][0])) return (cli_err_table[i][2]);

		// Reached when no row carries this state, such as the "40001" and "42Sxx" states that
		// get_sqlstate can return.
		return ("Sorry, cannot find explanation for this error");
        }


	private static int GetNativeError(String sqlstate)
	    {
		// Every code column in the table is a decimal string, so parseInt cannot fail on a matched
		// row.
		for (int i= 0; i< cli_err_table.length; i++)
  			if (sqlstate.equalsIgnoreCase(cli_err_table[i][0])) return (Integer.parseInt(cli_err_table[i][1]));
		return 0;
        }


    /** Provide readable descriptor for the error. */
	public String toString() 
	    {
		// For example, the state "08003" with code 14503 prints "Error:SqlState 08003:errorcode
		// 14503:Connection not open".
		String head = "Error";
   		if (sqlstate != null)
   			head += ":SqlState "  + sqlstate;
   		// A zero code is left out, so the state "24000" prints as "Error:SqlState 24000:Invalid
   		// cursor state".
   		if (errcode  != 0)
   			head += ":errorcode " + errcode;
		return (head + ":" + errstr);
	}
}
