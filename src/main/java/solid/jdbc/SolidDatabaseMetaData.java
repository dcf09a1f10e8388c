/*
 * Answers JDBC metadata questions for a SolidConnection in two ways. Scalar capability and limit
 * questions read a connection property list that the constructor fetches from the connection's
 * SSA_DBC handle, through typed readers that first check the connection; many other answers are
 * fixed constants. Catalog questions (procedures, tables, columns, privileges, keys, types,
 * indexes) are built as SQL text against the _SYSTEM tables, with user patterns upper-cased and
 * quote-doubled, and run through Result or a prepared statement. The connection's isCatalogSupp_
 * flag decides whether catalog columns and filters appear in that SQL or are replaced by
 * NULLVAL_CHAR().
 */
package solid.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;

import ssa.SSA;
import ssa.SSA_DBC;
import ssa.SSA_PROP;
import ssa.SsaException;

/**
 * SolidDatabaseMetaData provides meta data of connected database
 */

public final class SolidDatabaseMetaData implements DatabaseMetaData {
	/**
	 * Owning connection; every check, error report, statement and URL answer is routed through it.
	 */
	private SolidConnection s_connection_;
	/**
	 * Property list read by the s*Property helpers; stays null when the connection had no DBC
	 * handle at construction.
	 */
	private SSA_PROP conprop_;
	/**
	 * DBC handle taken from the connection; used directly by supportsConvert,
	 * supportsResultSetType and supportsBatchUpdates rather than through conprop_.
	 */
	private SSA_DBC dbc_;

	/**
	 * Instance fields with the same names as the DatabaseMetaData interface constants hide those
	 * constants inside this class, so an unqualified use such as bestRowSession in
	 * getBestRowIdentifier reads the value set here (0, 1 and 2 for the three bestRow scopes).
	 */
	int procedureResultUnknown = 0;
	int procedureNoResult = 1;
	int procedureReturnsResult = 2;
	public int procedureColumnUnknown = 0;
	public int procedureColumnIn = 1;
	int procedureColumnInOut = 2;
	int procedureColumnOut = 4;
	int procedureColumnReturn = 5;
	int procedureColumnResult = 3;
	int procedureNoNulls = 0;
	int procedureNullable = 1;
	int procedureNullableUnknown = 2;
	int columnNoNulls = 0;
	int columnNullable = 1;
	int columnNullableUnknown = 2;
	int bestRowTemporary = 0;
	int bestRowTransaction = 1;
	int bestRowSession = 2;
	int bestRowUnknown = 0;
	int bestRowNotPseudo = 1;
	int bestRowPseudo = 2;
	int versionColumnUnknown = 0;
	int versionColumnNotPseudo = 1;
	int versionColumnPseudo = 2;
	int importedKeyCascade = 0;
	int importedKeyRestrict = 1;
	int importedKeySetNull = 2;
	int importedKeyNoAction = 3;
	int importedKeySetDefault = 4;
	int importedKeyInitiallyDeferred = 5;
	int importedKeyInitiallyImmediate = 6;
	int importedKeyNotDeferrable = 7;
	int typeNoNulls = 0;
	int typeNullable = 1;
	int typeNullableUnknown = 2;
	int typePredNone = 0;
	int typePredChar = 1;
	int typePredBasic = 2;
	int typeSearchable = 3;
	short tableIndexStatistic = 0;
	short tableIndexClustered = 1;
	short tableIndexHashed = 2;
	short tableIndexOther = 3;

	/**
	 * Keeps the connection and, only when it exposes a DBC handle, loads the property list once;
	 * an SsaException is passed to s_AddAndThrowError for reporting as a SQLException.
	 */
	public SolidDatabaseMetaData(SolidConnection c) throws SQLException {
		super();
		s_connection_ = c;

		dbc_ = s_connection_.s_getDbc();
		if (dbc_ != null) {
			try {
				conprop_ = dbc_.GetConnectPropertyList();
			} catch (SsaException e) {
				s_connection_.s_AddAndThrowError(e);
			}
		}
	}

	/**
	 * Delegates the connection state check; each property reader calls it before any lookup, so a
	 * call on an unusable connection fails there first.
	 */
	private void s_Chk() throws SQLException {
		s_connection_.s_Chk();
	}

	/**
	 * An SsaException from the lookup is swallowed and the method returns false, so a failed
	 * lookup looks the same as a property that is false.
	 */
	boolean sBooleanProperty(int prp, int sub) throws SQLException {
		boolean i = false;
		s_Chk();
		try {
			i = conprop_.GetBooleanProperty(prp, sub);
		} catch (SsaException e) {
		}
		return i;
	}

	/**
	 * Same pattern as the boolean reader: a failed lookup returns null instead of throwing.
	 */
	String sStringProperty(int prp, int sub) throws SQLException {
		String s = null;
		s_Chk();
		try {
			s = conprop_.GetStringProperty(prp, sub);
		} catch (SsaException e) {
		}
		return s;
	}

	/**
	 * Builds a comma-separated list; unlike the scalar readers, lookup errors are reported through
	 * s_AddAndThrowError.
	 */
	String sStringPropArrayElem(int prp, int sub) throws SQLException {
		s_Chk();			
		String s = "";
		try {
			int elems = conprop_.GetStringPropArrayElemCount(prp, sub);
			for (int i = 0; i < elems; i++) {
				// Each element gets a trailing comma; for elements ABS and MOD the text becomes
				// "ABS,MOD," before trimming.
				s += conprop_.GetStringPropArrayElem(prp, sub, i) + ",";
			}
		} catch (SsaException e) {
			s_connection_.s_AddAndThrowError(e);
		}
		// Cutting at the last comma removes only the trailing separator, giving "ABS,MOD"; with
		// zero elements there is no comma and the empty string is returned as is.
		int last = s.lastIndexOf(",");
		return last < 0 ? s : s.substring(0, last);
	}

	/**
	 * Copies an integer array property element by element; errors are reported through
	 * s_AddAndThrowError.
	 */
	int[] sIntegerPropArrayElem(int prp, int sub) throws SQLException {
		s_Chk();			
		int[] s = null;
		try {
			int elems = conprop_.GetIntegerPropArrayElemCount(prp, sub);			
			s = new int[elems];
			for (int i = 0; i < elems; i++) {
				s[i] = conprop_.GetIntegerPropArrayElem(prp, sub, i);
			}
		} catch (SsaException e) {
			s_connection_.s_AddAndThrowError(e);
		}
		return s;
	}

	/**
	 * A failed lookup returns 0, so every integer limit method below reports 0 when its property
	 * cannot be read.
	 */
	int sIntegerProperty(int prp, int sub) throws SQLException {
		int i = 0;
		s_Chk();
		try {
			i = conprop_.GetIntegerProperty(prp, sub);
		} catch (SsaException e) {
		}
		return i;
	}

	public boolean allProceduresAreCallable() throws SQLException {
		// Most capability methods below are a single property lookup with sub-index 0; the
		// property numbers are passed through unchanged.
		return sBooleanProperty(36, 0);
	}

	public boolean allTablesAreSelectable() throws SQLException {
		return sBooleanProperty(37, 0);
	}

	public String getURL() {
		return s_connection_.getSolidURL();
	}

	public String getUserName() throws SQLException {
		return sStringProperty(350, 0);
	}

	public String getPrimaryURL() {
		return s_connection_.getPrimaryURL();
	}

	public String getSecondaryURL() {
		return s_connection_.getSecondaryURL();
	}

	public String getWorkloadURL() {
		return s_connection_.getWorkloadURL();
	}

	public boolean isReadOnly() throws SQLException {
		return s_connection_.isReadOnly();
	}

	public boolean nullsAreSortedHigh() throws SQLException {
		// Negates the property that nullsAreSortedLow returns, so when the lookup succeeds exactly
		// one of the two is true; when it fails, Low gives false and High gives true.
		return !sBooleanProperty(241, 0);
	}

	public boolean nullsAreSortedLow() throws SQLException {
		return sBooleanProperty(241, 0);
	}

	/**
	 * Fixed answers, independent of the server.
	 */
	public boolean nullsAreSortedAtStart() {
		return false;
	}

	public boolean nullsAreSortedAtEnd() {
		return false;
	}

	public String getDatabaseProductName() throws SQLException {
		return sStringProperty(152, 0);
	}

	public String getDatabaseProductVersion() throws SQLException {
		return sStringProperty(153, 0);
	}

	public String getDriverName() {
		return SolidDv.DRIVER_NAME;
	}

	public String getDriverVersion() {
		return SolidDv.DRIVER_VERSION;
	}

	public int getDriverMajorVersion() {
		return SolidDv.DRIVER_MAJOR_VERSION;
	}

	public int getDriverMinorVersion() {
		return SolidDv.DRIVER_MINOR_VERSION;
	}

	public boolean usesLocalFiles() {
		return false;
	}

	public boolean usesLocalFilePerTable() {
		return false;
	}

	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		// Reads the same property 182 as storesMixedCaseIdentifiers and compares it with the same
		// constant, so the two always agree.
		return SSA.SSA_IDCASE_MIXED == sIntegerProperty(182, 0);
	}

	public boolean storesUpperCaseIdentifiers() throws SQLException {
		return SSA.SSA_IDCASE_UPPER == sIntegerProperty(182, 0);
	}

	public boolean storesLowerCaseIdentifiers() throws SQLException {
		return SSA.SSA_IDCASE_LOWER == sIntegerProperty(182, 0);
	}

	public boolean storesMixedCaseIdentifiers() throws SQLException {
		return SSA.SSA_IDCASE_MIXED == sIntegerProperty(182, 0);
	}

	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		// Quoted-identifier variants read property 253 instead of 182;
		// supportsMixedCaseQuotedIdentifiers and storesMixedCaseQuotedIdentifiers likewise always
		// agree.
		return SSA.SSA_IDCASE_MIXED == sIntegerProperty(253, 0);
	}

	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		return SSA.SSA_IDCASE_UPPER == sIntegerProperty(253, 0);
	}

	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		return SSA.SSA_IDCASE_LOWER == sIntegerProperty(253, 0);
	}

	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		return SSA.SSA_IDCASE_MIXED == sIntegerProperty(253, 0);
	}

	public String getIdentifierQuoteString() {
		// One-character string holding the double quote.
		return new Character('"').toString();
	}

	public String getSQLKeywords() throws SQLException {
		// Function and keyword lists come back already comma-joined by sStringPropArrayElem from
		// array properties 17 and 20000 to 20003.
		return sStringPropArrayElem(17, 0);
	}

	public String getNumericFunctions() throws SQLException {
		return sStringPropArrayElem(20000, 0);
	}

	public String getStringFunctions() throws SQLException {
		return sStringPropArrayElem(20001, 0);
	}

	public String getSystemFunctions() throws SQLException {
		return sStringPropArrayElem(20002, 0);
	}

	public String getTimeDateFunctions() throws SQLException {
		return sStringPropArrayElem(20003, 0);
	}

	public String getSearchStringEscape() {
		// A single backslash; every LIKE ... escape clause built below takes its escape character
		// from here, so changing it changes all generated pattern SQL.
		return new Character('\\').toString();
	}

	public String getExtraNameCharacters() {
		return "";
	}

	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		return sBooleanProperty(56, 0);
	}

	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		return sBooleanProperty(61, 0);
	}

	public boolean supportsColumnAliasing() throws SQLException {
		return sBooleanProperty(85, 0);
	}

	public boolean nullPlusNonNullIsNull() throws SQLException {
		return sBooleanProperty(86, 0);
	}

	public boolean supportsConvert() {
		return true;
	}

	/**
	 * Looks up the server's conversion array for the source type and reports whether the mapped
	 * target type appears in it.
	 */
	public boolean supportsConvert(int fromType, int toType) throws SQLException {
		int[] arr;
		int toST;

		// On RPC connections the JDBC source type is passed unmapped as the sub-index, while the
		// target is still mapped through SolidConst.
		if (dbc_.isRPCConnection()) {
			arr = sIntegerPropArrayElem(11, fromType);			
			toST = SolidConst.jdbcType2SolidType(toType);
		} else {
			int fst;
			// On other connections both sides are mapped, with BIT handled before the general
			// mapping and sent as 4 in both directions.
			if (fromType == Types.BIT) { // BIT maps to solid type 4 here
				fst = 4;
			} else {
				fst = SolidConst.jdbcType2SolidType(fromType);
			}
			if (toType == Types.BIT) { // BIT maps to solid type 4 here
				toST = 4;
			} else {
				toST = SolidConst.jdbcType2SolidType(toType);
			}
			arr = sIntegerPropArrayElem(11, fst);
		} 

		// The scan starts at index 1, so the first element of the returned array never counts as a
		// match; for arr {7, 4, 12} and toST 12 the result is true, and for toST 7 it is false.
		for (int i = 1; i < arr.length; i++) {

			if (arr[i] == toST) {
				return true;				
			}
		}
		return false;
	}

	public boolean supportsTableCorrelationNames() {
		return true;
	}

	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		return sBooleanProperty(87, 0);
	}

	public boolean supportsExpressionsInOrderBy() throws SQLException {
		return sBooleanProperty(176, 0);
	}

	/**
	 * Methods that return a negated property turn a failed lookup (false) into true, the opposite
	 * of the plain lookups.
	 */
	public boolean supportsOrderByUnrelated() throws SQLException {
		return !sBooleanProperty(250, 0);
	}

	public boolean supportsGroupBy() throws SQLException {
		return sBooleanProperty(178, 0);
	}

	public boolean supportsGroupByUnrelated() throws SQLException {
		// supportsGroupByUnrelated and supportsGroupByBeyondSelect negate the same property 180,
		// so they always agree.
		return !sBooleanProperty(180, 0);
	}

	public boolean supportsGroupByBeyondSelect() throws SQLException {
		return !sBooleanProperty(180, 0);
	}

	public boolean supportsLikeEscapeClause() throws SQLException {
		return !sBooleanProperty(214, 0);
	}

	public boolean supportsMultipleResultSets() throws SQLException {
		return !sBooleanProperty(237, 0);
	}

	public boolean supportsMultipleTransactions() throws SQLException {
		return sBooleanProperty(238, 0);
	}

	public boolean supportsNonNullableColumns() throws SQLException {
		return !sBooleanProperty(240, 0);
	}

	/**
	 * The three grammar levels and the three ANSI92 levels read properties 267, 270 and 269 in
	 * matching pairs, so Minimum matches Entry, Core matches Intermediate and Extended matches
	 * Full.
	 */
	public boolean supportsMinimumSQLGrammar() throws SQLException {
		return sBooleanProperty(267, 0);
	}

	public boolean supportsCoreSQLGrammar() throws SQLException {
		return sBooleanProperty(270, 0);
	}

	public boolean supportsExtendedSQLGrammar() throws SQLException {
		return sBooleanProperty(269, 0);
	}

	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		return sBooleanProperty(267, 0);
	}

	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		return sBooleanProperty(270, 0);
	}

	public boolean supportsANSI92FullSQL() throws SQLException {
		return sBooleanProperty(269, 0);
	}

	public boolean supportsIntegrityEnhancementFacility() throws SQLException {
		return sBooleanProperty(212, 0);
	}

	public boolean supportsOuterJoins() {
		return true;
	}

	public boolean supportsFullOuterJoins() throws SQLException {
		// Full and limited outer joins both read property 245 and always agree, while
		// supportsOuterJoins is fixed true.
		return sBooleanProperty(245, 0);
	}

	public boolean supportsLimitedOuterJoins() throws SQLException {
		return sBooleanProperty(245, 0);
	}

	public String getSchemaTerm() throws SQLException {
		return sStringProperty(255, 0);
	}

	public String getProcedureTerm() throws SQLException {
		return sStringProperty(251, 0);
	}

	public String getCatalogTerm() throws SQLException {
		// The catalog term is fixed, unlike the schema and procedure terms read from properties.
		return "CATALOG";
	}

	public boolean isCatalogAtStart() {
		return true;
	}

	public String getCatalogSeparator() {
		return ".";
	}

	public boolean supportsSchemasInDataManipulation() throws SQLException {
		return sBooleanProperty(256, 0);
	}

	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		return sBooleanProperty(257, 0);
	}

	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		return sBooleanProperty(258, 0);
	}

	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		return sBooleanProperty(259, 0);
	}

	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		return sBooleanProperty(260, 0);
	}
	
	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		// All five catalog-usage answers and supportsSelectForUpdate read property 351, so they
		// always change together.
		return sBooleanProperty(351, 0);
	}

	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		return sBooleanProperty(351, 0);
	}

	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		return sBooleanProperty(351, 0);
	}

	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		return sBooleanProperty(351, 0);
	}

	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
		return sBooleanProperty(351, 0);
	}

	public boolean supportsPositionedDelete() throws SQLException {
		// Positioned delete and update share property 175 and differ only in sub-index, 12 for
		// delete and 11 for update.
		return sBooleanProperty(175, 12);
	}

	public boolean supportsPositionedUpdate() throws SQLException {
		return sBooleanProperty(175, 11);
	}

	public boolean supportsSelectForUpdate() throws SQLException {
		return sBooleanProperty(351, 0);
	}

	public boolean supportsStoredProcedures() throws SQLException {
		return true; // We claim that stored procedures are supported.
	}

	public boolean supportsSubqueriesInComparisons() throws SQLException {
		return sBooleanProperty(341, 0);
	}

	public boolean supportsSubqueriesInExists() throws SQLException {
		return sBooleanProperty(342, 0);
	}

	public boolean supportsSubqueriesInIns() throws SQLException {
		return sBooleanProperty(343, 0);
	}

	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		return sBooleanProperty(344, 0);
	}

	public boolean supportsCorrelatedSubqueries() throws SQLException {
		return sBooleanProperty(340, 0);
	}

	public boolean supportsUnion() throws SQLException {
		return sBooleanProperty(348, 0);
	}

	public boolean supportsUnionAll() throws SQLException {
		return sBooleanProperty(349, 0);
	}

	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		// Cursor survival is the negation of properties 129 and 130, while statement survival is
		// fixed true.
		return !sBooleanProperty(129, 0);
	}

	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		return !sBooleanProperty(130, 0);
	}

	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		return true;
	}

	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		return true;
	}

	public int getMaxBinaryLiteralLength() throws SQLException {
		return sIntegerProperty(215, 0);
	}

	public int getMaxCharLiteralLength() throws SQLException {
		return sIntegerProperty(217, 0);
	}

	public int getMaxColumnNameLength() throws SQLException {
		return sIntegerProperty(218, 0);
	}

	public int getMaxColumnsInGroupBy() throws SQLException {
		return sIntegerProperty(219, 0);
	}

	public int getMaxColumnsInIndex() throws SQLException {
		return sIntegerProperty(220, 0);
	}

	public int getMaxColumnsInOrderBy() throws SQLException {
		return sIntegerProperty(221, 0);
	}

	public int getMaxColumnsInSelect() throws SQLException {
		return sIntegerProperty(222, 0);
	}

	public int getMaxColumnsInTable() throws SQLException {
		return sIntegerProperty(223, 0);
	}

	public int getMaxConnections() throws SQLException {
		return sIntegerProperty(226, 0);
	}

	public int getMaxCursorNameLength() throws SQLException {
		return sIntegerProperty(225, 0);
	}

	public int getMaxIndexLength() throws SQLException {
		return sIntegerProperty(228, 0);
	}

	public int getMaxSchemaNameLength() throws SQLException {
		return sIntegerProperty(232, 0);
	}

	public int getMaxProcedureNameLength() throws SQLException {
		return sIntegerProperty(229, 0);
	}

	public int getMaxCatalogNameLength() throws SQLException {
		return sIntegerProperty(216, 0);
	}

	public int getMaxRowSize() throws SQLException {
		return sIntegerProperty(230, 0);
	}

	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		return sBooleanProperty(231, 0);
	}

	public int getMaxStatementLength() throws SQLException {
		return sIntegerProperty(233, 0);
	}

	public int getMaxStatements() throws SQLException {
		// Fixed limit of 1000, not taken from the server.
		return 1000;
	}

	public int getMaxTableNameLength() throws SQLException {
		return sIntegerProperty(234, 0);
	}

	public int getMaxTablesInSelect() throws SQLException {
		return sIntegerProperty(235, 0);
	}

	public int getMaxUserNameLength() throws SQLException {
		return sIntegerProperty(236, 0);
	}

	public int getDefaultTransactionIsolation() throws SQLException {
		// Returns the property value as is; it is not translated into Connection.TRANSACTION_*
		// constants here.
		return sIntegerProperty(157, 0);
	}

	/**
	 * False only when both 346 and 347 are false; if either lookup fails it counts as false.
	 */
	public boolean supportsTransactions() throws SQLException {
		if (!sBooleanProperty(346, 0)
				&& !sBooleanProperty(347,
						0)) {
			return false;
		}
		return true;
	}

	/**
	 * Answered without asking the server: the four standard levels are accepted, while
	 * TRANSACTION_NONE and any other value are rejected.
	 */
	public boolean supportsTransactionIsolationLevel(int level)
			throws SQLException {
		switch (level) {
		case Connection.TRANSACTION_NONE:
		    return false;
		case Connection.TRANSACTION_READ_UNCOMMITTED:
		case Connection.TRANSACTION_READ_COMMITTED:
		case Connection.TRANSACTION_REPEATABLE_READ:
		case Connection.TRANSACTION_SERIALIZABLE:
			return true;
		default:
			return false;
		}
	}

	/**
	 * True only when properties 346 and 347 are both true.
	 */
	public boolean supportsDataDefinitionAndDataManipulationTransactions()
			throws SQLException {
		if (sBooleanProperty(346, 0)
				&& sBooleanProperty(347,
						0)) {
			return true;
		}
		return false;
	}

	/**
	 * Negation of 346, so it always equals dataDefinitionIgnoredInTransactions and is always the
	 * opposite of dataDefinitionCausesTransactionCommit.
	 */
	public boolean supportsDataManipulationTransactionsOnly()
			throws SQLException {
		return !sBooleanProperty(346,
				0);
	}

	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		return sBooleanProperty(346,
				0);
	}

	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		return !sBooleanProperty(346,
				0);
	}

	// RESULT FULL METADATA SECTION

	private ResultSet Result(String s) throws SQLException {
		// Each call creates a new statement that is never returned to the caller;
		// set_drop_on_close is applied to the result set, the only handle the caller keeps. The
		// cast requires the connection to produce SolidResultSet instances.
		ResultSet r = s_connection_.createStatement().executeQuery(s);
		((SolidResultSet) r).set_drop_on_close();
		return r;
	}

	// Doubles single quotes so that a value can be placed inside a SQL string literal.
	private static String escapeQuotes(String s) {
		// Doubles each single quote, so O'Brien becomes O''Brien inside a literal; null passes
		// through, although callers check for null before calling it.
		return s == null ? null : s.replaceAll("'", "''");
	}

	/**
	 * Builds a select on _system.sys_procedures, adds up to three filters joined by where/and, and
	 * orders by schema then name.
	 */
	public ResultSet getProcedures(String catalog, String schemaPattern,
			String procedureNamePattern) throws SQLException {
		String result = null;

		String sql_catalog= "";    	
		// Without catalog support the catalog column is a typed null, so the result keeps the same
		// column layout either way.
		if (!s_connection_.isCatalogSupp_) 
			sql_catalog = "NULLVAL_CHAR()";
		else
			sql_catalog = "procedure_catalog";	    		
		
		String proc = " select " + sql_catalog + " procedure_cat,"
			+ "procedure_schema as procedure_schem,procedure_name,"
			+ "NULLVAL_CHAR() as reserved1, NULLVAL_CHAR() as reserved2, NULLVAL_CHAR() as reserved3,"
			+ " '' as remarks," + "type as procedure_type" + " from "
			+ "  _system.sys_procedures ";

		String predicate1 = null; // catalog=?
		String predicate2 = null; // schemaPattern
		String predicate3 = null; // procedureNamePattern

		// A null catalog means no filter; an empty catalog selects procedures whose catalog IS
		// NULL; anything else becomes an upper-cased LIKE pattern. The catalog filter is skipped
		// entirely when catalogs are unsupported.
		if (catalog != null && s_connection_.isCatalogSupp_) {
			String s_catalog = catalog.length() == 0 ? " IS NULL "
					: " LIKE '" + escapeQuotes(catalog.toUpperCase()) + "' escape '" + getSearchStringEscape() + "'";
			predicate1 = "procedure_catalog " + s_catalog;
		}
		// An empty schema or name pattern adds no filter, the same as null.
		if (schemaPattern != null && schemaPattern.length() > 0) {
			predicate2 = "procedure_schema like '"
					+ escapeQuotes(schemaPattern.toUpperCase()) + "' escape '" + getSearchStringEscape() + "'";
		}
		if (procedureNamePattern != null && procedureNamePattern.length() > 0) {
			predicate3 = "procedure_name like '"
					+ escapeQuotes(procedureNamePattern.toUpperCase()) + "' escape '" + getSearchStringEscape() + "'";
		}
		result = proc;
		// The first present predicate follows where and the rest get and; for schema "dba" and
		// name "my%" the tail is where procedure_schema like 'DBA' escape '\' and procedure_name
		// like 'MY%' escape '\'.
		if (predicate1 != null || predicate2 != null
				|| predicate3 != null) {
			result = result + " where ";
			if (predicate1 != null) {
				result = result + predicate1;
			}
			if (predicate2 != null) {
				if (predicate1 == null) {
					result = result + predicate2;
				} else {
					result = result + " and " + predicate2;
				}
			}
			if (predicate3 != null) {
				if (predicate1 == null && predicate2 == null) {
					result = result + predicate3;
				} else {
					result = result + " and " + predicate3;
				}
			}
		}
		return Result(result + " order by 2,3");
	}

	/**
	 * Lists procedure parameters by joining sys_procedures with sys_procedure_columns on id =
	 * procedure_id and ordering by schema then name.
	 */
	public ResultSet getProcedureColumns(String catalog, String schemaPattern,
			String procedureNamePattern, String columnNamePattern)
			throws SQLException {

		// Procedure columns are reported only with catalog support; otherwise error D1106 is
		// raised through the connection.
		if (!s_connection_.isCatalogSupp_) {			
			s_connection_.s_AddAndThrowError("D1106");
		}
		
		String sql = " SELECT procedure_catalog AS PROCEDURE_CAT, "
				+ " procedure_schema AS PROCEDURE_SCHEM, "
				+ " procedure_name AS PROCEDURE_NAME, "
				+ " COLUMN_NAME, COLUMN_TYPE , ";

		// case statement for data_type
		sql += "CAST ( case sql_data_type ";
		// Translates codes 9, 10 and 11 to Types.DATE, TIME and TIMESTAMP and -10, -9 and -8 to
		// LONGVARCHAR, VARCHAR and CHAR; every other code passes through, all cast to integer.
		sql += "when 9 then " + Types.DATE;
		sql += " when 10 then " + Types.TIME;
		sql += " when 11 then " + Types.TIMESTAMP;
		sql += " when -10 then " + Types.LONGVARCHAR;
		sql += " when -9 then " + Types.VARCHAR;
		sql += " when -8 then " + Types.CHAR;		
		sql += " else sql_data_type end AS integer) as data_type,";

		sql += " TYPE_NAME , column_size AS PRECISION ,"
				+ " buffer_length AS LENGTH , decimal_digits "
				+ " AS SCALE, num_prec_radix AS RADIX ,"
				+ " NULLABLE ,REMARKS " + " FROM sys_procedures , "
				+ " sys_procedure_columns "
				+ " WHERE id = procedure_id ";

		String procdCat = null;
		String procdSchema = null;
		String procdName = null;
		String colName = null;

		// Here an empty catalog adds no filter, unlike getProcedures where it selects IS NULL.
		if (catalog != null && catalog.length() > 0) 
			procdCat = "procedure_catalog like '"+ escapeQuotes(catalog.toUpperCase()) + "' escape '" + getSearchStringEscape() + "'";
		
		if (schemaPattern != null && schemaPattern.length() > 0) 
			procdSchema = "procedure_schema like '"
						+ escapeQuotes(schemaPattern.toUpperCase()) + "' escape '" + getSearchStringEscape() + "'";
				
		if (procedureNamePattern != null && procedureNamePattern.length() > 0) 
			procdName = "procedure_name like '"
						+ escapeQuotes(procedureNamePattern.toUpperCase()) + "' escape '" + getSearchStringEscape() + "'";
		
		if (columnNamePattern != null && columnNamePattern.length() > 0)
			colName = "column_name like '"
						+ escapeQuotes(columnNamePattern.toUpperCase()) + "' escape '" + getSearchStringEscape() + "'";

		// Every filter is added with and because the base query already has a WHERE clause.
		if (procdCat != null)
			sql = sql+ " and " + procdCat;
		if (procdSchema != null)
			sql	= sql + " and "	+ procdSchema;
		if (procdName != null)
			sql	= sql + " and "	+ procdName;
		if (colName != null)
			sql	= sql + " and "	+ colName;

		return Result(sql + " order by 2,3");
	}

	/**
	 * Lists tables from _system.sys_tables, reporting BASE TABLE as TABLE and ordering by type,
	 * schema, then name.
	 */
	public ResultSet getTables(String catalog, String schemaPattern,
			String tableNamePattern, String[] types) throws SQLException {

		String result = "select table_catalog as table_cat,"
				+ "table_schema as table_schem, "
				+ "table_name,"
				+ "case table_type "
				+ " when 'BASE TABLE' then 'TABLE' else table_type end "
				+ "as table_type, remarks from _system.sys_tables ";
		String ts[] = null;
		// Caller type names are matched exactly (not upper-cased); TABLE is translated back to
		// BASE TABLE so it matches the stored value. A null element in types fails at equals.
		if (types != null) {
			ts = new String[types.length];
			for (int i = 0; i < types.length; i++)
				if (types[i].equals("TABLE")) {
					ts[i] = "BASE TABLE";
				} else {
					ts[i] = escapeQuotes(types[i]);
				}
		}
		String predicate1 = null; // catalog
		String predicate2 = null; // schema
		String predicate3 = null; // table
		// Same catalog rule as getProcedures: null means no filter and empty means IS NULL,
		// applied only with catalog support.
		if (catalog != null && s_connection_.isCatalogSupp_) {
			String s_catalog = catalog.length() == 0 ? " IS NULL "
					: " LIKE '" + escapeQuotes(catalog.toUpperCase()) + "'" + " escape '" + getSearchStringEscape() + "'";
			predicate1 = " table_catalog " + s_catalog;
		}
		if (schemaPattern != null && schemaPattern.length() > 0) {
			predicate2 = "table_schema like '" + escapeQuotes(schemaPattern.toUpperCase())
					+ "' escape '" + getSearchStringEscape() + "'";
		}
		if (tableNamePattern != null && tableNamePattern.length() > 0) {
			predicate3 = "table_name like '" + escapeQuotes(tableNamePattern.toUpperCase())
					+ "' escape '" + getSearchStringEscape() + "'";
		}
		if (predicate1 != null || predicate2 != null
				|| predicate3 != null) {
			result += " where ";
			if (predicate1 != null) {
				result += predicate1;
			}
			if (predicate2 != null) {
				if (predicate1 == null) {
					result += predicate2;
				} else {
					result += " and " + predicate2;
				}
			}
			if (predicate3 != null) {
				if (predicate1 == null && predicate2 == null) {
					result += predicate3;
				} else {
					result += " and " + predicate3;
				}
			}
		}
		String pred_types = null;
		// Type names are OR-ed inside parentheses, so {"TABLE","VIEW"} gives (table_type='BASE
		// TABLE' or table_type='VIEW'); an empty array adds no type filter.
		if (ts != null && ts.length > 0) {
			pred_types = "(table_type='" + ts[0] + "'";
			for (int i = 1; i < ts.length; i++) {
				pred_types += " or table_type='" + ts[i] + "'";
			}
			pred_types += ")";
			if (predicate1 == null && predicate2 == null && predicate3 == null) {
				// The base query ends with a space, so "where " still forms valid SQL when no
				// other predicate exists.
				result += "where " + pred_types;
			} else {
				result += " and " + pred_types;
			}
		}
		result += " order by 4,2,3";
		return Result(result);
	}

	/**
	 * Uses the schema catalog table when catalogs are supported; otherwise it derives distinct
	 * schema names from the tables that exist.
	 */
	public ResultSet getSchemas() throws SQLException {
		String sql = "";

		if ( s_connection_.isCatalogSupp_) 		
			sql = "SELECT name AS table_schem " +
					"FROM _SYSTEM.SYS_SCHEMAS order by 1";			
		else
			sql = "select distinct table_schema as table_schem " +
					"from _system.sys_tables order by 1";			
		
		return Result(sql);
	}

	public ResultSet getCatalogs() throws SQLException {			
		
		// Without catalog support this returns null rather than an empty result set, so callers
		// must check for null.
		if (!s_connection_.isCatalogSupp_)
			return null;		
		
		return Result("SELECT name AS table_cat " +
			 				"FROM _SYSTEM.SYS_CATALOGS order by 1");

	}

	public ResultSet getTableTypes() throws SQLException {
		return Result("select distinct table_type " + "from _system.sys_tables order by 1");
	}

	/**
	 * Lists user columns (attr_type=0) from sys_columns joined to sys_tables, ordered by schema,
	 * table and stored column number.
	 */
	public ResultSet getColumns(String catalog, String schemaPattern,
			String tableNamePattern, String columnNamePattern)
			throws SQLException {
		String sql = null;
		
		// Never changed after this line, so the counting formula below is always used for
		// ordinal_position.
		boolean setOldOrdinalFormula = false;
		
		String catalogName = null;
		String schema = null;
		String table = null;
		String columnName = null;
		
		// Empty patterns add no filter, the same as null.
		if (catalog != null && catalog.length() > 0) 
			catalogName = "table_catalog like '" + escapeQuotes(catalog.toUpperCase())+ "' escape '" + getSearchStringEscape() + "'";
		
		if (schemaPattern != null && schemaPattern.length() > 0) 
			schema = "table_schema like '" + escapeQuotes(schemaPattern.toUpperCase())+ "' escape '" + getSearchStringEscape() + "'";
		
		if (tableNamePattern != null && tableNamePattern.length() > 0) 
			table =	"table_name like '" + escapeQuotes(tableNamePattern.toUpperCase()) + "' escape '" + getSearchStringEscape() + "'";
		
		if (columnNamePattern != null && columnNamePattern.length() > 0) 
			columnName = "column_name like '" + escapeQuotes(columnNamePattern.toUpperCase())+"' escape '" + getSearchStringEscape() + "'";
		

		sql = "select table_catalog as table_cat,"
				+ "table_schema as table_schem,table_name,"
				+ "column_name,";
			
		// case statement for data_type
		sql += "cast (";
		sql += "case sql_data_type_num ";
		// Same type-code translation as getProcedureColumns, applied to sql_data_type_num.
		sql += "when 9 then " + Types.DATE;
		sql += " when 10 then " + Types.TIME;
		sql += " when 11 then " + Types.TIMESTAMP;
		sql += " when -10 then " + Types.LONGVARCHAR;
		sql += " when -9 then " + Types.VARCHAR;
		sql += " when -8 then " + Types.CHAR;
		sql += " else sql_data_type_num end as integer) as data_type,";

		sql += "data_type as type_name,"
				+ "NUMERIC_PRECISION as column_size,"
				+ "null as buffer_length,"
				+ "numeric_scale as decimal_digits,"
				+ "numeric_prec_radix as num_prec_radix,"
				+ "nullable_odbc as nullable,"
				+ "c.remarks,"
				+ "NULLVAL_CHAR() as column_def,"
				+ "sql_data_type_num as sql_data_type,"
				+ "NULLVAL_INT() as sql_datetime_sub,"
				+ "char_max_length as char_octet_length,";

		if (!setOldOrdinalFormula)
			sql += "CAST((1+column_number-("
					+ "select count(*) from _system.sys_columns ic "
					+ "where ic.rel_id=t.id "
					+ "and ic.attr_type<>0 "
					+ "and ic.column_number<c.column_number)) AS INTEGER) "
					+ "as ordinal_position,";
		else
			sql += "CAST((column_number+1) AS INTEGER) as ordinal_position,";

		sql += "nullable as is_nullable ";
		
		sql += "from _system.sys_columns c,_system.sys_tables t ";

		sql += "where c.rel_id=t.id and attr_type=0 ";
		
		// The catalog filter is applied only with catalog support, even when a catalog pattern was
		// given.
		if (catalogName != null && s_connection_.isCatalogSupp_)
			sql += " and " + catalogName;
		
		// A single leading and is emitted if any of the three remaining filters exists; each later
		// filter adds its own and only when an earlier one was written.
		if (schema != null || table != null || columnName != null)
			sql += " and ";

		if (schema != null)
			sql	+= schema;

		if (table != null) {
			if (schema != null)
				sql += " and ";
			sql += table;
		}

		if (columnName != null) {
			if (schema != null || table != null)
				sql += " and ";
			sql += columnName;
		}		

		sql += " order by 2,3,column_number";

		return Result(sql);
	}

	/**
	 * Reports column-level grants as a ten-part UNION: for each of the five privileges, one part
	 * for table-level grants and one for column-level grants.
	 */
	public ResultSet getColumnPrivileges(String catalog, String schema,
			String table, String columnNamePattern) throws SQLException {

		// A null column pattern matches every column; table must be non-null because it is
		// upper-cased below.
		if (columnNamePattern == null) {
			columnNamePattern = "%";
		}
		
		String[] privileges = {
				"SELECT",
					"INSERT",
					"DELETE",
					"UPDATE",
				"REFERENCES"};

		StringBuffer sql = new StringBuffer();
		// i/2 picks the privilege and i%2 the source: even i reads SYS_RELAUTH with its GRANT_OPT
		// as IS_GRANTABLE, odd i reads SYS_ATTAUTH with IS_GRANTABLE fixed to 'NO'.
		for ( int i = 0; i < 2*privileges.length; ++i ) {
			StringBuffer part = new StringBuffer();
			part.append("SELECT cast(table_catalog AS varchar) as TABLE_CAT,\n");
			part.append("cast(table_schema AS varchar) as TABLE_SCHEM,\n");
			part.append("cast(table_name AS varchar) as TABLE_NAME,\n");
			part.append("cast(column_name AS varchar) as COLUMN_NAME,\n");
			part.append("cast(u_grantor.name AS varchar) as GRANTOR,\n");
			part.append("cast(u_grantee.name AS varchar) as GRANTEE,\n");
			part.append("cast('").append(privileges[i/2]).append("' AS  varchar) as PRIVILEGE,\n");
			part.append("cast(").append((i%2==0)?"GRANT_OPT ":"'NO' ").append(" AS varchar) as IS_GRANTABLE\n");
			part.append("from _SYSTEM.SYS_");
			part.append((i%2==0)?"REL":"ATT").append("AUTH AUTH");
			part.append(", _SYSTEM.SYS_TABLES, _SYSTEM.SYS_COLUMNS, _SYSTEM.SYS_USERS u_grantor, _SYSTEM.SYS_USERS u_grantee\n");
			// Tests bit i/2 of PRIV by dividing by 2^(i/2) and taking MOD 2; for i=5 the privilege
			// is DELETE, the source is SYS_ATTAUTH and the divisor is 4.
			part.append("WHERE MOD(AUTH.PRIV/").append(1<<(i/2)).append(", 2) = 1 ");
			// Catalog and schema are compared with = and get placeholders only when non-null,
			// while table and column are always bound; the column uses LIKE.
			if (catalog != null)
				part.append("AND TABLE_CATALOG = ? ");
			if (schema != null)
				part.append("AND TABLE_SCHEMA = ? ");
			part.append("AND TABLE_NAME = ? ");
			part.append("AND COLUMN_NAME like ? ");
			part.append("AND _SYSTEM.SYS_COLUMNS.REL_ID = _SYSTEM.SYS_TABLES.ID ");
			part.append("AND _SYSTEM.SYS_COLUMNS.ATTR_TYPE = 0 ");
			part.append("AND AUTH.REL_ID = _SYSTEM.SYS_TABLES.ID ");
			
			// Only the column-level parts tie the grant to a specific column number.
			part.append((i%2==0)?"":"AND AUTH.ATTR_ID = _SYSTEM.SYS_COLUMNS.COLUMN_NUMBER ");			
			part.append(" AND GRANT_ID = U_GRANTOR.ID AND UR_ID = U_GRANTEE.ID " );			
			// Every part but the last ends with UNION; the last carries the ORDER BY for the whole
			// query.
			part.append((i< 2*privileges.length-1)?" UNION\n":"\n\tORDER BY 1, 2, 3, 4, 7 "); 
			sql.append(part.toString());
		}		
		
		PreparedStatement pstmt = s_connection_.prepareStatement(sql.toString());
		int p = 0;
		// Binds values in the same per-part order the SQL was written, so indices line up; with
		// catalog and schema both null that is two values per part, 20 in all.
		for ( int i = 0; i < 2*privileges.length; ++i ) {
			if (catalog != null)
				pstmt.setString(++p, catalog.toUpperCase());
			if (schema != null)
				pstmt.setString(++p, schema.toUpperCase());
			pstmt.setString(++p, table.toUpperCase());
			pstmt.setString(++p, columnNamePattern.toUpperCase());
		}
		ResultSet r = pstmt.executeQuery();
		((SolidResultSet) r).set_drop_on_close();
		return r;	   
	}
	/**
	 * Reports table grants for six privileges; each privilege contributes a SELECT for named
	 * grantees and a SELECT for grants with UR_ID=0, reported as grantee 'PUBLIC'.
	 */
	public ResultSet getTablePrivileges(String catalog, String schema,
			String table) throws SQLException {
		String[] privileges = {
				"SELECT",
					"INSERT",
					"DELETE",
					"UPDATE",
					"REFERENCES",
					"CREATE"};
		int n = privileges.length;
		  
		// Sometimes catalog is not supported, so sql must be differ then.
		String catalog_str = s_connection_.isCatalogSupp_ ? "table_catalog" : "NULLVAL_CHAR()";
		String user_str = s_connection_.isCatalogSupp_ ? "_SYSTEM.USERS" : "_SYSTEM.SYS_USERS";

		String sql1 = "SELECT " + catalog_str + " AS TABLE_CAT,"			  		
			+ "TABLE_SCHEMA AS TABLE_SCHEM,TABLE_NAME,"
			+ "U_GRANTOR.NAME AS GRANTOR," + "U_GRANTEE.NAME AS GRANTEE,'";
		
		String sql2 = "' AS PRIVILEGE,GRANT_OPT AS IS_GRANTABLE "
		 	+ "FROM _SYSTEM.SYS_RELAUTH,_SYSTEM.SYS_TABLES,"
			+ user_str + " U_GRANTOR, " 
			+ user_str + " U_GRANTEE " 
			+ "WHERE MOD(_SYSTEM.SYS_RELAUTH.PRIV"
			+ SolidConst.slash;
		
		// Each SELECT has two placeholders, schema then table, both matched with LIKE.
		String sql3 = ",2)=1 AND TABLE_SCHEMA LIKE ? ESCAPE '" + getSearchStringEscape() + "' "
			+ "AND TABLE_NAME LIKE ? ESCAPE '" + getSearchStringEscape() + "' "
			+ "AND REL_ID=_SYSTEM.SYS_TABLES.ID "
			+ "AND GRANT_ID=U_GRANTOR.ID "
			+ "AND UR_ID=U_GRANTEE.ID ";
		
		String sql4 = "SELECT " + catalog_str + " AS TABLE_CAT,"			
			+ "TABLE_SCHEMA AS TABLE_SCHEM,TABLE_NAME,"
			+ "U_GRANTOR.NAME AS GRANTOR," + "'PUBLIC' AS GRANTEE,'";

		String sql5 = "' AS PRIVILEGE,GRANT_OPT AS IS_GRANTABLE "
			+ "FROM _SYSTEM.SYS_RELAUTH,_SYSTEM.SYS_TABLES,"
			+ user_str + " U_GRANTOR " + "WHERE MOD(_SYSTEM.SYS_RELAUTH.PRIV"
			+ SolidConst.slash;
		
		String sql6 = ",2)=1 AND TABLE_SCHEMA LIKE ? ESCAPE '"+ getSearchStringEscape() + "' "
			+ "AND TABLE_NAME LIKE ? ESCAPE '"	+ getSearchStringEscape() + "' "
			+ "AND REL_ID=_SYSTEM.SYS_TABLES.ID " 
			+ "AND GRANT_ID=U_GRANTOR.ID " 
			+ "AND UR_ID=0 ";
		String sql7 = "UNION ALL ";		
		String sql8 = "ORDER BY 1,2,3,6";
		String sql = "";
				
		// The catalog filter is written into the SQL as a literal rather than bound, so the
		// placeholder count stays four per privilege; an empty catalog adds no filter.
		if (catalog != null && s_connection_.isCatalogSupp_) {
			if (catalog.length() > 0) {
				sql3 = sql3 + "AND TABLE_CATALOG LIKE '"
					+ escapeQuotes(catalog.toUpperCase()) + "' ESCAPE '" + getSearchStringEscape() + "' ";
				sql6 = sql6 + "AND TABLE_CATALOG LIKE '"
					+ escapeQuotes(catalog.toUpperCase()) + "' ESCAPE '" + getSearchStringEscape() + "' ";
			}
		}		
		PreparedStatement pstmt;
		
		for (int i = 0; i < n; i++) {	    	  
			// For each privilege the bit value 1<<i follows SolidConst.slash in the MOD test of
			// both SELECTs; for i=3 that is UPDATE with 8. The SELECTs are chained with UNION ALL,
			// and the last one ends with ORDER BY on catalog, schema, table and privilege.
			sql = sql + sql1 + privileges[i] + sql2 + (1<<i)	+ sql3 + sql7  + sql4 + privileges[i]
				+ sql5 + (1<<i) + sql6 + ((i<n-1) ? sql7 : sql8);
		}
		// A null schema or table becomes the match-all pattern %.
		String schemaStr = "%";
		if (schema != null)
			schemaStr = schema.toUpperCase();
		String tableStr = "%";
		if (table != null)
			tableStr = table.toUpperCase();
		pstmt = s_connection_.prepareStatement(sql);
		// Each privilege uses indices 4i+1 to 4i+4, alternating schema and table across its two
		// SELECTs, 24 values in all.
		for (int i = 0; i < n; i++) {
			pstmt.setString(4*i+1, schemaStr);
			pstmt.setString(4*i+2, tableStr);
			pstmt.setString(4*i+3, schemaStr);
			pstmt.setString(4*i+4, tableStr);
		}

		ResultSet r = pstmt.executeQuery();
		((SolidResultSet) r).set_drop_on_close();
		return r;
	}

	/**
	 * Always describes the single ROWID pseudo column as VARBINARY of size 254; it yields rows
	 * only for base tables that match by exact upper-cased name.
	 */
	public ResultSet getBestRowIdentifier(String catalog, String schema,
			String table, int scope, boolean nullable) throws SQLException {

		// A null or empty table is reported through s_InvArg.
		if (table == null || table.length() < 1) {
			s_connection_.s_InvArg();
		}

		String topPart = "select convert_smallint(" + scope
				+ ") as scope,\n" + "'ROWID' as column_name,\n"
				+ "convert_smallint(" + Types.VARBINARY
				+ ") as data_type,\n" + "'VARBINARY' as type_name,\n"
				+ "convert_integer(254) as column_size,\n"
				+ "convert_integer(254) as buffer_length,\n"
				+ "convert_smallint(0) as decimal_digits,\n"
				+ "convert_smallint(2) as pseudo_column\n"
				+ "from _system.sys_tables t ";
		String bottomPart;
		String result;
		// Session scope also joins sys_keys and keeps only tables with a clustering key that is
		// not the primary key, giving one row per such key.
		if (scope == bestRowSession) {
			result = topPart + ",_system.sys_keys k ";
			bottomPart = " and k.rel_id=t.id\n"
					+ " and k.key_clustering like 'Y%'\n"
					+ " and k.key_primary like 'N%'\n";
		} else if (scope == bestRowTemporary || scope == bestRowTransaction) {
			result = topPart;
			bottomPart = "";
		} else {
			// An unknown scope is reported through s_InvArg; if that call returns, the query is
			// built as for temporary scope.
			s_connection_.s_InvArg();
			result = topPart;
			bottomPart = "";
		}
		result += "\nwhere t.table_name='" + escapeQuotes(table.toUpperCase()) + "'\n"
				+ "and t.TABLE_TYPE='BASE TABLE'" + bottomPart;
		if (catalog != null && catalog.length() > 0 && s_connection_.isCatalogSupp_) {
			result += "\nand t.table_catalog ='" + escapeQuotes(catalog.toUpperCase()) + "'";
		}
		// An empty schema or catalog adds no filter, so the same table name in several schemas
		// yields several rows.
		if (schema != null && schema.length() > 0) {
			result += "\nand t.table_schema='" + escapeQuotes(schema.toUpperCase()) + "'";
		}
		return Result(result);
	}

	/**
	 * Looks for the column RS_ANAME_TUPLE_VERSION in the named table and reports it under the name
	 * ROWVER with the column's own type; no such column means an empty result. table must be
	 * non-null.
	 */
	public ResultSet getVersionColumns(String catalog, String schema,
			String table) throws SQLException {
		String sql = "select " + "NULLVAL_INT() as scope,"
				+ "'ROWVER' as column_name," + "sql_data_type_num as data_type,"
				+ "data_type as type_name,"
				+ "NUMERIC_PRECISION as column_size,"
				+ "char_max_length as buffer_length,"
				+ "convert_smallint(0) as decimal_digits,"
				+ "convert_smallint(2) as pseudo_column "
				+ "from _system.sys_columns c,_system.sys_tables t "
				+ "where t.id=c.rel_id "
				+ "and column_name='RS_ANAME_TUPLE_VERSION' "
				+ "and t.table_name='" + escapeQuotes(table.toUpperCase()) + "'";

		if (schema != null && schema.length() > 0) {
			sql += " and t.table_schema='" + escapeQuotes(schema.toUpperCase()) + "'";
		}

		if (catalog != null && catalog.length() > 0 && s_connection_.isCatalogSupp_) {
			sql += "\nand t.table_catalog ='" + escapeQuotes(catalog.toUpperCase()) + "'";
		}
		return Result(sql);
	}

	/**
	 * Lists primary key columns: the table name is matched exactly after upper-casing, key_seq is
	 * the stored key part number, and rows are ordered by column name.
	 */
	public ResultSet getPrimaryKeys(String catalog, String schema, String table)
			throws SQLException {
		
		String sql_catalog= "";    	
		if (!s_connection_.isCatalogSupp_) sql_catalog = "NULLVAL_CHAR()";
		else sql_catalog = "table_catalog";	    		
		
		String result = "select " + sql_catalog + " as table_cat,"
				+ "table_schema as table_schem,table_name,"
				+ "column_name,keyp_no as key_seq,key_name as pk_name "
				+ "FROM _system.SYS_TABLES,_system.SYS_KEYS,_system.SYS_KEYPARTS,_system.SYS_COLUMNS "
				+ "WHERE _system.SYS_KEYS.REL_ID=_system.SYS_TABLES.ID "
				+ "AND _system.SYS_KEYPARTS.REL_ID=_system.SYS_TABLES.ID "
				+ "AND _system.SYS_COLUMNS.ID=_system.SYS_KEYPARTS.ATTR_ID "
				+ "AND _system.SYS_KEYPARTS.ID=_system.SYS_KEYS.ID "
				+ "AND TABLE_NAME='" + escapeQuotes(table.toUpperCase()) + "'";

		// The catalog is matched with LIKE but without an escape clause, while the schema LIKE
		// below has one.
		if (catalog != null && catalog.length() > 0 && s_connection_.isCatalogSupp_) {
			result += "\nand table_catalog  like '" + escapeQuotes(catalog.toUpperCase()) + "'";
		}

		if (schema != null && schema.length() > 0) {
			result += " AND TABLE_SCHEMA LIKE '" + escapeQuotes(schema.toUpperCase())
					+ "'" + " ESCAPE '" + getSearchStringEscape() + "'";
		}
		// Keeps only user-column key parts below KEY_NREF of keys flagged primary.
		result += " AND _system.SYS_KEYPARTS.ATTR_TYPE=0 "
				+ "AND _system.SYS_KEYPARTS.KEYP_NO < _system.SYS_KEYS.KEY_NREF "
				+ "AND KEY_PRIMARY='YES' ";

		return Result(result + " order by column_name");
	}

	// Private helper method.
	private ResultSet forKeys(String predicate) throws SQLException {
		
		String sql_pk_catalog= "";    	
		if (!s_connection_.isCatalogSupp_) sql_pk_catalog = "NULLVAL_CHAR()";
		else sql_pk_catalog = "PK_TABLES.TABLE_CATALOG";
		
		String sql_fk_catalog= "";    	
		if (!s_connection_.isCatalogSupp_) sql_fk_catalog = "NULLVAL_CHAR()";
		else sql_fk_catalog = "FK_TABLES.TABLE_CATALOG";

	    // Update and delete rules are fixed at 1 and deferrability at 5 for every row; KEY_SEQ
	    // comes from the key part number.
	    String q = "SELECT "+ sql_pk_catalog + " AS PKTABLE_CAT,\n" 
						 + "PK_TABLES.TABLE_SCHEMA AS PKTABLE_SCHEM,\n"
	             		 + "PK_TABLES.TABLE_NAME AS PKTABLE_NAME,\n"
	             		 + "PK_COLUMNS.COLUMN_NAME AS PKCOLUMN_NAME,\n"
	             		 + sql_fk_catalog + " AS FKTABLE_CAT,\n"
	             		 + "FK_TABLES.TABLE_SCHEMA AS FKTABLE_SCHEM,\n"
		        	     + "FK_TABLES.TABLE_NAME AS FKTABLE_NAME,\n"
  	    	     		 + "FK_COLUMNS.COLUMN_NAME AS FKCOLUMN_NAME,\n"
  	    	     		 + "CONVERT_SMALLINT(PK_FORKEYPARTS.KEYP_NO) AS KEY_SEQ,\n"
  	    	     		 + "CONVERT_SMALLINT(1) AS UPDATE_RULE,\n"
  	    	     		 + "CONVERT_SMALLINT(1) AS DELETE_RULE,\n"
	             		 + "PK_KEYS.KEY_NAME AS FK_NAME,\n"
	             		 + "FK_KEYS.KEY_NAME AS PK_NAME,\n "
	             		 + "CONVERT_SMALLINT(5) AS DEFERRABILITY\n "
	             		 + "FROM " 
	             		 + "_SYSTEM.SYS_TABLES PK_TABLES,\n" 
	             		 + "_SYSTEM.SYS_KEYS PK_KEYS,\n"
						 + "_SYSTEM.SYS_FORKEYS PK_FORKEYS,\n"
						 + "_SYSTEM.SYS_FORKEYPARTS PK_FORKEYPARTS,\n" 
						 + "_SYSTEM.SYS_COLUMNS PK_COLUMNS,\n"
						 + "_SYSTEM.SYS_TABLES FK_TABLES,\n"
						 + "_SYSTEM.SYS_KEYS FK_KEYS,\n"
						 + "_SYSTEM.SYS_FORKEYS FK_FORKEYS,\n"
						 + "_SYSTEM.SYS_FORKEYPARTS FK_FORKEYPARTS,\n"
						 + "_SYSTEM.SYS_COLUMNS FK_COLUMNS\n" 
						 + "WHERE PK_FORKEYS.REF_TYPE=1\n"
						 + "AND PK_FORKEYS.REF_REL_ID=FK_TABLES.ID\n"
						 + "AND PK_FORKEYS.ID=PK_FORKEYPARTS.ID\n"
						 + "AND PK_FORKEYS.CREATE_REL_ID=FK_TABLES.ID\n"
						 + "AND PK_FORKEYPARTS.ATTR_ID=FK_COLUMNS.ID\n"
						 + "AND FK_COLUMNS.REL_ID=FK_TABLES.ID\n"
						 + "AND PK_FORKEYPARTS.ATTR_TYPE=0\n"
						 + "AND PK_FORKEYPARTS.KEYP_NO=FK_FORKEYPARTS.KEYP_NO\n"
						 + "AND PK_FORKEYPARTS.KEYP_NO<PK_FORKEYS.KEY_NREF\n "
						 + "AND PK_FORKEYS.REF_KEY_ID=FK_KEYS.ID\n"
						 + "AND PK_FORKEYS.KEY_NREF = FK_FORKEYS.KEY_NREF\n"
						 + "AND FK_FORKEYS.ID = PK_FORKEYS.ID - 1\n" 
						 + "AND PK_KEYS.REL_ID=FK_TABLES.ID\n"
						 + "AND FK_FORKEYS.REF_TYPE=2\n"
						 + "AND FK_FORKEYS.REF_REL_ID=PK_TABLES.ID\n"
						 + "AND FK_FORKEYS.ID=FK_FORKEYPARTS.ID\n"
						 + "AND FK_FORKEYS.CREATE_REL_ID=FK_TABLES.ID\n"
						 + "AND FK_FORKEYPARTS.ATTR_ID=PK_COLUMNS.ID\n"
						 + "AND PK_COLUMNS.REL_ID=PK_TABLES.ID\n"
						 + "AND FK_FORKEYPARTS.ATTR_TYPE=0\n"
						 + "AND FK_FORKEYPARTS.KEYP_NO<FK_FORKEYS.KEY_NREF\n"
						 + "AND FK_FORKEYS.REF_KEY_ID=PK_KEYS.ID\n"
						 + "AND FK_KEYS.REL_ID=PK_TABLES.ID\n" 
						 + predicate;
	   		        		  	
	   		return Result(q);
	}

	public ResultSet getImportedKeys(String catalog, String schema, String table)
			throws SQLException {
		// Schema and table must be non-null; an empty schema is accepted and adds no schema
		// filter.
		if (schema == null || table == null) {
			s_connection_.s_InvArg();
		}
		// Imported keys filter on the foreign-key side and are ordered by the referenced table and
		// key sequence.
		String predicate = "AND FK_TABLES.TABLE_NAME='" + escapeQuotes(table.toUpperCase())
				+ "'\n";
		if (catalog != null && catalog.length() > 0 && s_connection_.isCatalogSupp_) {
			predicate += "AND FK_TABLES.TABLE_CATALOG ='" + escapeQuotes(catalog.toUpperCase()) + "'\n";
		}
		if (schema.length() > 0) {
			predicate += "AND FK_TABLES.TABLE_SCHEMA='" + escapeQuotes(schema.toUpperCase())
					+ "'\n";
		}
		predicate += " ORDER BY PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,KEY_SEQ";

		return forKeys(predicate);
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table)
			throws SQLException {
		if (schema == null || table == null) {
			s_connection_.s_InvArg();
		}
		// Exported keys filter on the primary-key side and are ordered by the referencing table.
		String predicate = "AND PK_TABLES.TABLE_NAME='" + escapeQuotes(table.toUpperCase())
				+ "'\n";
		if (catalog != null && catalog.length() > 0 && s_connection_.isCatalogSupp_) {
			predicate += "AND PK_TABLES.TABLE_CATALOG ='" + escapeQuotes(catalog.toUpperCase()) + "'\n";
		}
		if (schema.length() > 0) {
			predicate += "AND PK_TABLES.TABLE_SCHEMA='" + escapeQuotes(schema.toUpperCase())
					+ "'\n";
		}
		predicate += " ORDER BY FKTABLE_CAT,FKTABLE_SCHEM,FKTABLE_NAME,KEY_SEQ";
		return forKeys(predicate);
	}

	public ResultSet getCrossReference(String primaryCatalog,
			String primarySchema, String primaryTable, String foreignCatalog,
			String foreignSchema, String foreignTable) throws SQLException {
		// Both schema and table of both sides must be non-null; each side's empty schema or
		// catalog adds no filter for that side.
		if (primarySchema == null || primaryTable == null) {
			s_connection_.s_InvArg();
		}
		if (foreignSchema == null || foreignTable == null) {
			s_connection_.s_InvArg();
		}
		String predicate = "AND PK_TABLES.TABLE_NAME='"
				+ escapeQuotes(primaryTable.toUpperCase()) + "'\n"
				+ "AND FK_TABLES.TABLE_NAME='" + escapeQuotes(foreignTable.toUpperCase())
				+ "'\n";
		if (primaryCatalog != null && primaryCatalog.length() > 0&& s_connection_.isCatalogSupp_) {
			predicate += "AND PK_TABLES.TABLE_CATALOG ='"
					+ escapeQuotes(primaryCatalog.toUpperCase()) + "'\n";
		}
		if (foreignCatalog != null && foreignCatalog.length() > 0 && s_connection_.isCatalogSupp_) {
			predicate += "AND FK_TABLES.TABLE_CATALOG ='"
					+ escapeQuotes(foreignCatalog.toUpperCase()) + "'\n";
		}
		if (primarySchema.length() > 0) {
			predicate += "AND PK_TABLES.TABLE_SCHEMA='"
					+ escapeQuotes(primarySchema.toUpperCase()) + "'\n";
		}
		if (foreignSchema.length() > 0) {
			predicate += "AND FK_TABLES.TABLE_SCHEMA='"
					+ escapeQuotes(foreignSchema.toUpperCase()) + "'\n";
		}
		predicate += " ORDER BY FKTABLE_CAT,FKTABLE_SCHEM,FKTABLE_NAME,KEY_SEQ";
		return forKeys(predicate);
	}

	/**
	 * Lists the server's types from sys_types, ordered by the translated data_type.
	 */
	public ResultSet getTypeInfo() throws SQLException {
		String sql = "select "
				+ "type_name, ";
		String data_type = "";
		{
				// case statement for data_type
				data_type += "CAST ( case data_type ";
				// Same code translation as the column queries, applied to the data_type column of
				// sys_types.
				data_type += "when 9 then " + Types.DATE;
				data_type += " when 10 then " + Types.TIME;
				data_type += " when 11 then " + Types.TIMESTAMP;
				data_type += " when -10 then " + Types.LONGVARCHAR;
				data_type += " when -9 then " + Types.VARCHAR;
				data_type += " when -8 then " + Types.CHAR;				
				data_type += " else data_type end as integer ) as data_type,";
		}
		
		sql += data_type;
		// num_prec_radix is fixed at 10, and sql_data_type and sql_datetime_sub are always null.
		sql += " precision,"
			+ "literal_prefix," + "literal_suffix,"
			+ "create_params,"
			+ "nullable,"
			+ "case_sensitive,"
			+ "searchable,"
			+ "unsigned_attribute,"
			+ "money as fixed_prec_scale,"
			+ "auto_increment,"
	    	+ "local_type_name,"
	    	+ "minimum_scale,"
	    	+ "maximum_scale,"
	    	+ "NULLVAL_INT() as sql_data_type,"
	    	+ "NULLVAL_INT() as sql_datetime_sub,"
	    	+ "convert_integer(10) as num_prec_radix ";
		    	
		return Result(sql + "from _system.sys_types order by 2");
	}

	/**
	 * Returns a UNION of per-column index rows (TYPE 3) and one statistics row (TYPE 0) per
	 * matching table carrying CARDIN as cardinality.
	 */
	public ResultSet getIndexInfo(String catalog, String schema, String table,
			boolean unique, boolean approximate) throws SQLException {

		// A null or empty table is reported through s_InvArg.
		if (table == null || table.length() < 1) {
			s_connection_.s_InvArg();
		}

		String s3;
		// The unique filter goes only into the first part, so the statistics row is returned even
		// when unique is true.
		if (unique) {
			s3 = " AND KEY_UNIQUE LIKE 'Y%' ";
		} else {
			s3 = "";
		}

		String s2 = ""; // catalog
		if (catalog != null && catalog.length() > 0 && s_connection_.isCatalogSupp_) {
			// The Java literal '\\' yields a single backslash in SQL, the same escape
			// getSearchStringEscape returns.
			s2 = "AND TABLE_CATALOG LIKE '" + escapeQuotes(catalog.toUpperCase()) + "' ESCAPE '\\'\n";
		}

		String s = ""; // schema
		if (schema != null && schema.length() > 0) {
			s = "AND TABLE_SCHEMA LIKE '" + escapeQuotes(schema.toUpperCase()) + "' ESCAPE '\\'\n";
		}

		// Index rows come from non-clustering keys plus the primary key; ORDER BY 4,7,5,6,8 sorts
		// by NON_UNIQUE, TYPE, qualifier, index name, then column position.
		String sql = "SELECT\n"
				+ "TABLE_CATALOG AS TABLE_CAT,\n"
				+ "TABLE_SCHEMA AS TABLE_SCHEM,\n"
				+ "TABLE_NAME,\n"
				+ "KEY_NONUNIQUE_ODBC AS NON_UNIQUE,\n"
				+ "KEY_CATALOG AS INDEX_QUALIFIER,\n"
				+ "KEY_NAME AS INDEX_NAME,\n"
				+ "CONVERT_SMALLINT(3) AS TYPE,\n"
				+ "CAST(KEYP_NO AS SMALLINT) AS ORDINAL_POSITION,\n"
				+ "COLUMN_NAME,\n"
				+ "(CASE ASCENDING WHEN 'YES' THEN 'A' ELSE 'D' END) AS ASC_OR_DESC,\n"
				+ "NULLVAL_INT() AS CARDINALITY,\n"
				+ "NULLVAL_INT() AS PAGES,\n"
				+ "NULLVAL_CHAR() AS FILTER_CONDITION\n"
				+ "FROM _SYSTEM.SYS_TABLES,\n"
				+ "_SYSTEM.SYS_KEYS,\n"
				+ "_SYSTEM.SYS_KEYPARTS,\n"
				+ "_SYSTEM.SYS_COLUMNS\n"
				+ "WHERE _SYSTEM.SYS_KEYS.REL_ID = _SYSTEM.SYS_TABLES.ID\n"
				+ "AND _SYSTEM.SYS_KEYPARTS.REL_ID = _SYSTEM.SYS_TABLES.ID\n"
				+ "AND _SYSTEM.SYS_COLUMNS.ID = _SYSTEM.SYS_KEYPARTS.ATTR_ID\n"
				+ "AND _SYSTEM.SYS_KEYPARTS.ID = _SYSTEM.SYS_KEYS.ID\n"
				+ "AND _SYSTEM.SYS_KEYPARTS.ATTR_TYPE = 0\n"
				+ "AND _SYSTEM.SYS_KEYPARTS.KEYP_NO < _SYSTEM.SYS_KEYS.KEY_NREF\n"
				+ "AND ((KEY_CLUSTERING LIKE 'N%') OR (KEY_PRIMARY LIKE 'Y%'))\n"
				+ "AND TABLE_NAME = '" + escapeQuotes(table.toUpperCase()) + "'\n" + s + s2 + s3
				+ "UNION\n" + "SELECT\n" + "TABLE_CATALOG AS TABLE_CAT,\n"
				+ "TABLE_SCHEMA AS TABLE_SCHEM,\n" + "TABLE_NAME,\n"
				+ "CAST(NULLVAL_INT() AS SMALLINT) AS NON_UNIQUE,\n"
				+ "NULLVAL_CHAR() AS INDEX_QUALIFIER,\n"
				+ "NULLVAL_CHAR() AS INDEX_NAME,\n"
				+ "CONVERT_SMALLINT(0) AS TYPE,\n"
				+ "CAST(NULLVAL_INT() AS SMALLINT) AS ORDINAL_POSITION,\n"
				+ "NULLVAL_CHAR() AS COLUMN_NAME,\n"
				+ "NULLVAL_CHAR() AS ASC_OR_DESC,\n"
				+ "CARDIN AS CARDINALITY,\n" + "NULLVAL_INT() AS PAGES,\n"
				+ "NULLVAL_CHAR() AS FILTER_CONDITION\n"
				+ "FROM _SYSTEM.SYS_TABLES,_SYSTEM.SYS_CARDINAL\n"
				+ "WHERE TABLE_NAME = '" + escapeQuotes(table.toUpperCase()) + "'\n" + s
				+ s2 + "AND _SYSTEM.SYS_TABLES.ID = _SYSTEM.SYS_CARDINAL.REL_ID\n"
				+ "ORDER BY 4,7,5,6,8";
		
		return Result(sql);
	}

	/**
	 * Fetches a fresh property list from dbc_ instead of using conprop_ and skips s_Chk; an
	 * SsaException or an unlisted type gives false.
	 */
	public boolean supportsResultSetType(int type) throws SQLException {
	    try {
	        if (type == ResultSet.TYPE_SCROLL_SENSITIVE) {
			    return dbc_.GetConnectPropertyList().GetBooleanProperty(
					    132, 0);
			} else if (type == ResultSet.TYPE_SCROLL_INSENSITIVE) {
			    return dbc_.GetConnectPropertyList().GetBooleanProperty(
					    133, 0);
			} else if (type == ResultSet.TYPE_FORWARD_ONLY) {
			    return dbc_.GetConnectPropertyList().GetBooleanProperty(
					    261, 0);
			} else {
	            return false;
	        }
	    } catch (SsaException e) {}
	    return false;
	}

	/**
	 * Concurrency, visibility and detection answers are fixed false for every argument.
	 */
	public boolean supportsResultSetConcurrency(int type, int concurrency)
			throws SQLException {
		return false;
	}

	public boolean ownUpdatesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean ownDeletesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean ownInsertsAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersUpdatesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersDeletesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersInsertsAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean updatesAreDetected(int type) throws SQLException {
		return false;
	}

	public boolean deletesAreDetected(int type) throws SQLException {
		return false;
	}

	public boolean insertsAreDetected(int type) throws SQLException {
		return false;
	}

	public boolean supportsBatchUpdates() throws SQLException {
		// Batch support is decided by the DBC handle, not by the property list.
		return dbc_.supp_exec_batch();
	}

	public ResultSet getUDTs(String catalog, String schemaPattern,
			String typeNamePattern, int[] types) throws SQLException {
		// Returns an empty result set, while getAttributes, getSuperTypes and getSuperTables
		// return null.
		return new SolidResultSet.SolidEmptyResultSet();
	}

	public Connection getConnection() throws SQLException {
		return s_connection_;
	}

	public boolean supportsSavepoints() {
		return false;
	}

	public ResultSet getAttributes(String catalog, String schemaPattern,
			String typeNamePattern, String attributeNamePattern)
			throws SQLException {
		return null; // We claim that this is not supported.
	}

	public ResultSet getSuperTypes(String catalog, String schemaPattern,
			String typeNamePattern) throws SQLException {
		return null; // We claim that this is not supported.
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern,
			String tableNamePattern) throws SQLException {
		return null; // We claim that this is not supported.
	}

	public boolean supportsResultSetHoldability(int holdability)
			throws SQLException {
		return false;
	}

	public boolean supportsStatementPooling() throws SQLException {
		return false;
	}

	public boolean supportsNamedParameters() throws SQLException {
		return false;
	}

	public boolean supportsMultipleOpenResults() throws SQLException {
		return false;
	}

	public boolean supportsGetGeneratedKeys() throws SQLException {
		return false;
	}

	public boolean locatorsUpdateCopy() throws SQLException {
		return false;
	}

	/**
	 * Unknown values are reported as -1 for the SQL state type, holdability and database version
	 * numbers.
	 */
	public int getSQLStateType() throws SQLException {
		return -1;
	}

	public int getResultSetHoldability() throws SQLException {
		return -1;
	}

	public int getJDBCMinorVersion() throws SQLException {
		return 0;
	}

	public int getDatabaseMinorVersion() throws SQLException {
		return -1;
	}

	public int getDatabaseMajorVersion() throws SQLException {
		return -1;
	}

	public int getJDBCMajorVersion() throws SQLException {
		// With minor version 0, reports JDBC 2.0.
		return 2;
	}

	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		return false;
	}

	public boolean generatedKeyAlwaysReturned() throws SQLException {
		return false;
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		return false;
	}

	public RowIdLifetime getRowIdLifetime() throws SQLException {
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	// Only the unrestricted list of getSchemas() is available
	public ResultSet getSchemas(String catalog, String schemaPattern)
			throws SQLException {
		// Only the unfiltered form is served; any non-null catalog, or a pattern other than null
		// or %, including an empty string, is rejected as not supported.
		if (catalog == null && (schemaPattern == null || schemaPattern.equals("%")))
			return getSchemas();
		throw SolidError.s_CreateNotSupported();
	}

	public ResultSet getClientInfoProperties() throws SQLException {
		throw SolidError.s_CreateNotSupported();
	}

	public ResultSet getFunctions(String catalog, String schemaPattern,
			String functionNamePattern) throws SQLException {
		throw SolidError.s_CreateNotSupported();
	}

	public ResultSet getFunctionColumns(String catalog, String schemaPattern,
			String functionNamePattern, String columnNamePattern)
			throws SQLException {
		throw SolidError.s_CreateNotSupported();
	}

	public ResultSet getPseudoColumns(String catalog, String schemaPattern,
			String tableNamePattern, String columnNamePattern)
			throws SQLException {
		throw SolidError.s_CreateNotSupported();
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// This object wraps nothing else, so only types it implements itself are reported.
		return iface.isInstance(this);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Unwrapping returns this object cast to iface, or throws when it does not implement
		// iface.
		if (!iface.isInstance(this))
			throw new SQLException("Not a wrapper for " + iface.getName());
		return iface.cast(this);
	}
}
