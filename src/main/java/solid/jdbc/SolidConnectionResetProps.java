package solid.jdbc;

/**
 * Connection settings read when a pooled connection is created, and
 * restored each time its logical connection is closed.
 */
class SolidConnectionResetProps {
    String catalog;
    int isolation;
    boolean isReadOnly;
    boolean autoCommit;
    String schema;
}
