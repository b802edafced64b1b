/*
 * Holds an entity id with a name and description; toString shows the name, followed by the
 * description in parentheses when there is one.
 */
package ri.core.rtpanel.viewer;

/** An application entity of a ritdb database. */
public class AppEntry
{
  public String id;
  public String name;
  public String description;

  public AppEntry(String id, String name, String description)
  {
    this.id = id;
    this.name = name;
    this.description = description;
  }

  public String toString()
  {
    return name + ((description == null) ? "" : " (" + description + ")");
  }
}
