/*
 * Holds the driver's version numbers and the name string built from them.
 */
package solid.jdbc;

final class SolidDv {
    static final int DRIVER_MAJOR_VERSION = 6;
    static final int DRIVER_MINOR_VERSION = 5;
    static final String DRIVER_VERSION = "6.5.0.0 Build 0010";
    static final String DRIVER_NAME = "SOLID Server JDBC driver" +
    " "+DRIVER_VERSION;
}
