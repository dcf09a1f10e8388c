/*
 * Defines the callbacks through which a Dbc reports what the server tells it about the server
 * pair and the connection: the server's role, the read level and connection properties of
 * preferred access, rebalancing, the spoke id, the server list, and a disconnect.
 */
package ssa;

/**
 * Receiver of server role and connection property changes of a Dbc.
 */
public interface SSA_ROLECHANGE
{
    public void role_change(int role);

    public void new_read_level(long level);

    public void new_connection_properties(s_PropContainer props, s_Dbc dbc);

    public void rebalance(boolean rebalance);

    public void new_spoke_id(int spoke_id);

    public void new_connectstrings(String[] configs);

    public void set_disconnect();

    public void fall_to_primary();
}
