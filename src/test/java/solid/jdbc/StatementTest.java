/*
 * Runs statements, prepared statements, result sets, batches and long data through the driver
 * against one StandInServer shared by the class. Each test gets a fresh connection and statement
 * from open() and closes the connection in close(). The covered areas are update counts and
 * execute, scrolling across fetches, cursors interleaved across a commit, round trips of every
 * column type in TYPES, statement and prepared batches, text without UTF-8, transactions,
 * result-set metadata, long data through streams, and the SQLStates of mistakes. Two tests change
 * server behaviour: one flips utf8 on the shared server and restores it in finally, the other
 * starts its own server with execBatch off.
 */
package solid.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.SequenceInputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import standin.StandInServer;

/** Statements, prepared statements, result sets, batches and long data against a stand-in server. */
class StatementTest {
    /**
     * A format string with one %s for the table name. Its 23 columns follow the order of ROW, so
     * column i of select * corresponds to ROW[i - 1], and column 8 is the bit.
     */
    static final String TYPES = "create table %s (id integer primary key, c char(5), vc varchar(20),"
        + " lvc long varchar, wc wchar(5), wvc wvarchar(20), lwvc long wvarchar, b bit, ti tinyint,"
        + " si smallint, i integer, bi bigint, n numeric(10,2), d decimal(12,3), r real, f float,"
        + " dp double precision, dt date, tm time, ts timestamp, bn binary(4), vb varbinary(10),"
        + " lvb long varbinary)";
    static StandInServer server;
    static String url;
    Connection c;
    Statement s;

    @BeforeAll
    static void start() throws Exception {
        Class.forName("solid.jdbc.SolidDriver");
        server = StandInServer.start(0, "dba", "dba", null);
        url = "jdbc:solid://127.0.0.1:" + server.getPort() + "/dba/dba";
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @BeforeEach
    void open() throws SQLException {
        c = DriverManager.getConnection(url);
        s = c.createStatement();
    }

    @AfterEach
    void close() throws SQLException {
        c.close();
    }

    /**
     * Fails unless the call throws a SQLException whose SQLState equals state.
     */
    static void fails(String state, Executable e) {
        assertEquals(state, assertThrows(SQLException.class, e).getSQLState());
    }

    /** The int in the first column of the only row of a query. */
    static int one(Statement st, String sql) throws SQLException {
        // one() also asserts there is no second row.
        ResultSet rs = st.executeQuery(sql);
        assertTrue(rs.next());
        int v = rs.getInt(1);
        assertFalse(rs.next());
        return v;
    }

    @Test
    void updatesQueriesAndExecute() throws SQLException {
        // DDL counts 0, a two-row insert counts 2, and id > 1 hits rows 2 and 3.
        assertEquals(0, s.executeUpdate("create table upd (id integer, name varchar(10))"));
        assertEquals(1, s.executeUpdate("insert into upd values (1, 'one')"));
        assertEquals(2, s.executeUpdate("insert into upd values (2, 'two'), (3, 'three')"));
        assertEquals(2, s.executeUpdate("update upd set name = 'many' where id > 1"));
        assertEquals(1, s.executeUpdate("delete from upd where id = 1"));

        // execute returns true for a result set, and getUpdateCount then reports -1.
        assertTrue(s.execute("select id, name from upd order by id"));
        assertEquals(-1, s.getUpdateCount());
        ResultSet rs = s.getResultSet();
        assertTrue(rs.next());
        assertEquals(2, rs.getInt(1));
        // Column lookup by label ignores case: NAME and id both resolve.
        assertEquals("many", rs.getString("NAME"));
        assertTrue(rs.next());
        assertEquals(3, rs.getInt("id"));
        assertFalse(rs.next());
        // false together with an update count of -1 marks the end of all results.
        assertFalse(s.getMoreResults());
        assertEquals(-1, s.getUpdateCount());

        // Rows 2 and 3 remain, so the update counts 2 and yields no result set.
        assertFalse(s.execute("update upd set name = 'x'"));
        assertNull(s.getResultSet());
        assertEquals(2, s.getUpdateCount());
    }

    /** Creates table t with the rows 1..n. */
    void fill(String t, int n) throws SQLException {
        // All n rows go in through one prepared batch.
        s.executeUpdate("create table " + t + " (id integer primary key)");
        PreparedStatement ins = c.prepareStatement("insert into " + t + " values (?)");
        for (int i = 1; i <= n; i++) {
            ins.setInt(1, i);
            ins.addBatch();
        }
        ins.executeBatch();
    }

    /**
     * Checks in one call that a move succeeded and that it landed on the row with this id.
     */
    static void on(boolean moved, ResultSet rs, int id) throws SQLException {
        assertTrue(moved);
        assertEquals(id, rs.getInt(1));
    }

    @Test
    void scrollsAcrossFetchesBothWays() throws SQLException {
        fill("scr", 250);                     // the client fetches 100 rows at a time
        ResultSet rs = s.executeQuery("select id from scr order by id");
        // Reading to the end and then back to the start crosses every fetch boundary in both
        // directions.
        for (int i = 1; i <= 250; i++)
            on(rs.next(), rs, i);
        assertFalse(rs.next());
        assertTrue(rs.isAfterLast());
        for (int i = 250; i >= 1; i--) {
            on(rs.previous(), rs, i);
            // ids run 1..n in order, so getRow must equal the id.
            assertEquals(i, rs.getRow());
        }
        assertFalse(rs.previous());
        assertTrue(rs.isBeforeFirst());
        on(rs.last(), rs, 250);
        on(rs.first(), rs, 1);
        on(rs.absolute(220), rs, 220);
        // From row 220, relative(-170) lands on row 50.
        on(rs.relative(-170), rs, 50);
        // absolute(-1) means the last row, 250; from there relative(-249) reaches row 1.
        on(rs.absolute(-1), rs, 250);
        on(rs.relative(-249), rs, 1);
        // From row 1, relative(300) targets row 301, past the end, so it returns false and leaves
        // the cursor after the last row.
        assertFalse(rs.relative(300));
        assertTrue(rs.isAfterLast());
        rs.beforeFirst();
        on(rs.next(), rs, 1);
        rs.afterLast();
        on(rs.previous(), rs, 250);
        // Row 251 is one past the end; even from there, absolute(125) still positions correctly.
        assertFalse(rs.absolute(251));
        on(rs.absolute(125), rs, 125);

        // A forward-only cursor refuses backward and absolute moves with D1100 but stays usable:
        // the next() after the refusals lands on row 2.
        Statement fwd = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        ResultSet f = fwd.executeQuery("select id from scr order by id");
        assertTrue(f.next());
        fails("D1100", f::previous);
        fails("D1100", f::first);
        fails("D1100", () -> f.absolute(1));
        on(f.next(), f, 2);
    }

    @Test
    void cursorsInterleaveAndOutliveCommit() throws SQLException {
        fill("cur", 250);
        // With autocommit off, the commit below is explicit, and all three cursors must stay open
        // across it.
        c.setAutoCommit(false);
        String sql = "select id from cur where id > ? order by id";
        ResultSet a = s.executeQuery("select id from cur order by id");
        ResultSet b = c.createStatement().executeQuery("select id from cur order by id desc");
        PreparedStatement p = c.prepareStatement(sql);
        p.setInt(1, 200);
        ResultSet r = p.executeQuery();
        // After the loop, a is on row 150 and b, which runs descending, is on id 101.
        for (int i = 1; i <= 150; i++) {
            on(a.next(), a, i);
            on(b.next(), b, 251 - i);
        }
        // The first row of r is 201, the first id above 200.
        on(r.next(), r, 201);
        c.commit();                           // carries the cursor positions to the server
        on(a.next(), a, 151);
        // After the commit, b continues from 101 down to 100.
        on(b.next(), b, 100);
        on(r.next(), r, 202);
        p.close();                            // the same SQL again takes the cached server statement
        assertTrue(r.isClosed());
        // Prepared again with 240, it returns exactly 241..250, ten rows.
        p = c.prepareStatement(sql);
        p.setInt(1, 240);
        r = p.executeQuery();
        for (int i = 241; i <= 250; i++)
            on(r.next(), r, i);
        assertFalse(r.next());
        // Cursors opened before the commit still scroll: a steps back to 150 and b jumps to its
        // first row, id 250.
        on(a.previous(), a, 150);
        on(b.absolute(1), b, 250);
    }

    /**
     * Expected values in column order. The char(5) and wchar(5) values carry trailing spaces
     * because the columns pad to five characters. The BigDecimal scales match numeric(10,2) and
     * decimal(12,3). The 1 for the bit column is checked as a boolean by assertRow.
     */
    static final Object[] ROW = {1, "abc  ", "varchar", "long varchar", "wåé  ", "wide ÄÖ€", "long wide ☃", 1,
        127, -32768, Integer.MAX_VALUE, Long.MAX_VALUE, new BigDecimal("12345678.91"), new BigDecimal("-123456789.123"),
        1.5f, 2.25, -3.125e100, Date.valueOf("2024-02-29"), Time.valueOf("13:14:15"),
        Timestamp.valueOf("2024-02-29 13:14:15.123456"), new byte[] {1, 2, 3, 4}, new byte[] {10, 11}, new byte[] {-1, -2}};

    /** Checks the current row against ROW (or NULLs) with getObject and wasNull; BIT is read as a boolean. */
    static void assertRow(ResultSet rs, int id, boolean nulls) throws SQLException {
        assertTrue(rs.next());
        assertEquals(id, rs.getInt(1));
        // Starts at column 2, since the id is checked with getInt above.
        for (int i = 2; i <= ROW.length; i++) {
            // For column 8, the expected value is !nulls: true when set, and false for NULL, which
            // getBoolean returns for SQL NULL.
            Object want = nulls ? null : ROW[i - 1], got = i == 8 ? rs.getBoolean(i) : rs.getObject(i);
            if (want instanceof byte[])
                assertArrayEquals((byte[]) want, (byte[]) got, "column " + i);
            else
                assertEquals(i == 8 ? !nulls : want, got, "column " + i);
            // wasNull must follow each getter, whether it saw a NULL or a value.
            assertEquals(nulls, rs.wasNull());
        }
    }

    @Test
    void everyTypeReadsBack() throws SQLException {
        s.executeUpdate(String.format(TYPES, "typ"));
        s.executeUpdate("insert into typ values (1, 'abc', 'varchar', 'long varchar', 'wåé',"
            + " 'wide ÄÖ€', 'long wide ☃', 1, 127, -32768, 2147483647, 9223372036854775807,"
            + " 12345678.91, -123456789.123, 1.5, 2.25, -3.125e100, date '2024-02-29',"
            + " time '13:14:15', timestamp '2024-02-29 13:14:15.123456', X'01020304', X'0A0B',"
            + " X'FFFE')");
        // Row 2 sets only the id, so every other column is NULL.
        s.executeUpdate("insert into typ (id) values (2)");
        ResultSet rs = s.executeQuery("select * from typ order by id");
        ResultSetMetaData md = rs.getMetaData();
        for (int i = 1; i <= ROW.length; i++)          // the class of getObject's value; BIT is read as a boolean
            if (i != 8)
                assertEquals(ROW[i - 1].getClass().getName(), md.getColumnClassName(i), "column " + i);
        assertRow(rs, 1, false);
        assertEquals("wide ÄÖ€", rs.getString("WVC"));
        // Narrower getters work where the value fits, and getString renders numbers as their exact
        // text.
        assertEquals(127, rs.getByte("ti"));
        assertEquals(-32768, rs.getShort("si"));
        assertEquals(2147483647L, rs.getLong("i"));
        assertEquals("2147483647", rs.getString("i"));
        assertEquals("9223372036854775807", rs.getString("bi"));
        assertEquals(12345678.91, rs.getDouble("n"));
        assertEquals("12345678.91", rs.getString("n"));
        assertEquals(1.5f, rs.getFloat("r"));
        assertEquals(-3.125e100, rs.getDouble("dp"));
        // getDate on a timestamp column keeps the date and drops the time of day.
        assertEquals(Date.valueOf("2024-02-29"), rs.getDate("ts"));
        assertArrayEquals(new byte[] {-1, -2}, rs.getBytes("lvb"));
        assertRow(rs, 2, true);
        assertNull(rs.getString("c"));
        // getLong on NULL gives 0, while getTimestamp gives null and sets wasNull.
        assertEquals(0, rs.getLong("bi"));
        assertNull(rs.getTimestamp("ts"));
        assertTrue(rs.wasNull());
        assertFalse(rs.next());
    }

    @Test
    void preparedStatementSettersAndReruns() throws SQLException {
        s.executeUpdate(String.format(TYPES, "pst"));
        // Twenty-two copies of "?, " plus the last "?" make 23 parameters, one per column.
        PreparedStatement p = c.prepareStatement("insert into pst values (" + "?, ".repeat(22) + "?)");
        p.setInt(1, 1);
        p.setString(2, "abc");
        p.setString(3, "varchar");
        p.setString(4, "long varchar");
        // setNString fills wchar and wvarchar, while the long wvarchar column takes a plain
        // setString.
        p.setNString(5, "wåé");
        p.setNString(6, "wide ÄÖ€");
        p.setString(7, "long wide ☃");
        p.setBoolean(8, true);
        p.setByte(9, (byte) 127);
        p.setShort(10, (short) -32768);
        p.setInt(11, Integer.MAX_VALUE);
        p.setLong(12, Long.MAX_VALUE);
        p.setBigDecimal(13, new BigDecimal("12345678.91"));
        p.setBigDecimal(14, new BigDecimal("-123456789.123"));
        p.setFloat(15, 1.5f);
        p.setDouble(16, 2.25);
        p.setDouble(17, -3.125e100);
        p.setDate(18, Date.valueOf("2024-02-29"));
        p.setTime(19, Time.valueOf("13:14:15"));
        p.setTimestamp(20, Timestamp.valueOf("2024-02-29 13:14:15.123456"));
        p.setBytes(21, new byte[] {1, 2, 3, 4});
        p.setBytes(22, new byte[] {10, 11});
        p.setBytes(23, new byte[] {-1, -2});
        assertEquals(1, p.executeUpdate());

        p.clearParameters();
        p.setInt(1, 2);
        fails("D1105", p::executeUpdate);         // the other parameters are missing
        // Row 2 is inserted with setNull typed VARCHAR for every column, including numeric, date
        // and binary ones.
        for (int i = 2; i <= 23; i++)
            p.setNull(i, Types.VARCHAR);
        assertEquals(1, p.executeUpdate());
        // setObject with the ROW values inserts row 3 identical to row 1.
        for (int i = 2; i <= 23; i++)
            p.setObject(i, ROW[i - 1]);
        p.setObject(1, 3);
        assertEquals(1, p.executeUpdate());
        // These setObject calls convert strings to their target types. 12345678.912 at scale 2
        // becomes 12345678.91, so row 4 still matches ROW.
        p.setObject(1, "4", Types.INTEGER);
        p.setObject(8, "1", Types.BIT);
        p.setObject(12, "9223372036854775807", Types.BIGINT);
        p.setObject(13, 12345678.912, Types.NUMERIC, 2);
        p.setObject(18, "2024-02-29", Types.DATE);
        p.setObject(20, "2024-02-29 13:14:15.123456", Types.TIMESTAMP);
        assertEquals(1, p.executeUpdate());

        PreparedStatement q = c.prepareStatement("select * from pst where id = ?");
        for (int id = 1; id <= 4; id++) {              // the same query again with each new value
            q.setInt(1, id);
            ResultSet rs = q.executeQuery();
            // Row 2 is the all-NULL one.
            assertRow(rs, id, id == 2);
            assertFalse(rs.next());
        }
    }

    @Test
    void statementBatch() throws SQLException {
        s.executeUpdate("create table sb (id integer primary key)");
        s.addBatch("insert into sb values (1)");
        s.addBatch("insert into sb values (2), (3)");
        s.addBatch("delete from sb where id < 3");
        // The counts are 1, 2 and 2, the delete removing ids 1 and 2; an empty batch then returns
        // an empty array.
        assertArrayEquals(new int[] {1, 2, 2}, s.executeBatch());
        assertArrayEquals(new int[0], s.executeBatch());
        s.addBatch("insert into sb values (4)");
        s.addBatch("insert into sb values (3)");
        s.addBatch("insert into sb values (5)");
        // Id 4 goes in, then id 3 duplicates the key. The exception reports 23000 with counts only
        // for the statement that ran, and id 5 never runs.
        BatchUpdateException e = assertThrows(BatchUpdateException.class, s::executeBatch);
        assertEquals("23000", e.getSQLState());
        assertArrayEquals(new int[] {1}, e.getUpdateCounts());
        // Ids 3 and 4 remain, so the count is 2.
        assertEquals(2, one(s, "select count(*) from sb"));
        s.addBatch("insert into sb values (6)");   // nothing of the failed batch is left queued
        assertArrayEquals(new int[] {1}, s.executeBatch());
    }

    /**
     * A null v is bound with setNull, which produces the 2null row read back below.
     */
    static void add(PreparedStatement p, int id, String v) throws SQLException {
        p.setInt(1, id);
        if (v == null)
            p.setNull(2, Types.VARCHAR);
        else
            p.setString(2, v);
        p.addBatch();
    }

    /** A prepared batch with a NULL, clearBatch and a failing set; on the server's batch or the driver's own. */
    static PreparedStatement preparedBatch(Connection c, String table) throws SQLException {
        // Each caller passes its own table name, so both prepared-batch tests can run against the
        // same shared server.
        c.createStatement().executeUpdate("create table " + table + " (id integer primary key, v varchar(5))");
        PreparedStatement p = c.prepareStatement("insert into " + table + " values (?, ?)");
        add(p, 1, "a");
        add(p, 2, null);
        add(p, 3, "c");
        assertArrayEquals(new int[] {1, 1, 1}, p.executeBatch());
        add(p, 9, "x");
        // clearBatch drops the queued id 9, so the next executeBatch returns an empty array and no
        // row 9 is written.
        p.clearBatch();
        assertArrayEquals(new int[0], p.executeBatch());
        add(p, 4, "d");
        add(p, 1, "e");                       // a duplicate key stops the batch
        add(p, 5, "f");
        BatchUpdateException e = assertThrows(BatchUpdateException.class, p::executeBatch);
        assertEquals("23000", e.getSQLState());
        // Only the insert of 4 is counted, and the listing below shows that neither the duplicate
        // 1 nor 5 was written.
        assertArrayEquals(new int[] {1}, e.getUpdateCounts());
        ResultSet rs = c.createStatement().executeQuery("select id, v from " + table + " order by id");
        StringBuilder sb = new StringBuilder();
        while (rs.next())
            sb.append(rs.getInt(1)).append(rs.getString(2)).append(' ');
        // getString on the NULL v appends the word null.
        assertEquals("1a 2null 3c 4d ", sb.toString());
        add(p, 6, "g");                       // nothing of the failed batch is left queued
        assertArrayEquals(new int[] {1}, p.executeBatch());
        // p is returned with an empty batch, so the caller can queue more.
        return p;
    }

    @Test
    void preparedBatchOnTheServer() throws SQLException {
        preparedBatch(c, "pb1");
    }

    @Test
    void preparedBatchBuiltByTheDriver() throws Exception {
        StandInServer nobatch = StandInServer.start(0, "dba", "dba", null);
        // With execBatch off, this server makes the driver run the batch itself, and the same
        // assertions must still pass.
        nobatch.execBatch = false;
        try (Connection c2 = DriverManager.getConnection("jdbc:solid://127.0.0.1:" + nobatch.getPort() + "/dba/dba")) {
            PreparedStatement p = preparedBatch(c2, "pb2");
            add(p, 7, "g");
            p.setInt(1, 8);                     // the driver keeps each set apart: the next one starts empty
            // Parameter 2 is unset, so addBatch is refused with D1105.
            fails("D1105", p::addBatch);
        } finally {
            nobatch.stop();
        }
    }

    @Test
    void textKeepsItsBytesWithoutUtf8() throws SQLException {
        // This changes the shared server, and finally restores UTF-8 for later tests. The literal
        // é and the bound café must both come back unchanged.
        server.utf8 = false;
        try (Connection c2 = DriverManager.getConnection(url)) {
            PreparedStatement p = c2.prepareStatement("select 'é', cast(? as varchar(9))");
            p.setString(1, "café");
            ResultSet rs = p.executeQuery();
            assertTrue(rs.next());
            assertEquals("é", rs.getString(1));
            assertEquals("café", rs.getString(2));
        } finally {
            server.utf8 = true;
        }
    }

    @Test
    void transactionsWithStatements() throws SQLException {
        s.executeUpdate("create table trx (id integer)");
        // A second connection shows what is visible outside the transaction of c.
        try (Connection other = DriverManager.getConnection(url)) {
            c.setAutoCommit(false);
            PreparedStatement p = c.prepareStatement("insert into trx values (?)");
            p.setInt(1, 1);
            p.executeUpdate();
            // The rollback discards id 1, and p stays usable afterwards; id 2 is hidden from other
            // until the commit, after which both connections see it.
            c.rollback();
            assertEquals(0, one(s, "select count(*) from trx"));
            p.setInt(1, 2);
            p.executeUpdate();
            assertEquals(0, one(other.createStatement(), "select count(*) from trx"));
            c.commit();
            assertEquals(2, one(s, "select id from trx"));
            assertEquals(2, one(other.createStatement(), "select id from trx"));
        }
    }

    @Test
    void resultSetMetaData() throws SQLException {
        s.executeUpdate("create table md (id integer not null, name varchar(30), amount numeric(9,2), t timestamp)");
        // The alias shows up as the label, and the expression id + 1 reports an empty table name.
        ResultSet rs = s.executeQuery("select id, name as label, amount, t, id + 1 from md");
        ResultSetMetaData md = rs.getMetaData();
        assertEquals(5, md.getColumnCount());
        assertEquals("ID", md.getColumnName(1));
        assertEquals("LABEL", md.getColumnLabel(2));
        assertEquals(Types.INTEGER, md.getColumnType(1));
        assertEquals(Types.VARCHAR, md.getColumnType(2));
        assertEquals(Types.NUMERIC, md.getColumnType(3));
        assertEquals(Types.TIMESTAMP, md.getColumnType(4));
        assertEquals("VARCHAR", md.getColumnTypeName(2));
        // varchar(30) gives precision 30, and numeric(9,2) gives precision 9 with scale 2.
        assertEquals(30, md.getPrecision(2));
        assertEquals(9, md.getPrecision(3));
        assertEquals(2, md.getScale(3));
        assertEquals(ResultSetMetaData.columnNoNulls, md.isNullable(1));
        assertEquals(ResultSetMetaData.columnNullable, md.isNullable(2));
        assertEquals("MD", md.getTableName(1));
        assertEquals("PUBLIC", md.getSchemaName(1));
        assertEquals("", md.getTableName(5));
        assertEquals("java.math.BigDecimal", md.getColumnClassName(3));
    }

    @Test
    void longDataThroughStreams() throws Exception {
        s.executeUpdate("create table lng (id integer, lvb long varbinary, lvc long varchar, lwv long wvarchar)");
        // 5 * 8192 + 77 = 41037 bytes, filled with the low byte of i * 31.
        byte[] bin = new byte[5 * 8192 + 77];
        for (int i = 0; i < bin.length; i++)
            bin[i] = (byte) (i * 31);
        // 4 * 8192 + 5 = 32773 letters cycling a..z; wide turns each q into Ω, putting non-ASCII
        // text in the wide column.
        char[] text = new char[4 * 8192 + 5];
        for (int i = 0; i < text.length; i++)
            text[i] = (char) ('a' + i % 26);
        String str = new String(text), wide = str.replace('q', 'Ω');
        PreparedStatement p = c.prepareStatement("insert into lng values (?, ?, ?, ?)");
        p.setInt(1, 1);
        // Row 1 uses the setters with an explicit length, and row 2 uses the ones without.
        p.setBinaryStream(2, new ByteArrayInputStream(bin), bin.length);
        // Each ASCII character is one byte, so the byte length equals text.length.
        p.setAsciiStream(3, new ByteArrayInputStream(str.getBytes(StandardCharsets.US_ASCII)), text.length);
        p.setCharacterStream(4, new CharArrayReader(wide.toCharArray()), text.length);
        assertEquals(1, p.executeUpdate());
        p.setInt(1, 2);
        p.setBinaryStream(2, new ByteArrayInputStream(bin));
        p.setCharacterStream(3, new CharArrayReader(text));
        p.setCharacterStream(4, new CharArrayReader(wide.toCharArray()));
        assertEquals(1, p.executeUpdate());
        p.setInt(1, 3);                         // streams that deliver in pieces; UTF-8 through an ASCII stream
        // Pieces of 9000 bytes and the remaining 32037 bytes add up to bin.length.
        p.setBinaryStream(2, new SequenceInputStream(new ByteArrayInputStream(bin, 0, 9000),
            new ByteArrayInputStream(bin, 9000, bin.length - 9000)), bin.length);
        // Each Ω is two bytes in UTF-8, so 20000 bytes go through the ASCII stream and come back
        // as 10000 Ω characters.
        byte[] omegas = "Ω".repeat(10000).getBytes(StandardCharsets.UTF_8);
        p.setAsciiStream(3, new ByteArrayInputStream(omegas), omegas.length);
        p.setString(4, wide);
        assertEquals(1, p.executeUpdate());
        p.setInt(1, 4);
        // The reader maps each byte to one char in ISO-8859-1 and yields at most 1000 chars per
        // read, yet the binary column must read back as bin.
        p.setCharacterStream(2, new FilterReader(new CharArrayReader(new String(bin, StandardCharsets.ISO_8859_1).toCharArray())) {
            public int read(char[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1000));
            }
        }, bin.length);
        p.setString(3, str);
        p.setString(4, wide);
        assertEquals(1, p.executeUpdate());

        ResultSet rs = s.executeQuery("select lvb, lvc, lwv from lng order by id");
        // Rows 1 and 2 must read back the same through getBytes, getString and every stream
        // getter.
        for (int r = 0; r < 2; r++) {
            assertTrue(rs.next());
            assertArrayEquals(bin, rs.getBytes(1));
            assertArrayEquals(bin, rs.getBinaryStream(1).readAllBytes());
            assertEquals(str, rs.getString(2));
            assertArrayEquals(str.getBytes(StandardCharsets.US_ASCII), rs.getAsciiStream(2).readAllBytes());
            assertEquals(str, read(rs.getCharacterStream(2)));
            assertEquals(wide, rs.getString(3));
            assertEquals(wide, read(rs.getCharacterStream(3)));
        }
        assertTrue(rs.next());
        assertArrayEquals(bin, rs.getBytes(1));
        assertEquals("Ω".repeat(10000), rs.getString(2));
        assertEquals(wide, rs.getString(3));
        assertTrue(rs.next());
        assertArrayEquals(bin, rs.getBytes(1));
        // These streams are opened on row 4, and the next() below moves the cursor off it.
        InputStream in = rs.getBinaryStream(1);
        Reader wr = rs.getCharacterStream(3), br = rs.getCharacterStream(1);
        assertFalse(rs.next());
        assertThrows(IOException.class, in::read);     // off their row the streams fetch nothing: an error, not data
        assertThrows(IOException.class, wr::read);
        assertThrows(IOException.class, br::read);
    }

    /**
     * Copies the whole reader into a string.
     */
    static String read(Reader r) throws Exception {
        StringWriter w = new StringWriter();
        r.transferTo(w);
        return w.toString();
    }

    @Test
    void mistakesAreRefused() throws SQLException {
        // A syntax error carries code 42001, and a missing table carries SQLState 42S02 with code
        // 13011.
        SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("selec 1"));
        assertTrue(e.getMessage().contains("Syntax error"), e.getMessage());
        assertEquals(42001, e.getErrorCode());
        e = assertThrows(SQLException.class, () -> s.executeQuery("select * from nosuch"));
        assertEquals("42S02", e.getSQLState());
        assertEquals(13011, e.getErrorCode());

        s.executeUpdate("create table mis (id integer)");
        s.executeUpdate("insert into mis values (1)");
        // 32768 is one more than Short.MAX_VALUE, so getShort must fail.
        ResultSet big = s.executeQuery("select cast(32768 as double precision) from mis");
        assertTrue(big.next());
        assertThrows(SQLException.class, () -> big.getShort(1));   // past the range of a short
        ResultSet rs = s.executeQuery("select id from mis");
        // Before next() there is no current row, so D24000. On a one-column row, columns 2 and 0
        // are out of range, so D1002.
        fails("D24000", () -> rs.getInt(1));
        assertTrue(rs.next());
        fails("D1002", () -> rs.getInt(2));
        fails("D1002", () -> rs.getInt(0));
        fails("D1097", () -> rs.updateInt(1, 5));   // read only: no updatable concurrency
        fails("D1097", rs::deleteRow);
        fails("D1097", rs::moveToInsertRow);
        // executeQuery refuses statements that return no result set, whether plain or prepared,
        // with D1102.
        fails("D1102", () -> s.executeQuery("update mis set id = 2"));
        PreparedStatement p = c.prepareStatement("update mis set id = ?");
        p.setInt(1, 3);
        fails("D1102", p::executeQuery);
        s.close();
        // A closed statement refuses work with D1101, and a closed prepared statement also throws.
        fails("D1101", () -> s.executeQuery("select id from mis"));
        p.close();
        assertThrows(SQLException.class, p::executeUpdate);
    }
}
