/*
 * Displays a digital pattern in a PatternGuiViewPanel. A "contents" message is parsed into a
 * RiDigitalPattern, loaded into the panel, and the panel's layout is refreshed. The panel's
 * resized method also runs on each component resize. A parse or load failure is reported through
 * Emit with its stack trace, and the message still counts as handled.
 */
package ri.core.rtpanel;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import ri.app.digital.logicanal.PatternGuiViewPanel;
import ri.core.digital.pattern.RiDigitalPattern;
import ri.core.panel.Emit;
import ri.core.riri.RiriSep;
import ri.core.util.Util;

/**
 * This is a model of a widget. It does not implement a swing component.
 */
public class RtWidget_LogicAnal extends RtWidget_ {           

    // constructor ---------------------------------------------------------------------

    /**
     * @param rtPanel                 - parent-most RtPanel
     */
    protected RtWidget_LogicAnal(RtPanel rtPanel) {

        super(rtPanel, "LogicAnal");

        PatternGuiViewPanel guiView = new PatternGuiViewPanel(null, true, true);

        // Of the four component events only a resize matters, and it tells the panel to recompute
        // its layout.
        guiView.addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent evt) {
                // getGuiComponent returns the same panel this listener was added to.
                PatternGuiViewPanel panel = (PatternGuiViewPanel)getGuiComponent();
                panel.resized();
            }
            public void componentMoved  (ComponentEvent e) { }
            public void componentShown  (ComponentEvent e) { }
            public void componentHidden (ComponentEvent e) { }
        });

        setGuiComponent(guiView);
    }
 
    // methods -----------------------------------------------------------------------

    @Override public Object getSelection() {
        return null;
    }

    @Override public void addWidgetComponent(RtWidget_ childWidget) throws IllegalActionException {

        if (childWidget instanceof RtWidget_Menu) setMenuWidget((RtWidget_Menu)childWidget);
        else throw new IllegalActionException("Attempted to add a non-menu widget to a Logic Analyzer widget.");
    }

    // process non-standard (i.e. no command ref is defined) messages received by this widget
    //
    @Override protected boolean parseSubMsg(String cmd, String val) {

        if (cmd.equals("contents")) {
        
            PatternGuiViewPanel guiView = (PatternGuiViewPanel)getGuiComponent();

            RiDigitalPattern    pattern = null;

        try
        // Ex's get thrown from the create
        {
            // Each RS character becomes a newline before parsing, e.g. "a<RS>b" becomes "a\nb".
            val = val.replace(RiriSep.RS, '\n');  // record separators stand in for line breaks
            pattern = RiDigitalPattern.create(val); 

            guiView.loadFrom(pattern, false);

            // The layout is refreshed after loading, so the new pattern fits the current size
            // without waiting for a resize.
            guiView.resized();
        }
        catch (Exception e)
        {
            Emit.out("Error: unable to load digital pattern because: "+e);
            Emit.out("Stack Trace: "+Util.getStackTrace(e));
        }

            // Returns true even when loading failed, so the message is not passed on to the base
            // class.
            return true;
        }

        else return super.parseSubMsg(cmd, val);
    }
}
