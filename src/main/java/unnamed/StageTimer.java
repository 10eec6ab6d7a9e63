/*
 * Adds frame deltas and reports when a timeout is reached, keeping the excess. Deltas 600 and 500
 * against 1000 give false, then true with 100 left.
 */
package unnamed;

public class StageTimer
{
  private long elapsed = 0L;

  public static StageTimer create() {
    return new StageTimer();
  }

  private StageTimer() {
  }

  public void reset() {
    this.elapsed = 0L;
  }

  public boolean hasElapsed(long dt, long timeout) {
    this.elapsed += dt;
    if (this.elapsed >= timeout) {
      this.elapsed -= timeout;
      return true;
    }
    return false;
  }
}
