/*
 * Hosts a LogicScopeSimple component and passes the text of each "contents" message unchanged to
 * its addPattern. A menu is the only child it accepts; every other message goes to the base class.
 */
package ri.core.rtpanel;

import ri.core.rtpanel.logicscopesimple.LogicScopeSimple;

public class RtWidget_LogicScopeSimple extends RtWidget_ {                    

    // constructor ---------------------------------------------------------------------

    /**
     * @param rtPanel                 - parent-most RtPanel
     */
    protected RtWidget_LogicScopeSimple(RtPanel rtPanel) {

        super(rtPanel, "LogicScopeSimple");

        LogicScopeSimple scopegui = new LogicScopeSimple();

        setGuiComponent(scopegui);
    }

    // methods -------------------------------------------------------------------------

    @Override public Object getSelection() {
        return null;
    }

    /**
     * Any child other than a menu is refused with an exception.
     */
    @Override public void addWidgetComponent(RtWidget_ childWidget) throws IllegalActionException {

        if (childWidget instanceof RtWidget_Menu) setMenuWidget((RtWidget_Menu)childWidget);
        else throw new IllegalActionException("Attempted to add a non-menu widget to a LogicScopeSimple widget.");
    }

    // process non-standard (i.e. no command ref is defined) messages received by this widget
    //
    @Override protected boolean parseSubMsg(String cmd, String val) {

        if (cmd.equals("contents")) {

            LogicScopeSimple scopegui = (LogicScopeSimple)getGuiComponent();
            // Unlike the LogicAnal widget, the text is passed on without turning RS characters
            // into newlines.
            scopegui.addPattern(val);

            return true;
        }

        else return super.parseSubMsg(cmd, val);
    }
}
