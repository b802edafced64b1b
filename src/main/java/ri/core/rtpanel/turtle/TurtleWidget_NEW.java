package ri.core.rtpanel.turtle;

import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * A point on the screen for the Turtle display list, showing a line (or a series of coordinated lines) to be produced to 
 * draw a widget. Note: not part of the Turtle graphics commands, there is no turtle graphics head tracking.
 */

public class TurtleWidget_NEW extends JPanel {

    private String          _name                = null;
    /**
     * This is a raw list filled only by addClickRegion, so every element is a TurtlePos and the
     * cast in getClickRegion holds.
     */
    private ArrayList       _clickRegions        = new ArrayList();
    private String          _help                = null;
    private TurtlePanel_    _parent;

    public TurtleWidget_NEW (TurtlePanel_ parent, String name) {
        _parent     = parent;
        _name       = name;
    }

    public String                 getName                   ()                                    { return _name; }
    public void                   addClickRegion            (TurtlePos tpos)                      { _clickRegions.add (tpos); }
    public void                   setHelpString             (String s)                            { _help = s; }
    public int                    getClickRegionCnt         ()                                    { return _clickRegions.size(); }
    /**
     * which must lie in 0..getClickRegionCnt()-1, or the list throws IndexOutOfBoundsException.
     */
    public TurtlePos              getClickRegion            (int which)                           { return (TurtlePos) _clickRegions.get (which); }
    public String                 getHelpString             ()                                    { return _help; }

    public String toString() {
        StringBuilder sb               = new StringBuilder();
        sb.append ("TurtleWidget");
        if (_name!=null) sb.append (" ").append (_name);
        // With no regions the header is skipped, so the output is just "TurtleWidget" and the
        // name.
        int           len             = (_clickRegions == null) ? 0 : _clickRegions.size();
        if (len > 0) {
            sb.append (", ClickRegions=");
            for (int i=0; i<len; i++) sb.append ("\n    [").append (_clickRegions.get (i)).append ("]");
        }
        // The help line appears only for non-empty text.
        if (_help!=null && _help.length()>0) sb.append ("\nHelp=").append (_help);
        return sb.toString();
    }
    /**
     * This paints nothing, not even the background that the JPanel default would fill.
     */
    public void paintComponent(Graphics g) {
    }
}
