package ri.core.util;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** ExecIt through Runtime.exec, in a working directory and environment (null: this process's). */
public class ExecIt_OLD extends ExecIt
{
  private File _dir;
  private String[] _env;

  public ExecIt_OLD(String title, File dir, List<String> command, String[] env)
  {
    super(title, command);
    _dir = dir;
    _env = env;
  }

  protected Process startProcess() throws IOException
  {
    return Runtime.getRuntime().exec(_command.toArray(new String[_command.size()]), _env, _dir);
  }
}
