package ri.core.rtpanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ri.core.guru.sm.GuruSystemMessage;
import ri.core.rtpanel.gridpane.GridDbTableModel;
import ri.core.rtpanel.gridpane.GridJTable;

/**
 * This is a model of a widget. It does not implement a swing component.
 */
public class RtWidget_GridPane extends RtWidget_ {

    // instance vars -------------------------------------------------------------------

    private GridDbTableModel _model = new GridDbTableModel();

    // constructor ---------------------------------------------------------------------

    /**
     * @param rtPanel                 - parent-most RtPanel
     */
    protected RtWidget_GridPane(RtPanel rtPanel) {
    
        super (rtPanel, "GridPane");
    
        // The table is built on the same _model that parseSubMsg updates, so every model command
        // below shows up in this table.
        GridJTable jtable = new GridJTable(_model, 4, true);
    
        setGuiComponent(jtable);
    }

    // methods -------------------------------------------------------------------------

    @Override public Object getSelection() {

        GridJTable jtable = (GridJTable)getGuiComponent();
        int[] selRows = jtable.getSelectedRows();   

        // A null or empty selection gives null, not an empty string.
        int cnt = selRows == null ? 0 : selRows.length;
        if (cnt == 0) return null;

        StringBuilder sb = new StringBuilder();
        int ccnt = _model.getColumnCount();

        // Cells are joined with commas and every row ends with a newline, the last one included.
        // For example, 2 rows of 3 columns give "a,b,c\nd,e,f\n".
        for (int i = 0; i < cnt; i++) {
            for (int j = 0; j < ccnt; j++) {

                sb.append(_model.getValueAt(selRows[i], j));
                if (j < ccnt-1) sb.append(",");
            }
            sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * Only a menu may be attached. Any other child throws, so a grid never holds child widgets.
     */
    @Override public void addWidgetComponent(RtWidget_ childWidget) throws IllegalActionException {
    
        if (childWidget instanceof RtWidget_Menu) setMenuWidget((RtWidget_Menu)childWidget);
        else throw new IllegalActionException("Attempted to add a non-menu widget to a GridPane widget.");
    }

    /**
     * No grid-specific setup is done here; the base action is the whole behaviour.
     */
    @Override public void doCreateViewAction() {

        // do standard action created by RiGuiView implementations
        //
        super.doCreateViewAction();
    }

    // process non-standard (i.e. no command ref is defined) messages received by this widget
    //
    @Override
    protected boolean parseSubMsg(String cmd, String val) {

        // strip a single trailing space from the value
        //
        if (val != null && val.endsWith(" ")) val = val.substring(0, val.length()-1);
    
        // Exactly one trailing space is removed before any setter sees the value. A null val is
        // passed on unchanged, but cmd must not be null.
        if (cmd.equals("color"              )) _model.setColor        (val);
    
        else if (cmd.equals("columntitles"  )) _model.setColumnTitles(val);
    
        else if (cmd.equals("columns"       )) _model.setColumns      (val);
        else if (cmd.equals("databasechannel")) _model.setDatabaseChannel(val);

        else if (cmd.equals("display"       )) _model.setDisplay      (val);
    
        else if (cmd.equals("find"          )) _model.setFindTuple    (val);
    
        else if (cmd.equals("function"      )) _model.addFunction     (val);
    
        else if (cmd.equals("numcolumns"    )) _model.setDisplayedColCnt(val);

        // remove all shelves with a specific rlindaName
        else if (cmd.equals("rlindaclear"   )) _model.doRlindaClear(val);

            // the val is: <columnNum> LIKE <match pstring>
        //
        else if (cmd.equals("rule"          )) _model.addRule         (val);

            // val: <col #> <0|1>
        //
        else if (cmd.equals("sort"          )) _model.setSort         (val);
    
            // we do not guarantee that the display will always have a valid table name or
            // valid fields matched to tuple contents. so it is possible that you can hurt
            // yourself with this command ...
            //
        else if (cmd.equals("table"         )) _model.setTable        (val);
    
            // called after a table and display are set
            //
        else if (cmd.equals("tuple"         )) _model.setTuple        (val);

        // listen to the schema channel and notify the model when the testplan changes
        //
        else if (cmd.equals("schemachannel"      )) {
            
            // Each schemachannel message registers another listener on the top window. The event
            // source is cast to GuruSystemMessage, so any other source type throws
            // ClassCastException inside the listener.
            _rtPanel.getTopWindow().setUpdateChannel(val, new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {  
                    GuruSystemMessage sm = (GuruSystemMessage)e.getSource();
                    _model.testplanChanged(sm);
                } 
            } );
        }

        else if (cmd.equals("updatechannel"      )) {
    
            // Same pattern as schemachannel, but these messages go to dataUpdated instead of
            // testplanChanged.
            _rtPanel.getTopWindow().setUpdateChannel(val, new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {  
                    GuruSystemMessage sm = (GuruSystemMessage)e.getSource();
                    _model.dataUpdated(sm);
                } 
            } );
        }
    
        else return super.parseSubMsg(cmd, val);
    
        // Every command matched above is reported as handled. Unmatched commands return whatever
        // the base class decides.
        return true;
    }

}
