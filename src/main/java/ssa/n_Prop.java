package ssa;

final class n_Prop implements SSA_PROP
{
    n_Prop(n_Dbc dbc, long handle) throws SsaException
    {
    }

    public boolean GetBooleanProperty(int prop, int sub) throws SsaException { throw new SsaException("HYC00"); }
    public int GetIntegerProperty(int prop, int sub) throws SsaException { throw new SsaException("HYC00"); }
    public String GetStringProperty(int prop, int sub) throws SsaException { throw new SsaException("HYC00"); }
    public int GetStringPropArrayElemCount(int prop, int sub) throws SsaException { throw new SsaException("HYC00"); }
    public String GetStringPropArrayElem(int prop, int sub, int index) throws SsaException { throw new SsaException("HYC00"); }
    public int GetIntegerPropArrayElemCount(int prop, int sub) throws SsaException { throw new SsaException("HYC00"); }
    public int GetIntegerPropArrayElem(int prop, int sub, int index) throws SsaException { throw new SsaException("HYC00"); }
    public void SetBooleanProperty(int prop, int sub, boolean value) throws SsaException { throw new SsaException("HYC00"); }
    public void SetIntegerProperty(int prop, int sub, int value) throws SsaException { throw new SsaException("HYC00"); }
    public void SetStringProperty(int prop, int sub, String value) throws SsaException { throw new SsaException("HYC00"); }
}
