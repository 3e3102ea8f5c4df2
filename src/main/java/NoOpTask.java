/**
 * Runnable whose run method does nothing and returns at once.
 */
public final class NoOpTask
  implements Runnable
{
  public final void run()
  {
  }
}
