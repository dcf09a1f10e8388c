/*
 * Frees the native handles of an n_Dbc that was never disconnected, on behalf of its finalize.
 * The connection handle goes first, then the environment, as in n_Dbc.Disconnect, and under the
 * same lock: the n_ConnectionStatus shared by the Dbcs of one connection. Nothing is thrown back
 * to the finalizer; a handle that cannot be freed is left as it is.
 */
package ssa;

final class n_ServerHandleDeallocator
{
    static void deallocateDbcHandle(n_ConnectionStatus status, long envHandle, long dbcHandle)
    {
        synchronized (status)
        {
            try
            {
                if (dbcHandle != 0)
                    n_Dbc.nativecall_SSAFreeConnect(dbcHandle);
                n_Dbc.nativecall_SSAFreeEnv(envHandle);
            }
            catch (SsaException e)
            {
                // nothing more can be done from a finalizer
            }
        }
    }
}
