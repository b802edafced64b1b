package ri.core.rtpanel.turtle;

import javax.swing.JPanel;

/** The panel that holds turtle widgets. */
public abstract class TurtlePanel_ extends JPanel
{
}
