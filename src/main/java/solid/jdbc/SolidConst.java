package solid.jdbc;

/**
 * Constants and type number mappings shared by the driver classes.
 */
final class SolidConst {
    static final char colon = ':';
    static final String S7 = "/";

    /**
     * Maps a server data type to the java.sql.Types value reported to the
     * application; the wide character types are reported as their
     * character counterparts.
     */
    static int solidType2JdbcType(int solidType) {
        switch (solidType) {
        case 9:
            return java.sql.Types.DATE;
        case 10:
            return java.sql.Types.TIME;
        case 11:
            return java.sql.Types.TIMESTAMP;
        case -8:
            return java.sql.Types.CHAR;
        case -9:
            return java.sql.Types.VARCHAR;
        case -10:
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
            return 9;
        case java.sql.Types.TIME:
            return 10;
        case java.sql.Types.TIMESTAMP:
            return 11;
        default:
            return jdbcType;
        }
    }
}
