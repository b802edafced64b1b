/*
 * Runs a command as a separate process on its own thread and sends each output line to Emit,
 * prefixed with the title, followed by the exit code. run gets the process from startProcess,
 * which subclasses may override.
 */
package ri.core.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import ri.core.panel.Emit;

/** A thread that starts a process and copies its output lines to Emit. */
public class ExecIt extends Thread
{
  protected String _title;
  protected List<String> _command;

  public ExecIt(String title, List<String> command)
  {
    super(title);
    _title = title;
    _command = command;
  }

  protected Process startProcess() throws IOException
  {
    return new ProcessBuilder(_command).redirectErrorStream(true).start();
  }

  public void run()
  {
    try
    {
      final Process p = startProcess();
      // The error stream is drained on its own thread so the process cannot stall on a full pipe;
      // the default start merges it into the output.
      Thread err = new Thread(() -> copy(p.getErrorStream()));
      err.start();
      copy(p.getInputStream());
      // Both streams are read to the end before the exit line, so that line comes last.
      err.join();
      Emit.out(_title + ": ended with " + p.waitFor());
    }
    catch (Exception e)
    {
      Emit.out(_title + ": unable to run " + _command + ": " + e.getMessage());
    }
  }

  private void copy(InputStream in)
  {
    try (BufferedReader r = new BufferedReader(new InputStreamReader(in)))
    {
      for (String line = r.readLine(); line != null; line = r.readLine()) Emit.out(_title + ": " + line);
    }
    catch (IOException e)
    {
      // the process has gone
    }
  }
}
