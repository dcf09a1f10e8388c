/*
 * Bundles five public values (an int method type, an Object parameter, a column name and index,
 * and a length), set by the constructor but freely reassignable; clone uses Object.clone, so the
 * copy shares the same parameter object.
 */
package solid.jdbc;

public final class SolidRowset implements Cloneable
{
    public int 		updatemethodtype;
    public Object	parameter;
    public int		colindex;
    public String	colname;
    public int		length;

    public SolidRowset(int updatemethodtype, Object parameter, String colname, int colindex, int length)
    {
        this.updatemethodtype = updatemethodtype;
        this.parameter = parameter;

        this.colindex = colindex;
        this.colname = colname;
        this.length = length;
    }
    
    public Object clone() throws CloneNotSupportedException {
    	return super.clone();
    }
    
}
