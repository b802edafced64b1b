/*
 * Builds digital patterns piece by piece and shows them in an HwGuiPanels view. The messages
 * "type", "name", "trigger", "location", "oversample", "sampleoffset" and "signals" only store
 * values in one shared PatternSettings. A "v" message adds the vectors, pushes the whole set to
 * the view and clears it. So each pattern's settings have to arrive before its "v", and they have
 * to be sent again for the next pattern. The widget registers for panel window resizes and
 * forwards both those and the post-visible step to the view's containerWindowResized.
 */
package ri.core.rtpanel;

import ri.app.digital.hwconn.HwGuiPanels;
import ri.app.digital.logicanal.JumpToCoordinator;
import ri.core.digital.pattern.PatternSettings;

/**
 * The LogicScope shows digital pattern information in an HwGuiPanels view.
 */
public class RtWidget_LogicScope extends RtWidget_ {                                        

    // instance vars -------------------------------------------------------------------

    private PatternSettings    _patternSettings   = new PatternSettings();
    /**
     * Created as a field initializer, so it already exists when the constructor hands it to
     * HwGuiPanels.
     */
    private JumpToCoordinator  _jumpToCoordinator = new JumpToCoordinator();

    // constructor ---------------------------------------------------------------------

    /**
     * @param rtPanel                 - parent-most RtPanel
     */
    protected RtWidget_LogicScope(RtPanel rtPanel) {

        super(rtPanel, "LogicScope");

        HwGuiPanels guiPanels = new HwGuiPanels(_jumpToCoordinator);

        setGuiComponent(guiPanels);

        // Registration is what makes the panel call containerWindowResized on this widget.
        _rtPanel.addWindowResizeListener(this);
    }

    // methods -------------------------------------------------------------------------

    @Override public Object getSelection() {
        return null;
    }

    @Override public void addWidgetComponent(RtWidget_ childWidget) throws IllegalActionException {

        if (childWidget instanceof RtWidget_Menu) setMenuWidget((RtWidget_Menu)childWidget);
        else throw new IllegalActionException("Attempted to add a non-menu widget to a Logic Scope widget.");
    }

    @Override public void containerWindowResized() {

        HwGuiPanels guiPanels = (HwGuiPanels)getGuiComponent();
        guiPanels.containerWindowResized();
    }

    @Override public void doPostVisibleInitialize() {

        // Runs the same resize handling once the window is visible, so the view is laid out at its
        // first real size.
        HwGuiPanels guiPanels = (HwGuiPanels)getGuiComponent();
        guiPanels.containerWindowResized();
    }

    // process non-standard (i.e. no command ref is defined) messages received by this widget
    //
    @Override protected boolean parseSubMsg(String cmd, String val) {

        // pattern settings are collected until a "v" message arrives
        //
        if (cmd.equals("type"       )) { _patternSettings.type          (val); return true; }
        // These calls only record a value; the view is not touched until "v" arrives.
        if (cmd.equals("name"       )) { _patternSettings.name          (val); return true; }
        if (cmd.equals("trigger"    )) { _patternSettings.trigger       (val); return true; }
        if (cmd.equals("location"   )) { _patternSettings.location      (val); return true; }
        if (cmd.equals("oversample" )) { _patternSettings.overSample    (val); return true; }
        if (cmd.equals("sampleoffset")){ _patternSettings.sampleOffset  (val); return true; }
        if (cmd.equals("signals"    )) { _patternSettings.signals       (val); return true; }

        if (cmd.equals("command")) {
            // Only "clear", in any case, acts; any other command value is still treated as
            // handled.
            if (val != null && val.equalsIgnoreCase("clear")) {

                HwGuiPanels guiPanels = (HwGuiPanels)getGuiComponent();
                guiPanels.clearOutPatterns();
            }

            return true;
        }
        
        if (cmd.equals("v"        )) {

            // The vectors are stored last, and the settings are pushed to the view only after they
            // are complete.
            _patternSettings.vectors(val);

            // update the view from the pattern-settings object
            ((HwGuiPanels)getGuiComponent()).setFrom(_patternSettings);

            // reset the pattern settings
            _patternSettings.clear();

            return true;
        }

        // The raw zoom text goes straight to the view, with no parsing here.
        if (cmd.equals("zoom")) {
            ((HwGuiPanels)getGuiComponent()).zoomMessageReceived(val);
            return true;
        }
    
        return super.parseSubMsg(cmd, val);
    }
}
