/*
 * Checks DatabaseMetaData answers against a schema built once in start(): dept with a composite
 * primary key (site, id), emp with a two-column foreign key and a unique descending index, two emp
 * rows, a Java alias, a role and table grants. One StandInServer, one connection and its metadata
 * object are static and shared by every test, so tests only read, except one test that switches
 * schema and restores it in finally. rows() flattens each result set into strings of space-joined
 * columns, so expected answers, including their order, are compared as lists.
 */
package solid.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.*;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.*;

import standin.StandInServer;

/** Database metadata of tables, keys, indexes, procedures and privileges a user created in a stand-in server. */
class MetaDataTest {
    static StandInServer server;
    static Connection c;
    static DatabaseMetaData md;
    /**
     * The connection's own catalog, expected in every TABLE_CAT and PROCEDURE_CAT column.
     */
    static String cat;

    @BeforeAll
    static void start() throws Exception {
        Class.forName("solid.jdbc.SolidDriver");
        server = StandInServer.start(0, "dba", "dba", null);
        c = DriverManager.getConnection("jdbc:solid://127.0.0.1:" + server.getPort() + "/dba/dba");
        Statement st = c.createStatement();
        st.executeUpdate("create table dept (site char(2), id integer, name varchar(20) not null, primary key (site, id))");
        // The foreign key pairs emp.dept with dept.id and emp.site with dept.site; that column
        // order sets KEY_SEQ in primaryAndForeignKeys.
        st.executeUpdate("create table emp (id integer, dept integer, site char(2), pay numeric(8,2),"
                + " constraint emp_dept foreign key (dept, site) references dept (id, site))");
        // The desc keyword shows up as ASC_OR_DESC D in getIndexInfo.
        st.executeUpdate("create unique index emp_id on emp (id desc)");
        st.executeUpdate("insert into dept values ('HE', 1, 'Sales')");
        // Two emp rows give the CARDINALITY of 2 in the index statistics row.
        st.executeUpdate("insert into emp values (7, 1, 'HE', 10.5)");
        st.executeUpdate("insert into emp values (8, 1, 'HE', 11.5)");
        // Math.max(int, int) yields one return value and two int parameters in
        // getProcedureColumns.
        st.executeUpdate("create alias max_int for \"java.lang.Math.max(int, int)\"");
        st.executeUpdate("create role clerk");
        // clerk gets SELECT and UPDATE while public gets only SELECT, which the privilege tests
        // tell apart.
        st.executeUpdate("grant select, update on dept to clerk");
        st.executeUpdate("grant select on dept to public");
        md = c.getMetaData();
        cat = c.getCatalog();
    }

    @AfterAll
    static void stop() throws SQLException {
        c.close();
        server.stop();
    }

    /** The rows of rs, each the named columns joined by spaces. */
    static List<String> rows(ResultSet rs, String... cols) throws SQLException {
        List<String> l = new ArrayList<>();
        while (rs.next()) {
            StringBuilder sb = new StringBuilder();
            // The space goes in only once sb holds text; a SQL NULL is appended by StringBuilder
            // as the word null.
            for (String col : cols)
                sb.append(sb.length() > 0 ? " " : "").append(rs.getString(col));
            l.add(sb.toString());
        }
        // Each metadata result set is closed as soon as it has been read.
        rs.close();
        return l;
    }

    @Test
    void connectionPropertiesAnswer() throws SQLException {
        assertTrue(md.getDatabaseProductName().startsWith("Stand-in server"));
        assertNotNull(md.getDatabaseProductVersion());
        // The user connected as dba is reported in upper case, matching
        // storesUpperCaseIdentifiers.
        assertEquals("DBA", md.getUserName());
        assertTrue(md.supportsTransactions() && md.supportsUnionAll() && md.supportsCatalogsInTableDefinitions());
        assertFalse(md.supportsPositionedUpdate());
        assertTrue(md.storesUpperCaseIdentifiers());
        assertEquals(254, md.getMaxTableNameLength());
        assertEquals(1000, md.getMaxColumnsInTable());
        assertTrue(md.supportsConvert(Types.INTEGER, Types.VARCHAR));
        assertFalse(md.supportsConvert(Types.DATE, Types.INTEGER));
    }

    @Test
    void tablesAndColumns() throws SQLException {
        // Both tables come back, ordered by name, under the TABLE and VIEW type filter.
        assertEquals(List.of(cat + " PUBLIC DEPT TABLE", cat + " PUBLIC EMP TABLE"), rows(md.getTables(cat, "PUBLIC", "%",
                new String[] { "TABLE", "VIEW" }), "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE"));
        // The underscore matches exactly one character, so E_P finds EMP but not DEPT; null
        // catalog, schema and types apply no filter.
        assertEquals(List.of("EMP"), rows(md.getTables(null, null, "E_P", null), "TABLE_NAME"));
        // Every reported table type must match at least one table on this server.
        for (String type : rows(md.getTableTypes(), "TABLE_TYPE"))
            assertTrue(md.getTables(null, null, "%", new String[] { type }).next(), type);
        // Type codes 1, 4 and 12 are CHAR, INTEGER and VARCHAR. All three columns are NOT NULL:
        // site and id through the primary key, name by declaration.
        assertEquals(List.of("SITE 1 CHAR 2 0 NO 1", "ID 4 INTEGER 10 0 NO 2", "NAME 12 VARCHAR 20 0 NO 3"),
                rows(md.getColumns(null, "PUBLIC", "DEPT", null), "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE",
                        "NULLABLE", "IS_NULLABLE", "ORDINAL_POSITION"));
        // Patterns narrow the search to PAY, a NUMERIC (2) of precision 8 and scale 2, nullable,
        // and the fourth column of emp.
        assertEquals(List.of("PAY 2 8 2 1 YES 4"), rows(md.getColumns(cat, "PUB%", "EMP", "P%"), "COLUMN_NAME", "DATA_TYPE",
                "COLUMN_SIZE", "DECIMAL_DIGITS", "NULLABLE", "IS_NULLABLE", "ORDINAL_POSITION"));
        assertTrue(rows(md.getSchemas(), "TABLE_SCHEM").contains("PUBLIC"));
        assertEquals(List.of(cat), rows(md.getCatalogs(), "TABLE_CAT"));
    }

    @Test
    void primaryAndForeignKeys() throws SQLException {
        // The lower-case table name still matches. Rows are ordered by column name, so ID comes
        // before SITE, while KEY_SEQ gives their places in the key, 2 and 1.
        assertEquals(List.of("DEPT ID 2", "DEPT SITE 1"), rows(md.getPrimaryKeys(null, null, "dept"), "TABLE_NAME",
                "COLUMN_NAME", "KEY_SEQ"));
        // KEY_SEQ follows the foreign key's own order: dept is first and maps to DEPT.ID, site is
        // second.
        List<String> fk = List.of("DEPT ID EMP DEPT 1 EMP_DEPT", "DEPT SITE EMP SITE 2 EMP_DEPT");
        String[] cols = { "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "FK_NAME" };
        assertEquals(fk, rows(md.getImportedKeys(null, "PUBLIC", "EMP"), cols));
        // The exported side, asked with catalog cat and an empty schema string, gives the same two
        // rows.
        assertEquals(fk, rows(md.getExportedKeys(cat, "", "DEPT"), cols));
        assertEquals(fk, rows(md.getCrossReference(null, "PUBLIC", "DEPT", null, "PUBLIC", "EMP"), cols));
        // With parent and child swapped, the cross reference is empty, just as dept imports
        // nothing.
        assertEquals(List.of(), rows(md.getCrossReference(null, "PUBLIC", "EMP", null, "PUBLIC", "DEPT"), cols));
        assertEquals(List.of(), rows(md.getImportedKeys(null, "PUBLIC", "DEPT"), cols));
    }

    @Test
    void indexesAndRowIdentifiers() throws SQLException {
        String[] cols = { "NON_UNIQUE", "INDEX_NAME", "TYPE", "ORDINAL_POSITION", "COLUMN_NAME", "ASC_OR_DESC", "CARDINALITY" };
        // The first row, TYPE 0 (tableIndexStatistic) with CARDINALITY 2, describes the table
        // itself. EMP_ID is unique (NON_UNIQUE 0) and descending, and EMP_DEPT is a non-unique
        // index over the two foreign key columns in key order.
        assertEquals(List.of("null null 0 null null null 2", "0 EMP_ID 3 1 ID D null", "1 EMP_DEPT 3 1 DEPT A null",
                "1 EMP_DEPT 3 2 SITE A null"), rows(md.getIndexInfo(null, "PUBLIC", "EMP", false, true), cols));
        // With unique set to true, the EMP_DEPT rows drop out and the statistics row stays.
        assertEquals(List.of("null null 0 null null null 2", "0 EMP_ID 3 1 ID D null"),
                rows(md.getIndexInfo(cat, null, "EMP", true, true), cols));
        // SCOPE 2 is bestRowSession, DATA_TYPE -3 is VARBINARY and PSEUDO_COLUMN 2 is
        // bestRowPseudo, so emp is identified by the ROWID pseudo column.
        assertEquals(List.of("2 ROWID -3 2"), rows(md.getBestRowIdentifier(null, null, "EMP",
                DatabaseMetaData.bestRowSession, true), "SCOPE", "COLUMN_NAME", "DATA_TYPE", "PSEUDO_COLUMN"));
        // For DEPT, session scope gives no row, while temporary scope below gives ROWID.
        assertEquals(List.of(), rows(md.getBestRowIdentifier(null, null, "DEPT", DatabaseMetaData.bestRowSession, true),
                "COLUMN_NAME"));
        assertEquals(List.of("ROWID"), rows(md.getBestRowIdentifier(cat, "PUBLIC", "DEPT",
                DatabaseMetaData.bestRowTemporary, true), "COLUMN_NAME"));
    }

    @Test
    void typeInfo() throws SQLException {
        List<String> types = rows(md.getTypeInfo(), "TYPE_NAME", "DATA_TYPE", "LITERAL_PREFIX");
        // The data type codes 4, 12, 91 and -4 are INTEGER, VARCHAR, DATE and LONGVARBINARY; each
        // entry also carries its literal prefix, with null where there is none.
        assertTrue(types.containsAll(List.of("INTEGER 4 null", "VARCHAR 12 '", "WVARCHAR 12 '", "DATE 91 '",
                "LONG VARBINARY -4 X'")), types.toString());
        ResultSet rs = md.getTypeInfo();
        // last starts at Integer.MIN_VALUE so the first row always passes, and it is updated after
        // each check, so the loop proves DATA_TYPE never decreases.
        for (int last = Integer.MIN_VALUE; rs.next(); last = rs.getInt("DATA_TYPE"))
            assertTrue(rs.getInt("DATA_TYPE") >= last);
    }

    @Test
    void procedures() throws SQLException {
        // PROCEDURE_TYPE 2 is procedureReturnsResult.
        assertEquals(List.of(cat + " PUBLIC MAX_INT 2"), rows(md.getProcedures(null, "PUBLIC", "MAX%"), "PROCEDURE_CAT",
                "PROCEDURE_SCHEM", "PROCEDURE_NAME", "PROCEDURE_TYPE"));
        // COLUMN_TYPE 5 is the return value and 1 an IN parameter, all INTEGER (4); the parameters
        // are named P1 and P2.
        assertEquals(List.of("MAX_INT RETURN_VALUE 5 4", "MAX_INT P1 1 4", "MAX_INT P2 1 4"),
                rows(md.getProcedureColumns(cat, "PUBLIC", "MAX_INT", null), "PROCEDURE_NAME", "COLUMN_NAME",
                        "COLUMN_TYPE", "DATA_TYPE"));
        // The pattern %2 keeps only the column whose name ends in 2.
        assertEquals(List.of("P2"), rows(md.getProcedureColumns(null, null, "MAX_INT", "%2"), "COLUMN_NAME"));
    }

    @Test
    void privileges() throws SQLException {
        // Rows are ordered by privilege, then grantee, so both SELECT grants precede clerk's
        // UPDATE.
        assertEquals(List.of("DEPT CLERK SELECT NO", "DEPT PUBLIC SELECT NO", "DEPT CLERK UPDATE NO"),
                rows(md.getTablePrivileges(cat, "PUBLIC", "DEPT"), "TABLE_NAME", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE"));
        assertEquals(List.of(), rows(md.getTablePrivileges(null, null, "EMP"), "PRIVILEGE"));
        // Column privileges come only from clerk's grants; the public SELECT does not appear, and
        // lower-case table and column patterns match the same way.
        assertEquals(List.of("NAME CLERK SELECT", "NAME CLERK UPDATE"), rows(md.getColumnPrivileges(cat, "PUBLIC",
                "DEPT", "N%"), "COLUMN_NAME", "GRANTEE", "PRIVILEGE"));
        assertEquals(List.of("NAME CLERK SELECT", "NAME CLERK UPDATE"), rows(md.getColumnPrivileges(null, null,
                "dept", "n%"), "COLUMN_NAME", "GRANTEE", "PRIVILEGE"));
    }

    @Test
    void sessionCommandsKeepTheCatalogInReach() throws SQLException {
        Statement st = c.createStatement();
        // The switch to OTHER is undone in finally, because c is shared and later tests rely on
        // PUBLIC as the default schema.
        st.executeUpdate("create schema other");
        c.setSchema("OTHER");
        try {
            assertEquals("OTHER", c.getSchema());
            c.setCatalog(cat);
            // Setting the existing catalog is accepted, while an unknown one is refused.
            assertThrows(SQLException.class, () -> c.setCatalog("NOSUCH"));
            st.execute("set lock timeout default");
            st.execute("set statement maxtime default");
            // After the set commands, lookups with a null schema still find MAX_INT and
            // PUBLIC.DEPT.
            assertEquals(List.of("P1", "P2"), rows(md.getProcedureColumns(null, null, "MAX_INT", "P%"), "COLUMN_NAME"));
            assertEquals(3, rows(md.getColumns(null, "PUBLIC", "DEPT", null), "COLUMN_NAME").size());
        } finally {
            c.setSchema("PUBLIC");
        }
    }

    @Test
    void refusesMissingNames() throws SQLException {
        // Each call here lacks a required name or passes a bad value, and each is refused with
        // SQLState D1009: a null table, an empty table, scope 9 outside the bestRow constants, a
        // null schema for getImportedKeys, and a null foreign table.
        assertEquals("D1009", assertThrows(SQLException.class,
                () -> md.getIndexInfo(null, "PUBLIC", null, false, false)).getSQLState());
        assertEquals("D1009", assertThrows(SQLException.class,
                () -> md.getBestRowIdentifier(null, "PUBLIC", "", 0, true)).getSQLState());
        assertEquals("D1009", assertThrows(SQLException.class,
                () -> md.getBestRowIdentifier(null, "PUBLIC", "EMP", 9, true)).getSQLState());
        assertEquals("D1009", assertThrows(SQLException.class,
                () -> md.getImportedKeys(null, null, "EMP")).getSQLState());
        assertEquals("D1009", assertThrows(SQLException.class,
                () -> md.getCrossReference(null, "PUBLIC", "DEPT", null, "PUBLIC", null)).getSQLState());
    }
}
