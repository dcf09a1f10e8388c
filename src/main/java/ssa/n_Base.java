/*
 * Common base of the classes of the native (JNI) layer: checks of arguments made before a value is
 * handed to a native call, which must not receive a null object.
 */
package ssa;

abstract class n_Base
{
    /**
     * Raises "HY009" ("Invalid use of null object") for a null string, as n_Dbc.Connect does for
     * the user and the password.
     */
    void chkNull(String s) throws SsaException
    {
        if (s == null)
            throw new SsaException("HY009");
    }
}
