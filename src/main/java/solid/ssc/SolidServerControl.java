package solid.ssc;

import java.io.PrintStream;

/** 
 * Provides means to start Solid server in the same virtual machine
 * as the Java client program.
 * Application starts and stops server using this class.
 *
 * Sample program follows:
 * <pre>
 * 6:public class ServerTest {
 * 7:        public static void main(String[] args) {
 * 8:                SolidServerControl.instance(System.out);
 * 9:                String[] srvArgs = { "solid", "-z", "-#sln",
 * 10:                                     "-X/usr/share/test",
 * 11:                                     "-clientdir.", "-dtest.db" };
 * 12:                SolidServerControl.startServer(srvArgs, 0);
 * 13:                SolidServerControl.stopServer(0);
 * 14:        }
 * 15:}
 * </pre>
 *
 * The client shall use the instance()
 * method to get reference to this class. Diagnostic messages are written
 * to the stream given to instance(); null suppresses them.
 * The next step is to call startServer()
 * with command line args of the server.
 * When the server has been started successfully, a shutdown hook is
 * registered that stops the server when the virtual machine shuts down.
 ***************************************************************************************/


public final 
class SolidServerControl {



  /**
   * Status indicators received from SolidServerControlDLL.
   * The values equal to ones returned by SolidServerControlDLL.
   */
  public final static int SSC_SUCCESS 		= 0x00000000;
  public final static int SSC_ERROR		= 0x00000001;
  public final static int SSC_ABORT		= 0x00000002;
  public final static int SSC_FINISHED		= 0x00000003;
  public final static int SSC_CONT 		= 0x00000004;
  public final static int SSC_CONNECTIONS_EXIST	= 0x00000005;
  public final static int SSC_UNFINISHED_TASKS	= 0x00000006;
  public final static int SSC_INVALID_HANDLE	= 0x00000007;
  public final static int SSC_INVALID_LICENSE	= 0x00000008;
  public final static int SSC_NODATABASEFILE    = 0x00000009;
  public final static int SSC_SERVER_NOTRUNNING = 0x0000000A;
  public final static int SSC_INFO_SERVER_RUNNING  = 0x0000000B;
  public final static int SSC_SERVER_INNETCOPYMODE = 0x0000000C;
  public final static int SSC_DBOPENFAIL	= 0x0000000D;
  public final static int SSC_DBCONNFAIL	= 0x0000000E;
  public final static int SSC_DBTESTFAIL	= 0x0000000F;
  public final static int SSC_DBFIXFAIL	        = 0x00000010;
  public final static int SSC_MUSTCONVERT	= 0x00000011;
  public final static int SSC_DBEXIST	        = 0x00000012;
  public final static int SSC_DBNOTCREATED	= 0x00000013;
  public final static int SSC_DBCREATEFAIL	= 0x00000014;
  public final static int SSC_COMINITFAIL       = 0x00000015;  
  public final static int SSC_COMLISTENFAIL     = 0x00000016;
  public final static int SSC_SERVICEFAIL       = 0x00000017;
  public final static int SSC_ILLARGUMENT	= 0x00000018;
  public final static int SSC_CHDIRFAIL         = 0x00000019;
  public final static int SSC_INFILEOPENFAIL    = 0x0000001A;
  public final static int SSC_OUTFILEOPENFAIL   = 0x0000001B;
  public final static int SSC_SRVCONNFAIL       = 0x0000001C;
  public final static int SSC_INITERROR         = 0x0000001D;


  /**
   * Server states.
   * state - Server has been started from this client and is still running
   *         no informating about other servers or changes to servers
   *         state externally.
   */
  public final static int SSC_STATE_OPEN        = 0x00000001;
  public final static int SSC_STATE_PREFETCH =    0x00000002;


  static private boolean        sma = false;
   /**
    * Interface to server Java client.
    * ServerDLL provides methods to load dynamic server library
    * to the same virtual machine as the client
    */
  static private SolidServerControlDLLImpl   serverDLL = null;
 

  /**
   * Name of dynamic library without extensions. This name is used
   * in loadLibrary.
   */   
  private final static String  dllName    = "ssolidac65"; 

  /**
   * Name of dynamic library without extensions. This name is used
   * in loadLibrary.
   */   
  private final static String  smaDllName = "ssolidsma65"; 

  /**
   * Whether to write diagnostic info to System.out / Console
   */  
  public final static boolean DEBUG = false; 
 

  /**
   * Instance of SolidServerControl
   */
  static private SolidServerControl  _instance = null;


  /**
   * Output stream for messages
   */
  static private PrintStream   out = null;


  static private Thread        sdHook = null;

  static private int state = -1; 



 /** 
  * Returns an instance of SolidServerControl class.
  * Only one instance is created; later calls return the same instance.
  *
  * @see solid.ssc.SolidServerInitializationError
  */
  static 
  public
  SolidServerControl instance() throws SolidServerInitializationError
  {
    sma = false;
    return instance(null);
  }


 /** 
  * Returns an instance of SolidServerControl class using the SMA library.
  * Only one instance is created; later calls return the same instance.
  *
  * @see solid.ssc.SolidServerInitializationError
  */
  static 
  public
  SolidServerControl smainstance() throws SolidServerInitializationError
  {
    sma = true;
    return instance(null);
  }


 /** 
  * Returns an instance of SolidServerControl class.
  * Only one instance is created; later calls return the same instance.
  *
  * @param   out where diagnostic messages will be written. set null if 
  *          not interested.
  * @see solid.ssc.SolidServerInitializationError
  */
  static 
  public
  SolidServerControl instance(PrintStream out) throws SolidServerInitializationError
  {
    if( _instance == null)
    {
      SolidServerControl.out = out;
      _instance = new SolidServerControl(out);
    }
   
    return _instance;
  }


 /**
  * Set new PrintStream for output of this class.
  * 
  * @param  out new stream
  */
  static 
  public
  void setOutStream(PrintStream out)
  {
    SolidServerControl.out = out;
  }


 /**
  * @return current PrintStream.
  * @see #setOutStream(PrintStream)
  */
  static 
  public
  PrintStream getOutStream()
  {
    return out;
  }



 /**
  * Starts Solid SQL server with specified arguments and runflags.
  * <p> The list of arguments may be of any length,
  * One's particularly interesting arguments here are server name (-#<servername>)
  * and database name (-d<dbname>)
  * which specify server name and database to load into memory.
  * <br>
  *
  * @param args      arguments of server command line.
  * @param runFlags  flags specifying how to run server
  * @return status of server, SSC_SUCCESS should be returned eg. server
  *         has been succesfully started. See solid.ssc.SolidServerControl
  *         for possible return and status values.
  * @see solid.ssc.SolidServerControl
  */
  static 
  public
  long startServer(String[] args, long runFlags)
  {
    long retVal = SSC_SUCCESS;

    if( serverDLL != null){
      if( args != null ){
        for( int i = 0; i < args.length; i++){
          println( "SolidServerControl: startServer: argv["+i+"]='" + args[i].toString() + "'");
        }
      }else{
        println( "SolidServerControl: startServer: argv = [null]");
      }
      println( "SolidServerControl: startServer: runflags = 0x"+Long.toHexString( runFlags ) );

      retVal = serverDLL.startServer(args, runFlags, null, null);

      println( "SolidServerControl: startServer retval = '" 
               + mapSSCRetValToString(retVal)
               + "'");

      if( retVal == SSC_SUCCESS ) {
        // server successfully started.
        // set shutdown hook so that server is stopped if VM
        // gets shutdown
        state = SSC_STATE_OPEN;
        sdHook = new java.lang.Thread("Solid Shutdown Hook") {
            public void run() {
              stopServer(0xFFFFFFFF);
            }
          };

        try {
          Runtime.getRuntime().addShutdownHook(sdHook);
        }
        catch( IllegalArgumentException ia) { 
        }
        catch( IllegalStateException ias){
        }
        catch( SecurityException sec) {
        } 
      }
    }else{
      return SSC_ERROR;
    }
    
    return retVal;
  }


 /**
  * Starts Solid SQL server with specified arguments, runflags and
  * configuration.
  * <p> The list of arguments may be of any length,
  * One's particularly interesting arguments here are server name (-#<servername>)
  * and database name (-d<dbname>)
  * which specify server name and database to load into memory.
  * <br>
  *
  * @param args       arguments of server command line.
  * @param runFlags   flags specifying how to run server
  * @param configPath filesystem support parameter
  * @param configFile filesystem support parameter
  * @return status of server, SSC_SUCCESS should be returned eg. server
  *         has been succesfully started. See solid.ssc.SolidServerControl
  *         for possible return and status values.
  * @see solid.ssc.SolidServerControl
  */
  static 
  public
  long startDisklessServer(String[] args, 
                           long runFlags, 
                           String configPath,
                           String configFile)
  {
    long retVal = SSC_SUCCESS;

    if( serverDLL != null){
      if( args != null ){
        for( int i = 0; i < args.length; i++){
          println( "SolidServerControl: startServer: argv["+i+"]='" + args[i].toString() + "'");
        }
      }else{
        println( "SolidServerControl: startServer: argv = [null]");
      }
      println( "SolidServerControl: startServer: runflags = 0x"+Long.toHexString( runFlags ) );

      retVal = serverDLL.startServer(args, runFlags, configPath, configFile);

      println( "SolidServerControl: startServer retval = '" 
               + mapSSCRetValToString(retVal)
               + "'");

      if( retVal == SSC_SUCCESS ) {
        // server successfully started.
        // set shutdown hook so that server is stopped if VM
        // gets shutdown
        state = SSC_STATE_OPEN;
        sdHook = new java.lang.Thread("Solid Shutdown Hook") {
            public void run() {
              stopServer(0xFFFFFFFF);
              
            }
          };

        try {
          Runtime.getRuntime().addShutdownHook(sdHook);
        }
        catch( IllegalArgumentException ia) { 
        }
        catch( IllegalStateException ias){
        }
        catch( SecurityException sec) {
        } 
      }
    }else{
      return SSC_ERROR;
    }
    
    return retVal;
  }


 /**
  * Stop a running solid process started by this class. Does nothing
  * unless the server is in state SSC_STATE_OPEN. On success the
  * shutdown hook is removed.
  *
  * @param runFlags flags passed to the server stop call
  * @return status returned by the server, or 0 if nothing was stopped
  */
  static 
  public
  long stopServer(int runFlags)
  {
    if (state != SSC_STATE_OPEN)
      return SSC_SUCCESS;

    if( serverDLL != null){
      println( "SolidServerControl: stopServer: runflags = 0x"+Long.toHexString( runFlags ));

      long retVal = serverDLL.stopServer(runFlags);

      println( "SolidServerControl: stopServer: retval = '" 
               + mapSSCRetValToString(retVal)
               + "'");
      
      if (retVal == SSC_SUCCESS) {
        state = -1;
        if (sdHook != null) {
          try {
            Runtime.getRuntime().removeShutdownHook(sdHook);
            sdHook = null;
          }
          catch( IllegalStateException ias){}
          catch( SecurityException ias){}
        }
      }

      return retVal;
    }else{
      return 0;
    }
    
  }


  /*
   * Calls the SMA start entry of the loaded library.
   */
  static
    public
    void startSMA() {
    serverDLL.startSMA();
  }


 /**
  * Initialize connection. All threads other than main thread, which is
  * logically the thread that starts up server, must register
  * themselves using this method so that stopServer does not
  * return until all connections are closed.
  * <p>
  *
  * @return server status, or 0 if the server is not open
  */
  static 
  public
  long registerThread()
  {
    if (state != SSC_STATE_OPEN)
      return SSC_SUCCESS;

    if( serverDLL != null){
      long retVal = serverDLL.registerThread();
       
      println( "SolidServerControl: registerThread retval = '" 
               + mapSSCRetValToString(retVal)
               + "'");

      return retVal;
    }else{
      return 0;
    }
  }


 /**
  * Uninitialize connection. All threads other than main thread, which is
  * logically the thread that starts up server, must register
  * themselves using registerThread() so that stopServer()
  * does not return until all connections are closed.
  * This method must be called if thread has been previously registered.
  * <p>
  *
  * @return server status, or 0 if the server is not open
  */
  static 
  public
  long unregisterThread()
  {
    if (state != SSC_STATE_OPEN)
      return SSC_SUCCESS;

    if( serverDLL != null){
      long retVal = serverDLL.unregisterThread();
       
      println( "SolidServerControl: unregisterThread retval = '" 
               + mapSSCRetValToString(retVal)
               + "'");

      return retVal;
    }else{
      return 0;
    }
    
  }



  /**
   * Get state of servercontrol, possible values are
   * SSC_STATE_OPEN      - Server has been started and is running.
   * -1                  - Server is not running.
   * @return state.
   */
  static
  public
  int getState(){
    return state;
  }
    
 
 /**
  * Get Name of accelerator dynamically loadable library, e.g. ssolidac65.
  * The platform specific extension is added by the JVM when loading.
  */
  static 
  public
  String getAcceleratorDllName()
  {
    return dllName;
  }


 /**
  * Get Name of sma dynamically loadable library, e.g. ssolidsma65.
  * The platform specific extension is added by the JVM when loading.
  */
  static 
  public
  String getSMADllName()
  {
    return smaDllName;
  }


 /**
  * Called by JVM when SolidServerControl gets garbage
  * collected; stops the server if it is still open.
  */
  protected
  void finalize()
  {
    if (state == SSC_STATE_OPEN)
      serverDLL.stopServer(0xffffffff);
  }



 /**
  * Print the String specified in the parameter to out stream
  * @param printString String to print, '\n' is automatically appended
  */
  protected
  static
  void println(String printString) 
  {
    if( out != null ) out.println(printString);
  }


 /**
  * Just check if JVM is able to locate accelerator library.
  */
  private 
  native 
  void nativecall_checkServer();


 /**
  * Map value returned by SSC into static string. For debugging only
  */
  private
  static
  String mapSSCRetValToString(long retVal) {
    String retStr = null;

    switch(  (int)retVal ) {

    case SSC_SUCCESS:
      retStr = "SSC_SUCCESS";
      break;
    case SSC_ERROR:
      retStr = "SSC_ERROR";
      break;
    case SSC_ABORT:
      retStr = "SSC_ABORT";
      break;
    case SSC_FINISHED:
      retStr = "SSC_FINISHED";
      break;
    case SSC_CONT:
      retStr = "SSC_CONT";
      break;
    case SSC_CONNECTIONS_EXIST:
      retStr = "SSC_CONNECTIONS_EXIST";
      break;
    case SSC_UNFINISHED_TASKS:
      retStr = "SSC_UNFINISHED_TASKS";
      break;
    case SSC_INVALID_HANDLE:
      retStr = "SSC_INVALID_HANDLE";
      break;
    case SSC_INVALID_LICENSE:
      retStr = "SSC_INVALID_LICENSE";
      break;
    case SSC_NODATABASEFILE:
      retStr = "SSC_NODATABASEFILE";
      break;
    case SSC_SERVER_NOTRUNNING:
      retStr = "SSC_SERVER_NOTRUNNING";
      break;
    case SSC_INFO_SERVER_RUNNING:
      retStr = "SSC_INFO_SERVER_RUNNING";
      break;
    case SSC_SERVER_INNETCOPYMODE:
      retStr = "SSC_SERVER_INNETCOPYMODE";
      break;
    case SSC_DBOPENFAIL:
      retStr = "SSC_DBOPENFAIL";
      break;
    case SSC_DBCONNFAIL:
      retStr = "SSC_DBCONNFAIL";
      break;
    case SSC_DBTESTFAIL:
      retStr = "SSC_DBTESTFAIL";
      break;
    case SSC_DBFIXFAIL:
      retStr = "SSC_DBFIXFAIL";
      break;
    case SSC_MUSTCONVERT:
      retStr = "SSC_MUSTCONVERT";
      break;
    case SSC_DBEXIST:
      retStr = "SSC_DBEXIST";
      break;
    case SSC_DBNOTCREATED:
      retStr = "SSC_DBNOTCREATED";
      break;
    case SSC_DBCREATEFAIL:
      retStr = "SSC_DBCREATEFAIL";
      break;
    case SSC_COMINITFAIL:
      retStr = "SSC_COMINITFAIL";
      break;
    case SSC_COMLISTENFAIL:
      retStr = "SSC_COMLISTENFAIL";
      break;
    case SSC_SERVICEFAIL:
      retStr = "SSC_SERVICEFAIL";
      break;
    case SSC_ILLARGUMENT:
      retStr = "SSC_ILLARGUMENT";
      break;
    case SSC_CHDIRFAIL:
      retStr = "SSC_CHDIRFAIL";
      break;
    case SSC_INFILEOPENFAIL:
      retStr = "SSC_INFILEOPENFAIL";
      break;
    case SSC_OUTFILEOPENFAIL:
      retStr = "SSC_OUTFILEOPENFAIL";
      break;
    case SSC_SRVCONNFAIL:
      retStr = "SSC_SRVCONNFAIL";
      break;
    case SSC_INITERROR:
      retStr = "SSC_INITERROR";
      break;
    default:
      retStr = "UNKNOWN RETURN CODE";
    }
    return retStr;
  }

  
 /**
  * prohibit instantiating of this class.
  * Instance shall be created by calling static method
  * instance(), so that only one instance
  * of this class exists in one java virtual machine at a time.
  */
  private
  SolidServerControl(PrintStream out)
    throws SolidServerInitializationError
  {
    String myDllName = dllName;

    if (sma) 
    {
      myDllName = smaDllName;
    }

    // Test if the library is already loaded; the native call throws
    // UnsatisfiedLinkError if it is not.
    try {
      nativecall_checkServer();
      SolidServerControl.serverDLL = new SolidServerControlDLLImpl(sma);
    }
    catch( UnsatisfiedLinkError ule){

      println( "SolidServerControl: Loading dynamic library '"+myDllName+"'");

      try {
        // try to load the dll library using 
        // java.library.path property of JVM
        SolidServerControl.serverDLL = new SolidServerControlDLLImpl(sma);
      }
      catch( UnsatisfiedLinkError e){
        println( "SolidServerControl: JVM could not load Solid server library '"+ myDllName +"'.");
        println( "SolidServerControl: Make sure you have -Djava.library.path set the directory containing dynamically loadable '"+ myDllName +"' library.");

        throw new SolidServerInitializationError("SolidServerControl initialization failed - dynamic library '"+ myDllName +"' not found!");
      }
    }
  }


 /**
  * Does nothing.
  */
  static 
  public
  void main(String[] args)
  {
  }
}
