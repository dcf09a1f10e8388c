package ssa;

import java.io.IOException;
import java.sql.BatchUpdateException;

final class n_Stmt implements SSA_STMT
{
    n_Stmt(n_Dbc dbc, long handle) throws SsaException
    {
    }

    public void Prepare(String qryStmt, int pFlags) throws SsaException
    {
        throw new SsaException("HYC00");
    }

    public int Execute() throws SsaException
    {
        throw new SsaException("HYC00");
    }

    public int[] Execute_batch() throws BatchUpdateException, SsaException
    {
        throw new SsaException("HYC00");
    }

    public void ExecDirect(String qryStmt, int pflags) throws SsaException
    {
        throw new SsaException("HYC00");
    }

    public void FreeStmt(int freeOption) throws SsaException
    {
        throw new SsaException("HYC00");
    }

    public boolean FetchNext() throws SsaException
    {
        throw new SsaException("HYC00");
    }

    public boolean FetchPrev() throws SsaException
    {
        throw new SsaException("HYC00");
    }

    public boolean FetchRelative(int rowOffset) throws SsaException
    {
        throw new SsaException("HYC00");
    }

    public void LongDataCancel() throws SsaException
    {
        throw new SsaException("HYC00");
    }

    public void Cancel() throws SsaException
    {
        throw new SsaException("HYC00");
    }

    public boolean ColumnIsNULL(int colnr) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public int GetBinaryData(int colnr, int offset, byte buf[], int bufsize) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public String GetUNICODEData(int colnr, int offset, int charsize) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public int Get8BitStringData(int colnr, int offset, byte buf[], int bufsize) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public int GetIntegerData(int colnr) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public double GetDoubleData(int colnr) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public SsaDate GetDateData(int colnr, SsaDate date) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public SsaTime GetTimeData(int colnr, SsaTime time) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public SsaTimestamp GetTimestampData(int colnr, SsaTimestamp timestamp) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public long Get64BitIntegerData(int colnr) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public String GetDecimalData(int colnr) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public void SetNullParam(int parnr) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public void SetBinaryParam(int parnr, byte[] binValue) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public void SetUNICODEParam(int parnr, String ustrValue) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public void Set8BitStringParam(int parnr, byte buf[], int chsize) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public void SetIntegerParam(int parnr, int intValue) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public void SetDoubleParam(int parnr, double dblValue) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public void SetDateParam(int parnr, SsaDate date) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public void SetTimeParam(int parnr, SsaTime time) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public void SetTimestampParam(int parnr, SsaTimestamp timestamp) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public void Set64BitIntegerParam(int parnr, long intValue) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public void SetDecimalParam(int parnr, String decValue) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public void PutLongBinaryParam(int parnr, byte byteValue[]) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public void PutLongUNICODEParam(int parnr, String strValue) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public void PutLong8BitStringParam(int parnr, byte buf[], int chsize) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public void EndPutLongParamData(int parnr) throws SsaException, IOException
    {
        throw new SsaException("HYC00");
    }

    public SSA_PROP GetColPropertyList(int colnr) throws SsaException
    {
        throw new SsaException("HYC00");
    }

    public SSA_PROP GetParamPropertyList(int colnr) throws SsaException
    {
        throw new SsaException("HYC00");
    }

    public SSA_PROP GetStmtPropertyList() throws SsaException
    {
        throw new SsaException("HYC00");
    }

    public int getColCount()
    {
        return 0;
    }

    public int getParameterCount()
    {
        return 0;
    }

    public int getRsetType()
    {
        return 0;
    }

    public boolean supp_exec_batch()
    {
        return false;
    }

    public void addParameterSet() throws SsaException
    {
        throw new SsaException("HYC00");
    }

    public void dropAllParameterSets() throws SsaException
    {
        throw new SsaException("HYC00");
    }

    public void set_primary_dbc(SSA_DBC pdbc)
    {
        
    }

    public void set_dbc(SSA_DBC cdbc)
    {
        
    }

    public void needsReprepare(int dummy)
    {
        
    }

    public SSA_DBC getSsaDbc()
    {
        return null;
    }
}
