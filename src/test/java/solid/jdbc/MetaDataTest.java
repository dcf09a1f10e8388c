package solid.jdbc;

import java.sql.*;
import org.junit.jupiter.api.*;
import standin.StandInServer;

class MetaDataTest {
    static StandInServer server;
    static Connection c;

    @BeforeAll
    static void start() throws Exception {
        Class.forName("solid.jdbc.SolidDriver");
        server = StandInServer.start(0, "dba", "dba", null);
        c = DriverManager.getConnection("jdbc:solid://127.0.0.1:" + server.getPort() + "/dba/dba");
        Statement st = c.createStatement();
        st.executeUpdate("create table dept (id integer primary key, name varchar(20) not null)");
        st.executeUpdate("create table emp (id integer, dept integer, pay numeric(8,2), constraint emp_dept foreign key (dept) references dept(id))");
        st.executeUpdate("create unique index emp_id on emp (id desc)");
        st.executeUpdate("grant select on dept to public");
    }

    @AfterAll
    static void stop() throws SQLException {
        c.close();
        server.stop();
    }

    static void dump(String what, ResultSet rs) throws SQLException {
        System.out.println("== " + what);
        if (rs == null) { System.out.println("null"); return; }
        ResultSetMetaData md = rs.getMetaData();
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= md.getColumnCount(); i++) sb.append(md.getColumnLabel(i)).append(':').append(md.getColumnType(i)).append(" | ");
        System.out.println(sb);
        while (rs.next()) { sb.setLength(0); for (int i = 1; i <= md.getColumnCount(); i++) sb.append(rs.getString(i)).append(" | "); System.out.println(sb); }
        rs.close();
    }

    interface Q { ResultSet get() throws SQLException; }
    static void run(String what, Q q) {
        long t = System.currentTimeMillis();
        try { dump(what, q.get()); } catch (Throwable e) { System.out.println("== " + what + " ERR " + e); }
        System.out.println("   (" + (System.currentTimeMillis() - t) + " ms)");
    }

    @Test
    void explore() throws Exception {
        DatabaseMetaData md = c.getMetaData();
        System.out.println(md.getDatabaseProductName() + " / " + md.getDatabaseProductVersion() + " / " + md.getUserName() + " / " + c.getCatalog() + " / " + c.getSchema());
        String cat = c.getCatalog();
        run("tables", () -> md.getTables(null, null, "%", null));
        run("tables T", () -> md.getTables(cat, "PUBLIC", "%", new String[] {"TABLE"}));
        run("columns", () -> md.getColumns(null, "PUBLIC", "EMP", null));
        run("pk", () -> md.getPrimaryKeys(null, null, "DEPT"));
        run("imported", () -> md.getImportedKeys(null, "PUBLIC", "EMP"));
        run("exported", () -> md.getExportedKeys(cat, "PUBLIC", "DEPT"));
        run("cross", () -> md.getCrossReference(null, "PUBLIC", "DEPT", null, "PUBLIC", "EMP"));
        run("index", () -> md.getIndexInfo(null, "PUBLIC", "EMP", false, false));
        run("index u", () -> md.getIndexInfo(null, "PUBLIC", "DEPT", true, false));
        run("bestrow 2 emp", () -> md.getBestRowIdentifier(null, "PUBLIC", "EMP", 2, true));
        run("bestrow 2 dept", () -> md.getBestRowIdentifier(null, "PUBLIC", "DEPT", 2, true));
        run("bestrow 0", () -> md.getBestRowIdentifier(null, null, "DEPT", 0, true));
        run("schemas", md::getSchemas);
        run("catalogs", md::getCatalogs);
        run("tabletypes", md::getTableTypes);
        run("typeinfo", md::getTypeInfo);
        run("procs", () -> md.getProcedures(null, null, "%"));
        run("proccols", () -> md.getProcedureColumns(null, null, "%", null));
        run("imported2", () -> md.getImportedKeys(null, "PUBLIC", "EMP"));
        run("imported3", () -> md.getImportedKeys(null, "PUBLIC", "EMP"));
        run("pk2", () -> md.getPrimaryKeys(null, null, "DEPT"));
        c.createStatement().executeUpdate("create role clerk");
        c.createStatement().executeUpdate("grant select, update on dept to clerk");
        run("tablepriv", () -> md.getTablePrivileges(null, null, "DEPT"));
        run("colpriv", () -> md.getColumnPrivileges(cat, "PUBLIC", "DEPT", null));
        run("version", () -> md.getVersionColumns(null, null, "DEPT"));
    }
}
