package solid.jdbc;

import ssa.SSA;

/**
 * Constants and type number mappings shared by the driver classes.
 */
final class SolidConst {
    static final char colon = ':';
    static final String slash = "/";

    /**
     * Maps a server data type to the java.sql.Types value reported to the
     * application; the wide character types are reported as their
     * character counterparts.
     */
    static int solidType2JdbcType(int solidType) {
        switch (solidType) {
        case SSA.RSSQLDT_DATE:
            return java.sql.Types.DATE;
        case SSA.RSSQLDT_TIME:
            return java.sql.Types.TIME;
        case SSA.RSSQLDT_TIMESTAMP:
            return java.sql.Types.TIMESTAMP;
        case SSA.RSSQLDT_WCHAR:
            return java.sql.Types.CHAR;
        case SSA.RSSQLDT_WVARCHAR:
            return java.sql.Types.VARCHAR;
        case SSA.RSSQLDT_WLONGVARCHAR:
            return java.sql.Types.LONGVARCHAR;
        default:
            return solidType;
        }
    }

    /**
     * Maps a java.sql.Types value to the server data type.
     */
    static int jdbcType2SolidType(int jdbcType) {
        switch (jdbcType) {
        case java.sql.Types.DATE:
            return SSA.RSSQLDT_DATE;
        case java.sql.Types.TIME:
            return SSA.RSSQLDT_TIME;
        case java.sql.Types.TIMESTAMP:
            return SSA.RSSQLDT_TIMESTAMP;
        default:
            return jdbcType;
        }
    }
}
