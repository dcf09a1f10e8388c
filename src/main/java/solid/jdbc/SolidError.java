/*
 * Maps SQL state codes to message text and native error codes through one fixed table. It builds
 * SQLException, SQLWarning and SQLFeatureNotSupportedException objects whose messages start with a
 * header carrying the driver version. Lookups scan the table linearly and stop at the first
 * case-insensitive match. So for "HY000", which appears twice, only the first row ("XA transaction
 * has not yet ended", 10110) is ever returned.
 */
package solid.jdbc;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;

public final class SolidError {
   /**
    * Prefix put before every message: the driver version in square brackets, followed by a space.
    */
   static private final String msghdr = "[Solid JDBC "+SolidDv.DRIVER_VERSION+"] ";

   /* SQL state, native error code and message text */
   static private final String[][] cli_err_table = {
      {"01002", "0", "Disconnect Error (warning)"},
      {"07006", "0", "Restricted data type attribute violation"},
      {"07008", "0", "Wrong number of descriptors, i.e., bound columns or parameters" },
      {"08001", "21306", "Unable to connect to data source"},
      {"08003", "25214", "Connection not open"},
      {"D8002", "25213", "Statement not open"},
      {"08004", "14506", "Data source rejected establishment of connection"},
      {"08005", "14506", "Connection switch, some session context may be lost"},
      {"08S01", "14518", "Communication link failure"},
      {"22003", "13072", "Numeric value out of range"},
      {"22005", "13039", "Error in assignment"},
      {"22008", "0", "Datetime field overflow"},
      {"22012", "13009", "Division by zero"},
      {"23000", "13058", "Integrity Constraint Violation" },
      {"D24000", "0", "Invalid cursor state"},
      {"28000", "14505", "Invalid authorization specification" },
      {"IM001", "0", "Driver does not support this function"},
      {"S0001", "13013", "Base table or view already exists"},
      {"S0002", "13011", "Base table not found"},
      {"S0011", "13057", "Index already exists"},
      {"S0012", "13014", "Index not found"},
      {"S0021", "13078", "Column already exists"},
      {"D0022", "13015", "Column not found"},
      {"S1000", "14501", "General error"},
      {"D1002", "23502", "Invalid column number"},
      {"D1009", "14526", "Invalid argument value"},
      {"S1010", "0", "SQL CLI function sequence error"},
      {"S1093", "0", "Invalid parameter number"},
      {"S1094", "0", "Invalid scale value"},
      {"D1095", "0", "Null value"},
      {"D1096", "0", "Not on Insert Row"},
      {"D1097", "0", "Not Supported"},
      {"D1098", "0", "No Update Values set"},
      {"D1099", "0", "ResultSet is ReadOnly"},
      {"D1100", "0", "ResultSet type is TYPE_FORWARD_ONLY"},
      {"D1101", "0", "Statement is closed"},
      {"D1102", "0", "Generated row count instead of ResultSet"},
      {"D1103", "0", "Generated ResultSet instead of row count"},
      {"D1104", "0", "Invalid FetchDirection value"},
      {"D1105", "0", "Parameters are not set"},
      {"D1106", "0", "DBMS does not support this function"},
      {"D1107", "0", "No insert values set"},
      {"HY000", "10110", "XA transaction has not yet ended"},
      {"HY000", "10111", "XA transaction has ended" }
   };

   /**
   * This function returns error message in clear text.
   */
   private static String GetMsg ( String SqlState ) {
      // Returns the third column of the first row whose state matches ignoring case, e.g. "08003"
      // or "08003" in lower case gives "Connection not open"; a null SqlState throws
      // NullPointerException.
      int i;

      for ( i = 0; i < cli_err_table.length; i++ )
         if ( SqlState.equalsIgnoreCase(cli_err_table[i][0]) == true )
            return (cli_err_table[i][2]);

      // Unknown states still yield a message, so callers never receive null text.
      return("Sorry, cannot find explanation for this error");
   }

   private static int GetNativeError ( String SqlState ) {
      // Parses the second column of the first matching row, e.g. "08001" gives 21306; an unknown
      // state gives 0.
      for (int i = 0; i < cli_err_table.length; i++ )
         if ( SqlState.equalsIgnoreCase(cli_err_table[i][0]) == true )
            return (Integer.parseInt(cli_err_table[i][1]));

      return(0);
   }

   /**
   * Return SQLException instance when semantic error occurs
   */
   static SQLException s_Create (String SqlState) {
      String ErrStr = GetMsg ( SqlState );
      int NativeError = GetNativeError( SqlState );
      // Example: s_Create("08003") produces the header plus "Connection not open", SQL state
      // "08003" and native code 25214.
      ErrStr = new StringBuffer().append(msghdr).append(ErrStr).toString();
      return(new SQLException(ErrStr,SqlState,NativeError));
   }

   static SQLWarning s_CreateWarning (String SqlState) {
      // Warnings always carry native code 0, whatever the table says for that state.
      String ErrStr = GetMsg ( SqlState );
      ErrStr = new StringBuffer().append(msghdr).append(ErrStr).toString();
      return(new SQLWarning(ErrStr,SqlState,0));
   }

   /**
   * Return SQLFeatureNotSupportedException for a JDBC function the driver does not support
   */
   static SQLFeatureNotSupportedException s_CreateNotSupported () {
      // Uses the fixed state "D1097", whose table text is "Not Supported"; no native code is
      // passed.
      return(new SQLFeatureNotSupportedException(msghdr+GetMsg("D1097"),"D1097"));
   }

} // end of class SolidError
