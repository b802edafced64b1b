package ri.core.digital.pattern;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A digital pattern: the signal names, then one vector a line, one character (0 1 L H X) a signal. */
public class RiDigitalPattern
{
  private List<String> _signals;
  private List<String> _vectors = new ArrayList<String>();

  private RiDigitalPattern(List<String> signals)
  {
    _signals = signals;
  }

  /** @throws IllegalArgumentException for a pattern with no signals or a malformed vector */
  public static RiDigitalPattern create(String text)
  {
    String[] lines = (text == null) ? new String[0] : text.trim().split("\\s*[\\r\\n]+\\s*");
    if (lines.length == 0 || lines[0].length() == 0) throw new IllegalArgumentException("No signal names");
    RiDigitalPattern p = new RiDigitalPattern(Arrays.asList(lines[0].split("[\\s,]+")));
    for (int i = 1; i < lines.length; i++)
    {
      String v = lines[i].replaceAll("\\s", "");
      if (v.length() != p._signals.size() || !v.matches("[01LHXlhx]*"))
        throw new IllegalArgumentException("Malformed vector " + i + ": '" + lines[i] + "' for " + p._signals.size() + " signals");
      p._vectors.add(v.toUpperCase());
    }
    return p;
  }

  public List<String> getSignalNames()
  {
    return _signals;
  }

  public List<String> getVectors()
  {
    return _vectors;
  }
}
