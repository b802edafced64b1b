package ri.core.rtpanel.turtle;

/** A point of a turtle widget on the screen. */
public class TurtlePos
{
  public int x;
  public int y;

  public TurtlePos(int x, int y)
  {
    this.x = x;
    this.y = y;
  }

  public String toString()
  {
    return "x=" + x + ", y=" + y;
  }
}
