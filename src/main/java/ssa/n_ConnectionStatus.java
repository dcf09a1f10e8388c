/*
 * Connected flag shared by every n_Dbc of one SolidConnection. The object is also the lock of
 * that connection: SolidConnection synchronizes on it and n_Dbc holds it around native
 * disconnect and end-transaction calls.
 */
package ssa;

public final class n_ConnectionStatus
{
    private volatile boolean connected = false;

    public n_ConnectionStatus()
    {
    }

    public boolean isConnected()
    {
        return connected;
    }

    void setStatus(boolean connected)
    {
        this.connected = connected;
    }
}
