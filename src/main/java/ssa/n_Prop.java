/*
 * Implements a property list on top of JNI calls on a native property-list handle: the list of a
 * connection (n_Dbc.GetConnectPropertyList, usable before Connect, so no connected check is made
 * here), of a statement, or of one column or parameter of it (n_Stmt). The list made with no Dbc
 * and handle 0 is that of the library itself; n_Dbc.isUTF8 reads its property 410 (the library
 * works in UTF-8).
 */
package ssa;

final class n_Prop implements SSA_PROP
{
    private final long handle;

    private native boolean nativecall_SSAGetBooleanProperty(long h, int prop, int sub) throws SsaException;
    private native int nativecall_SSAGetIntegerProperty(long h, int prop, int sub) throws SsaException;
    private native String nativecall_SSAGetStringProperty(long h, int prop, int sub) throws SsaException;
    private native int nativecall_SSAGetStringPropArrayElemCount(long h, int prop, int sub) throws SsaException;
    private native String nativecall_SSAGetStringPropArrayElem(long h, int prop, int sub, int index) throws SsaException;
    private native int nativecall_SSAGetIntegerPropArrayElemCount(long h, int prop, int sub) throws SsaException;
    private native int nativecall_SSAGetIntegerPropArrayElem(long h, int prop, int sub, int index) throws SsaException;
    private native void nativecall_SSASetBooleanProperty(long h, int prop, int sub, boolean value) throws SsaException;
    private native void nativecall_SSASetIntegerProperty(long h, int prop, int sub, int value) throws SsaException;
    private native void nativecall_SSASetStringProperty(long h, int prop, int sub, String value) throws SsaException;

    /**
     * The Dbc is not needed by the native list, which is reached through its handle alone; it is
     * null for the library's own list.
     */
    n_Prop(n_Dbc dbc, long handle) throws SsaException
    {
        this.handle = handle;
    }

    public boolean GetBooleanProperty(int prop, int sub) throws SsaException { return nativecall_SSAGetBooleanProperty(handle, prop, sub); }
    public int GetIntegerProperty(int prop, int sub) throws SsaException { return nativecall_SSAGetIntegerProperty(handle, prop, sub); }
    public String GetStringProperty(int prop, int sub) throws SsaException { return nativecall_SSAGetStringProperty(handle, prop, sub); }
    public int GetStringPropArrayElemCount(int prop, int sub) throws SsaException { return nativecall_SSAGetStringPropArrayElemCount(handle, prop, sub); }
    public String GetStringPropArrayElem(int prop, int sub, int index) throws SsaException { return nativecall_SSAGetStringPropArrayElem(handle, prop, sub, index); }
    public int GetIntegerPropArrayElemCount(int prop, int sub) throws SsaException { return nativecall_SSAGetIntegerPropArrayElemCount(handle, prop, sub); }
    public int GetIntegerPropArrayElem(int prop, int sub, int index) throws SsaException { return nativecall_SSAGetIntegerPropArrayElem(handle, prop, sub, index); }
    public void SetBooleanProperty(int prop, int sub, boolean value) throws SsaException { nativecall_SSASetBooleanProperty(handle, prop, sub, value); }
    public void SetIntegerProperty(int prop, int sub, int value) throws SsaException { nativecall_SSASetIntegerProperty(handle, prop, sub, value); }
    public void SetStringProperty(int prop, int sub, String value) throws SsaException { nativecall_SSASetStringProperty(handle, prop, sub, value); }
}
