package ssa;

abstract class n_Base
{
    void chkNull(String s) throws SsaException
    {
        if (s == null)
            throw new SsaException("HY009");
    }
}
