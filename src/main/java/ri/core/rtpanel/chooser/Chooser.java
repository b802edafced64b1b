/*
 * Array forms of SimpleChooser's key setters: each joins its array with commas and passes that
 * string to the matching string setter.
 */
package ri.core.rtpanel.chooser;

import java.awt.Frame;

/** The Guru chooser with its key lists given as arrays. */
public class Chooser extends SimpleChooser
{
  public Chooser(Frame parent)
  {
    super(parent);
  }

  public void setOrderKeys(String[] keys)
  {
    setOrderKeys(String.join(",", keys));
  }

  public void setConstraints(String[] constraints)
  {
    setConstraints(String.join(",", constraints));
  }

  public void setDisplayKeys(String[] keys)
  {
    setDisplayKeys(String.join(",", keys));
  }

  public void setResponseKeys(String[] keys)
  {
    setResponseKeys(String.join(",", keys));
  }
}
