/*
 * Holds the GUI components of child widgets in a JPanel laid out by RtPanelLayout, with each
 * child's frame ratio passed as its layout constraint. A menu child becomes this widget's menu and
 * is not placed in the panel. While the "singleselect" message has turned single-select mode on,
 * each button child added joins one ButtonGroup, so selecting one deselects the others. Buttons
 * added before the flag is set stay ungrouped.
 */
package ri.core.rtpanel;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ri.core.panel.Emit;

/**
 * This is a model of a widget. It does not implement a swing component.
 */
public class RtWidget_GroupPane extends RtWidget_ {

    // instance vars -------------------------------------------------------------------

    private ButtonGroup _butnGroup = new ButtonGroup();
    /**
     * Whatever button was last passed to setlastSelection; null until then.
     */
    private AbstractButton _lastButton = null;
    /**
     * Read only when a child is added, so "singleselect" must arrive before the buttons it should
     * group.
     */
    boolean _singleSelect = false;

    // constructor ---------------------------------------------------------------------

    /**
     * @param rtPanel                 - parent-most RtPanel
     */
    protected RtWidget_GroupPane(RtPanel rtPanel) {
    
        super(rtPanel, "GroupPane");
    
        JPanel pnl = new JPanel(new RtPanelLayout());

        setGuiComponent(pnl);
    }

    // methods -------------------------------------------------------------------------

    public AbstractButton getlastSelection() {
        return _lastButton;
    }

    public void setlastSelection(AbstractButton butn) {
        _lastButton = butn;
    }

    @Override public boolean isSingleSelectPane() {
        return _singleSelect;
    }

    @Override public void addWidgetComponent(RtWidget_ childWidget) {
    
        if (childWidget instanceof RtWidget_Menu) setMenuWidget((RtWidget_Menu)childWidget);
    
        else {
            JComponent m = childWidget.getGuiComponent();
        
            // When the child supplies a scroll pane, the scroll pane is placed instead of the bare
            // component.
            JScrollPane spane = childWidget.getScrollPane();

            // Only AbstractButton components join the group; labels, panels and other components
            // are placed without grouping.
            if (_singleSelect && m instanceof AbstractButton) _butnGroup.add((AbstractButton)m);
        
            String frameRatio = childWidget.getFrameRatio();
        
            // a null frameRatio is allowed; a warning is emitted below
            //
            getGuiComponent().add(frameRatio, spane == null ? m : spane);
        
            // The warning comes after the add, so the child is still placed even without layout
            // info.
            if (frameRatio == null) Emit.out("Warning: "+childWidget._widgetDescription+
                                            " placed inside of "+_widgetDescription+" w/o layout info (i.e. frameRatio)");
        }
    }

    // process non-standard (i.e. no command ref is defined) messages received by this widget
    //
    @Override protected boolean parseSubMsg(String cmd, String val) {
    
        if (cmd.equals("singleselect"              )) {
    
            // Any value other than "true" (any case), e.g. "yes", turns single-select off.
            if (val.equalsIgnoreCase("true")) _singleSelect = true;
            else _singleSelect = false;
        
            return true;
        }

        else return super.parseSubMsg(cmd, val);
    }
}
