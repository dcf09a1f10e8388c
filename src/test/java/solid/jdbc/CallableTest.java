/*
 * Exercises CallableStatement on procedures that the server maps, through create alias, onto the
 * public static methods of this class. The OUT values are read from the row that the call returns.
 * For divmod that is the result set the method builds; for label it is the returned string. Tests
 * share one connection opened in start, and each prepares its own call.
 */
package solid.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.*;

import org.junit.jupiter.api.*;

import standin.StandInServer;

/** Callable statements on procedures declared over Java methods in a stand-in server. */
public class CallableTest {
    static StandInServer server;
    static Connection c;

    /** Quotient and remainder as the OUT values q and r (NULL when b is 0). */
    public static ResultSet divmod(Connection con, int a, int b, Integer q, Integer r) throws SQLException {
        // The placeholders are cast to INTEGER, so a null argument still gives typed INTEGER
        // columns. The column aliases Q and R are the names later read by name.
        PreparedStatement ps = con.prepareStatement("SELECT CAST(? AS INTEGER) Q, CAST(? AS INTEGER) R");
        // q and r are never assigned. The caller only sees the values through the columns of the
        // returned row: for 17 and 5 that is Q 3 and R 2.
        ps.setObject(1, b == 0 ? null : a / b);
        ps.setObject(2, b == 0 ? null : a % b);
        return ps.executeQuery();
    }

    /** Its IN values as one text: the OUT value. */
    public static String label(String s, double d, Date day, BigDecimal n, String out) {
        // double and BigDecimal print as they were given, so 1.5 and 12.50 come back with their
        // scale kept.
        return s + ":" + d + ":" + day + ":" + n;
    }

    @BeforeAll
    static void start() throws Exception {
        Class.forName("solid.jdbc.SolidDriver");
        server = StandInServer.start(0, "dba", "dba", null);
        c = DriverManager.getConnection("jdbc:solid://127.0.0.1:" + server.getPort() + "/dba/dba");
        // The quoted name must be this class's package, class and method name, or the alias cannot
        // resolve when called.
        c.createStatement().execute("create alias divmod for \"solid.jdbc.CallableTest.divmod\"");
        c.createStatement().execute("create alias label for \"solid.jdbc.CallableTest.label\"");
    }

    @AfterAll
    static void stop() throws SQLException {
        c.close();
        server.stop();
    }

    @Test
    void outValuesComeFromTheCallsRow() throws SQLException {
        CallableStatement cs = c.prepareCall("{call divmod(?, ?, ?, ?)}");
        cs.setInt(1, 17);
        cs.setInt(2, 5);
        cs.registerOutParameter(3, Types.INTEGER);
        cs.registerOutParameter(4, Types.INTEGER);
        // execute returns true because the call produces a result set.
        assertTrue(cs.execute());
        assertEquals(3, cs.getInt(3));
        assertFalse(cs.wasNull());
        assertEquals(2, cs.getInt(4));
        cs.setInt(2, 0);
        // With b set to 0 both columns are NULL. getInt then returns 0, and only wasNull tells
        // that apart from a real 0.
        assertEquals(0, cs.executeUpdate());
        assertEquals(0, cs.getInt(3));
        assertTrue(cs.wasNull());
        assertNull(cs.getObject(4));
        cs.close();
    }

    @Test
    void inValuesOfSeveralTypes() throws SQLException {
        // Also accepted without the {call} escape braces.
        CallableStatement cs = c.prepareCall("call label(?, ?, ?, ?, ?)");
        cs.setString(1, "x");
        cs.setDouble(2, 1.5);
        cs.setDate(3, Date.valueOf("2024-02-29"));
        cs.setBigDecimal(4, new BigDecimal("12.50"));
        cs.registerOutParameter(5, Types.VARCHAR);
        cs.execute();
        assertEquals("x:1.5:2024-02-29:12.50", cs.getString(5));
    }

    @Test
    void resultSetOfTheCall() throws SQLException {
        CallableStatement cs = c.prepareCall("{call divmod(?, ?, ?, ?)}");
        cs.setInt(1, 9);
        cs.setInt(2, 4);
        // Parameter 3 is passed as an IN null rather than registered for output, yet the call
        // still returns both columns. 9 divided by 4 gives Q 2 and R 1.
        cs.setNull(3, Types.INTEGER);
        cs.registerOutParameter(4, Types.INTEGER);
        ResultSet rs = cs.executeQuery();
        assertEquals("Q", rs.getMetaData().getColumnName(1));
        assertTrue(rs.next());
        assertEquals(2, rs.getInt(1));
        assertEquals(1, rs.getInt("R"));
        assertFalse(rs.next());
    }

    @Test
    void mistakes() throws SQLException {
        CallableStatement cs = c.prepareCall("{call divmod(?, ?, ?, ?)}");
        // The call has four parameter markers, so index 5 is out of range.
        assertEquals("S1093", assertThrows(SQLException.class, () -> cs.registerOutParameter(5, Types.INTEGER)).getSQLState());
        cs.registerOutParameter(3, Types.INTEGER);
        cs.registerOutParameter(4, Types.INTEGER);
        // No value exists before execute, so the call is refused with S1010.
        assertEquals("S1010", assertThrows(SQLException.class, () -> cs.getInt(3)).getSQLState());
        cs.setInt(1, 1);
        cs.setInt(2, 1);
        assertEquals("S1010", assertThrows(BatchUpdateException.class, cs::addBatch).getSQLState());
        cs.execute();
        // After execute, both an index that was not registered for output and index 0 give S1093.
        // Reading OUT values by name is not supported.
        assertEquals("S1093", assertThrows(SQLException.class, () -> cs.getInt(1)).getSQLState());
        assertEquals("S1093", assertThrows(SQLException.class, () -> cs.getInt(0)).getSQLState());
        assertThrows(SQLFeatureNotSupportedException.class, () -> cs.getInt("Q"));
        assertThrows(SQLFeatureNotSupportedException.class, () -> cs.registerOutParameter("Q", Types.INTEGER));
    }
}
