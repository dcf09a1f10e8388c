/*
 * Defines the property-list contract shared by connections, statements, result columns and
 * parameters. A list is read and written by numeric property id; the second argument selects a
 * sub-item where a property has several (for example the data type of a conversion list), and is
 * 0 otherwise. Array properties are read by element count and index. Failures, including an id
 * the list does not know, surface as SsaException.
 */
package ssa;

/**
 * The interface to a property list of a Dbc or a Stmt.
 */
public interface SSA_PROP
{
    public boolean GetBooleanProperty(int prop, int sub) throws SsaException;

    public int GetIntegerProperty(int prop, int sub) throws SsaException;

    public String GetStringProperty(int prop, int sub) throws SsaException;

    public int GetStringPropArrayElemCount(int prop, int sub) throws SsaException;

    public String GetStringPropArrayElem(int prop, int sub, int index) throws SsaException;

    public int GetIntegerPropArrayElemCount(int prop, int sub) throws SsaException;

    public int GetIntegerPropArrayElem(int prop, int sub, int index) throws SsaException;

    public void SetBooleanProperty(int prop, int sub, boolean value) throws SsaException;

    public void SetIntegerProperty(int prop, int sub, int value) throws SsaException;

    public void SetStringProperty(int prop, int sub, String value) throws SsaException;
}
