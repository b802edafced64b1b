/*
 * Shows RiString entries in a multi-select JList backed by an RiListModel and wrapped in a scroll
 * pane. Message text is split on RiriSep.RS into entries that either replace the list or are
 * appended to it. A user's selection change is first checked with the panel's
 * checkForModifications. When that returns true, the previous selection is restored; otherwise the
 * new index is recorded and a selection message is emitted. Changes made by the code itself
 * ("contents", "selection") raise _ignoreSelectionEvents around the change so they emit nothing.
 * Context-menu tags map to copy, select-all, delete and undo, and tags of 2000 and up are
 * forwarded to the panel.
 */
package ri.core.rtpanel;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ri.core.container.RiListModel;
import ri.core.panel.Emit;
import ri.core.riri.RiriSep;
import ri.core.util.ClipboardUtil;
import ri.core.util.RiString;

/**
 * This is a model of a widget. It does not implement a swing component.
 */
public class RtWidget_ListPane extends RtWidget_ {
    
    // instance vars -------------------------------------------------------------------
    
    private int _lastSelectionIndex = 0;
    /**
     * Set just before the previous index is restored, so the event caused by that restore is taken
     * up without a second modification check.
     */
    private boolean _reverting = false;
    /**
     * True while the code itself changes the selection, so the listener returns at once and emits
     * nothing.
     */
    private boolean _ignoreSelectionEvents = false;
    
    // constructor ---------------------------------------------------------------------
    
    /**
     * @param rtPanel                 - parent-most RtPanel
     */
    protected RtWidget_ListPane(RtPanel rtPanel) {
        
        super(rtPanel, "ListPane");

        RiListModel m = new RiListModel();
        JList jlist = new JList<>(m);
        jlist.setAutoscrolls(true);
        jlist.setCellRenderer(new RtList_CellRenderer());
        jlist.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION); 

        jlist.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {

                JList jlist = (JList)e.getSource();
                
                // getSelectedIndex gives -1 when nothing is selected.
                int ndx = jlist.getSelectedIndex();

                if (_ignoreSelectionEvents) return;  // no checks wanted

                // Only the final event of a drag or adjustment is handled, so one selection
                // produces one check and at most one message.
                if (e.getValueIsAdjusting()) return;

                // this event came from restoring the previous selection
                else if (_reverting) _reverting = false;

                else if (_rtPanel.checkForModifications()) {

                    // The flag has to be set before setSelectedIndex, because that call can fire
                    // this listener again before it returns.
                    _reverting = true;

                    jlist.ensureIndexIsVisible(_lastSelectionIndex);
                    jlist.setSelectedIndex(_lastSelectionIndex);
                }

                else {

                    // Becomes the index to fall back to the next time checkForModifications
                    // refuses a change.
                    _lastSelectionIndex = ndx;

                    jlist.ensureIndexIsVisible(ndx);

                    // the list contents may have changed meanwhile, so the selection can be null
                    //
                    RiString selected = (RiString)jlist.getSelectedValue();

                    // Nothing is emitted when the selected value is null.
                    if (selected != null)
                         _rtPanel.emitSmForSelectionEvent(_me, selected);
                }
            }
        });

        setGuiComponent(jlist);
        // The list and its scroll pane are created together, so the scroll pane always wraps this
        // list.
        _scrollPane = new JScrollPane(jlist);
    }
    
    // methods -------------------------------------------------------------------------

    public void doContextMenuAction_Copy() {

        JList<RiString> list = (JList<RiString>)getGuiComponent();

        Object[] oa = list.getSelectedValues();
        
        int oaLen = oa == null ? 0 : oa.length;

        // With no selection the clipboard is left untouched.
        if (oaLen == 0) return;

        String toPaste;

        // Several values are joined with newlines and no trailing newline, e.g. three selected
        // entries give "a\nb\nc".
        if (oaLen != 1) {
            
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < oaLen; ++i) {

                // RiString entries are copied in their emitSelfAsString form; any other object is
                // copied with toString.
                if (oa[i] instanceof RiString) sb.append(((RiString)oa[i]).emitSelfAsString());
                else                           sb.append(oa[i].toString());

                if (i != oaLen-1) sb.append("\n");
            }

            toPaste = sb.toString();

        } else if (oa[0] instanceof RiString) toPaste = ((RiString)oa[0]).emitSelfAsString();
        else                                  toPaste = oa[0].toString();

        ClipboardUtil.putToClipboard(toPaste);
    }

    public void doContextMenuAction_SelectAll() {

        JList<RiString> list = (JList<RiString>)getGuiComponent();
        // Selects from the first to the last index, e.g. 0 to 4 for a list of five.
        list.setSelectionInterval(0, list.getModel().getSize() - 1);
    }

    public void doContextMenuAction_Delete() {

        JList jlist = (JList)getGuiComponent();
        ((RiListModel)jlist.getModel()).clear(true);
    }

    @Override public Object getSelection() {

        JList<RiString> list = (JList<RiString>)getGuiComponent();
        // Returns only the first selected value, or null when nothing is selected.
        return list.getSelectedValue();
    }

    @Override public void handleMenuAction(RiString action, int actionTag) {

        switch (actionTag) {

            case RtWidget_Menu.ACTIONTAG_UNDO: doWidgetUndo();                                break;   // undo
            case RtWidget_Menu.ACTIONTAG_COPY: doContextMenuAction_Copy();                    break;   // copy
            case RtWidget_Menu.ACTIONTAG_DELETE: doContextMenuAction_Delete();                  break;   // delete
            case RtWidget_Menu.ACTIONTAG_SELECTALL: doContextMenuAction_SelectAll();               break;   // select all
            
            // Tags below 2000 that match none of the four cases are reported as errors and
            // otherwise ignored.
            default:
                  // tags from 2000 on are user-defined actions
                  if (actionTag >= 2000) {

                         // The action goes out through the panel together with this widget's menu
                         // widget.
                         _rtPanel.emitSmForMenuAction (_menuWidget, action, null);
                  } 
                  else Emit.out("Error: Unrecognized Context Menu action: "+action+" ("+actionTag+")");
                  break;            
       }     
    }
    
    @Override public void addWidgetComponent(RtWidget_ childWidget) throws IllegalActionException {
        
        if (childWidget instanceof RtWidget_Menu) setMenuWidget((RtWidget_Menu)childWidget);
        else throw new IllegalActionException("Attempted to add a non-menu widget to a List widget.");
    }

    /**
     * Builds the entries from val, then replaces or appends them and sends one interval-added
     * notice for the whole batch, not one per entry. Example: 3 entries already present and 2
     * appended gives initialSz 3, finalSz 5, then scrolls to index 4.
     */
    private void doFillList(String val, boolean doAppend, boolean doScrollToView) {

        JList            jlist = (JList)getGuiComponent();
        RiListModel      m     = (RiListModel)jlist.getModel();

        RiString[] ra = RiString.getAsArray(val, RiriSep.RS, -1);

        // A null array from getAsArray is treated as zero entries.
        int len = ra == null ? 0 : ra.length;

        // The model is cleared only when replacing; with nothing to add, the list ends up empty.
        if (!doAppend) m.clear(true);

        int initialSz = m.getSize();

        for (int i = 0; i < len; ++i) m.add(ra[i], false);

        int finalSz = m.getSize();

        m.fireIntervalAdded(initialSz, finalSz);

        // Scrolls only when asked and only if the list is not empty, so index -1 is never passed.
        if (doScrollToView && finalSz > 0) jlist.ensureIndexIsVisible(finalSz-1);
    }

    /**
     * Selects the first entry whose tag equals the tag of the given RiString. With no match, the
     * current selection is left as it was.
     */
    private void doSelectOn(RiString riString) {

        if (riString == null) return;

        RiString  entry;
        int       matchTag = riString.getTag();

        JList            jlist = (JList)getGuiComponent();
        RiListModel      m     = (RiListModel)jlist.getModel();

        int len = m.getSize();

        for (int ndx = 0; ndx < len; ++ndx) {

            entry = (RiString)m.getElementAt(ndx);

            // Null entries are skipped rather than compared.
            if (entry == null) continue;

            if (entry.getTag() == matchTag) {
                jlist.ensureIndexIsVisible(ndx);
                jlist.setSelectedIndex(ndx);
                return;
            }
        }
    }

    // process non-standard (i.e. no command ref is defined) messages received by this widget
    //
    @Override protected boolean parseSubMsg(String cmd, String val) {

        if (cmd.equals("contents")) {

            // Must be set before clearSelection, since clearing the selection also fires the
            // listener.
            _ignoreSelectionEvents = true;  // do this before we set them selected below.

            JList jlist = (JList)getGuiComponent();
            jlist.clearSelection();

            doFillList(val, false, false);
            // After a full replace, the view returns to the top instead of staying where the old
            // contents were scrolled.
            resetScrollbars();      // reset to top

            _ignoreSelectionEvents = false;

            return true;
        }

        if (cmd.equals("append")) {

            doFillList(val, true, true);
            return true;
        }

        if (cmd.equals("clear")) { doContextMenuAction_Delete(); return true; }

        if (cmd.equals("selection")) {

            // The flag keeps this programmatic selection from being checked or emitted as if the
            // user had made it.
            _ignoreSelectionEvents = true;  // do this before we set them selected below.
            doSelectOn(new RiString(val));
            _ignoreSelectionEvents = false;

            return true;
        }
    
        return super.parseSubMsg(cmd, val);
    }
}
