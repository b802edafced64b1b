package ri.core.rtpanel;

import ri.app.guru.browser.GuruBrowserPanel;

/**
 * This is a model of a widget. It does not implement a swing component.
 */
public class RtWidget_GuruBrowser extends RtWidget_ {

    // constructor -------------------------------------------------------------------
    
    /**
     * @param rtPanel                 - parent-most RtPanel
     */
    protected RtWidget_GuruBrowser(RtPanel rtPanel) {
        
        super (rtPanel, "GuruBrowser");

        // The browser panel is created with a null argument.
        GuruBrowserPanel guiView = new GuruBrowserPanel(null);

        setGuiComponent(guiView);
    }
    
    // methods -----------------------------------------------------------------------

    @Override public Object getSelection() {
        // This widget never exposes a selection.
        return null;
    }

    @Override public void addWidgetComponent(RtWidget_ childWidget) throws IllegalActionException {
    
        if (childWidget instanceof RtWidget_Menu) setMenuWidget((RtWidget_Menu)childWidget);
        else throw new IllegalActionException("Attempted to add a non-menu widget to a Guru Browser widget.");
    }
    
    // process non-standard (i.e. no command ref is defined) messages received by this widget
    //
    @Override protected boolean parseSubMsg(String cmd, String val) {
        
        // "acommand" is accepted and ignored, so the base class never sees it.
        if (cmd.equals("acommand"           )) return true;
        
        else return super.parseSubMsg(cmd, val);
    }
}
