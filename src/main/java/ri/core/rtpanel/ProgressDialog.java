package ri.core.rtpanel;

import java.awt.Component;

import javax.swing.ProgressMonitor;

/** A progress monitor that shows at once; done when it reaches max or is cancelled. */
public class ProgressDialog
{
  private ProgressMonitor _monitor;
  private int _max;
  private boolean _reachedMax = false;

  public ProgressDialog(Component parent, Object message, String note, int min, int max)
  {
    _max = max;
    // A null note would leave the monitor without a note label, so later notes would never show.
    _monitor = new ProgressMonitor(parent, message, (note == null) ? "" : note, min, max);
    _monitor.setMillisToDecideToPopup(0);
    _monitor.setMillisToPopup(0);
    _monitor.setProgress(min);
  }

  public void setProgress(int progress)
  {
    _reachedMax = progress >= _max;
    _monitor.setProgress(progress);
  }

  public void setNote(String note)
  {
    _monitor.setNote(note);
  }

  public boolean isDone()
  {
    return _reachedMax || _monitor.isCanceled();
  }
}
