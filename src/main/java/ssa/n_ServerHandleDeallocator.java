package ssa;

final class n_ServerHandleDeallocator
{
    static void deallocateDbcHandle(n_ConnectionStatus status, long envHandle, long dbcHandle)
    {
    }
}
