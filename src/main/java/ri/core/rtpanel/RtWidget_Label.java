package ri.core.rtpanel;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import ri.core.guru.GuruAccess;
import ri.core.guru.GuruMgr;
import ri.core.guru.Query;
import ri.core.util.RiString;

/**
 * This is a model of a widget. It does not implement a swing component.
 */
public class RtWidget_Label extends RtWidget_ { 

    /**
     * @param rtPanel                 - parent-most RtPanel
     */
    protected RtWidget_Label(RtPanel rtPanel) {
    
        super(rtPanel, "Label");
    
        JLabel label = new JLabel();

        setGuiComponent(label);
    }

    @Override public void addWidgetComponent(RtWidget_ childWidget) throws IllegalActionException {
    
        if (childWidget instanceof RtWidget_Menu) setMenuWidget((RtWidget_Menu)childWidget);
        else throw new IllegalActionException("Attempted to add a non-menu widget to a Label widget.");
    }

    // process non-standard (i.e. no command ref is defined) messages received by this widget
    //
    @Override protected boolean parseSubMsg(String cmd, String val) {
    
        // Text, font and colour all come from the same RiString parse of val.
        if (cmd.equals("contents")) {

            // the value is treated as a plain string
            //
            RiString  rs    = new RiString(val);
            JLabel    label = (JLabel)getGuiComponent();

            label.setText(rs.getString());

            rs.setFontFor (label);
            rs.setColorFor(label);
        
            return true;
        }
    
        // set the label icon from the image stored under the given guru cid.
        //
        if (cmd.equals("setimage")) {

                // An existing guru instance is preferred, with a local hookup as fallback. If both
                // are null, the command still returns true and the icon is left unchanged.
                GuruMgr guru = GuruAccess.instance();

                if (guru == null) guru = GuruAccess.localHookup(false);

                if (guru != null) {

                    JLabel label = (JLabel)getGuiComponent();
            
                    // Any failure in retrieval or icon creation is printed and swallowed, and the
                    // label keeps its previous icon.
                    try {
                        // val is used verbatim as the cid in the query.
                        Query query = new Query("ri.sys.cid="+val);
                        byte[] imageData = guru.objRetrieve(query);
                    
                        ImageIcon icon = new ImageIcon(imageData);
                        label.setIcon(icon);
                
                    } catch (Exception e) { System.out.println("Error fetching label icon: "+e); }
                }
        
            return true;
        }
    
        if (cmd.equals("align")) {
    
            JLabel label = (JLabel)getGuiComponent();
        
            // Null is treated as empty, which matches no keyword, so the alignment stays as it
            // was.
            if (val == null) val = "";
            val = val.toLowerCase();
    
            // This is a substring test in the order right, left, center, so "leftright" gives
            // RIGHT. Values with no keyword change nothing.
            if      (val.indexOf("right"  ) >= 0) label.setHorizontalAlignment(JLabel.RIGHT);
            else if (val.indexOf("left"   ) >= 0) label.setHorizontalAlignment(JLabel.LEFT);
            else if (val.indexOf("center" ) >= 0) label.setHorizontalAlignment(JLabel.CENTER);
        
            return true;
        }
    
        else return super.parseSubMsg(cmd, val);
    }
}
