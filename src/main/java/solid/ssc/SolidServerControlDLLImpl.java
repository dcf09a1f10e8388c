package solid.ssc;

/**
 * Implements methods in SolidServerControlDLL. 
 * <br>
 * <b>DO NOT USE DIRECTLY!</b>
 */
final

class SolidServerControlDLLImpl
{
  /**
   * Whether to write diagnostic info to System.out / Console
   */  
  private final static boolean DEBUG = false; 


 /**
  * Points to server C data structure.
  */  
  private long c_serverhandle_ptr = 0;

 
 /**
  * Loads the accelerator or SMA library; called from the constructors.
  */
  private
    static
    void loadSolidLibrary(boolean isSma)
  {
    String curLibName = SolidServerControl.getAcceleratorDllName();

    if (isSma) {
      curLibName = SolidServerControl.getSMADllName();
    }

    try{
      System.loadLibrary( curLibName );
    } catch (UnsatisfiedLinkError e) {
        throw e;
    } 

  }
  

 /**
  * Construct server DLL implementation. 
  * @see solid.ssc.SolidServerInitializationError
  */
  protected
  SolidServerControlDLLImpl()
  {
    loadSolidLibrary(false);

  }

 
  protected
  SolidServerControlDLLImpl(boolean isSma) 
  {
    loadSolidLibrary(isSma);
  }


 /**
  * Start Solid server server, called by startServer of SolidServerControl.
  * @param args arguments of server command line.
  * @param runFlags flags specifying how to run server
  * @return status of server, SSC_SUCCESS should be returned eg. server
  *         has been succesfully started. See solid.ssc.SolidServerControl
  *         for possible return and status values.
  * @see solid.ssc.SolidServerControl
  */
  protected
  long startServer(String[] args, long runFlags, String configPath, String configFile)
  {

    return nativeStartServer(args, runFlags, configPath, configFile);
  }


 /**
  * Stop Solid server process, called by SolidServerControl.stopServer().
  *
  * @param abort flags passed to the native stop call.
  */
  protected
  long stopServer(int abort)
  {

    return nativeStopServer(c_serverhandle_ptr, abort);
  }


 /**
  * Initialize connection. All threads other than main thread, which is
  * logically the thread that starts up server, must register
  * themselves using this method so that stopServer does not
  * return until all connections are closed.
  *
  * @return server status, SSC_INVALID_HANDLE if there is no server handle
  */
  protected
  long registerThread()
  {
    long retVal = SolidServerControl.SSC_SUCCESS;
    if( c_serverhandle_ptr != 0 ){
      retVal = nativeRegisterThread(c_serverhandle_ptr);
    }else{
      retVal = SolidServerControl.SSC_INVALID_HANDLE;
    }
    return retVal;
  }


 /**
  * Uninitialize connection. All threads other than main thread, which is
  * logically the thread that starts up server, must register
  * themselves using registerThread() so that stopServer()
  * does not return until all connections are closed.
  * This method must be called if thread has been previously registered.
  * <p>
  *
  * @return server status, SSC_INVALID_HANDLE if there is no server handle
  */
  protected
  long unregisterThread()
  {
    long retVal = SolidServerControl.SSC_SUCCESS;
    if( c_serverhandle_ptr != 0 ){
      retVal = nativeUnregisterThread(c_serverhandle_ptr);
    }else{
      retVal = SolidServerControl.SSC_INVALID_HANDLE;
    }
    return retVal;
  }


  protected 
  void startSMA() {
    nativeStartSMA();
  }
   
  protected
  native
  long nativeStartSMA();


 /**
  * Start server
  */
  protected
  native long nativeStartServer(String[] args,
                                long runFlags,
                                String configPath,
                                String configFile);

  
 /**
  * Stop server
  */
  protected
  native long nativeStopServer(long serverHandle, int abort);


 /**
  * Register thread to server
  */
  protected
  native long nativeRegisterThread(long serverHandle);


 /**
  * Unregister thread from server
  */
  protected
  native long nativeUnregisterThread(long serverHandle);

}
