package ri.core.digital.pattern;

/** The settings of one pattern, collected until its vectors arrive. */
public class PatternSettings
{
  private String _type, _name, _trigger, _location, _overSample, _sampleOffset, _signals, _vectors;

  public void type(String s) { _type = s; }
  public void name(String s) { _name = s; }
  public void trigger(String s) { _trigger = s; }
  public void location(String s) { _location = s; }
  public void overSample(String s) { _overSample = s; }
  public void sampleOffset(String s) { _sampleOffset = s; }
  public void signals(String s) { _signals = s; }
  public void vectors(String s) { _vectors = s; }

  public void clear()
  {
    _type = _name = _trigger = _location = _overSample = _sampleOffset = _signals = _vectors = null;
  }

  public String getName()
  {
    return _name;
  }

  /** @return the type, trigger, location, over-sample and sample offset that were given */
  public String getDescription()
  {
    StringBuilder sb = new StringBuilder();
    String[][] parts = { { "type", _type }, { "trigger", _trigger }, { "location", _location }, { "oversample", _overSample }, { "sampleoffset", _sampleOffset } };
    for (String[] p : parts) if (p[1] != null) sb.append((sb.length() == 0) ? "" : " ").append(p[0]).append('=').append(p[1]);
    return sb.toString();
  }

  /** @return the pattern of the signals and vectors (vectors at RS or line breaks) */
  public RiDigitalPattern toPattern()
  {
    if (_signals == null) throw new IllegalArgumentException("No signals");
    return RiDigitalPattern.create(_signals + "\n" + ((_vectors == null) ? "" : _vectors.replace('\u001e', '\n')));
  }
}
