package solid.ssc;

/**
 * Raised if SolidServerControl class cannot be initialized because
 * the server library cannot be loaded.
 *
 * @see solid.ssc.SolidServerControl
 */
public
final  
class SolidServerInitializationError 
  extends Error
{
  /**
   * @see solid.ssc.SolidServerControl
   */
  public SolidServerInitializationError()
  {
    super();
  }
  public SolidServerInitializationError(String message)
  {
    super(message);
  }
}
