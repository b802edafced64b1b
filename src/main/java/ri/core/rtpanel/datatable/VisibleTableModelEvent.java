package ri.core.rtpanel.datatable;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * This version is similar to TableModelEvent except it allows you to query a JTable to see if it contains any of the data changed
 * by this event. Ie, if the JTable shows the visible rectangle it contains the indices modified, this returns true. Else false (meaning
 * that there is no reason the Basic or other Table should update itself from the model change).
 */
public class VisibleTableModelEvent extends TableModelEvent {

    /**
     * Reused for every corner lookup, so isVisible allocates no Point per call.
     */
    private Point   _tmpPoint                    = new Point();
    private boolean _valid                       = false;        //returns false if need to recompute from table
    private int     _firstVisRow                 = 0;
    private int     _lastVisRow                  = 0;
    private int     _firstVisCol                 = 0;
    private int     _lastVisCol                  = 0;

    /**
     * All zeros give an UPDATE event for row 0 and column 0 until set() supplies the real range.
     */
    public VisibleTableModelEvent(TableModel source) {
        super (source, 0, 0, 0, 0);
    }

	public VisibleTableModelEvent(TableModel source, int row) {
        super (source, row);
    }

	public VisibleTableModelEvent(TableModel source, int firstRow, int lastRow) {
        super (source, firstRow, lastRow);
    }

	public VisibleTableModelEvent(TableModel source, int firstRow, int lastRow, int colm) {
        super (source, firstRow, lastRow, colm);
    }

	public VisibleTableModelEvent(TableModel source, int firstRow, int lastRow, int colm, int type) {
        super (source, firstRow, lastRow, colm, type);
    }

	/**
	 * Sets the coordinates of the region changed, which supports this visibility test
	 *
	 * @param	firstRow		beginning row
	 * @param	lastRow			ending row
	 * @param	colm			column
	 */
    public void  set      (int firstRow, int lastRow, int colm) {
        this.firstRow  = firstRow;
        this.lastRow   = lastRow;
        this.column    = colm;
        // A new range clears the cache, so the next isVisible call measures the table again.
        _valid         = false;
    }

	/**
	 * Invalidates the modified rectangle, so that it is recomputed
	 */
    public void reset() { _valid = false; }

    /**
	 * Returns true if the JTable contains these rows and columns as visible
	 *
	 * @param	table			currently active table
	 * @return				true if visible, else false
	 */
    public boolean isVisible (JTable table) {
        // The visible bounds are cached until set() or reset() clears _valid; after a scroll or
        // resize, call reset() before reusing the event.
        if (! _valid) {
            Rectangle visRect = table.getVisibleRect();
            _tmpPoint.x      = visRect.x;
            _tmpPoint.y      = visRect.y;
            _firstVisCol     = table.columnAtPoint (_tmpPoint);
            _firstVisRow     = table.rowAtPoint    (_tmpPoint);
            // This moves the point to the bottom-right corner of the visible rectangle.
            _tmpPoint.x     += visRect.width;
            _tmpPoint.y     += visRect.height;
            _lastVisCol      = table.columnAtPoint (_tmpPoint);
			// columnAtPoint returns -1 when the corner lies past the last column, so the last
			// column index is used instead.
			if        (_lastVisCol == -1) {
				  // col model?
				_lastVisCol = table.getColumnCount() - 1;
			}
            // rowAtPoint returns -1 when the corner lies below the last row, and the row count
            // then serves as the upper bound.
            if        ((_lastVisRow = table.rowAtPoint (_tmpPoint)) == -1) {  // col model?
                _lastVisRow  = table.getRowCount();
            }
            _valid = true;
        }
        // The row range must overlap the cached bounds; ALL_COLUMNS (-1) matches any visible column.
        if (lastRow>=_firstVisRow && firstRow<=_lastVisRow && (column==ALL_COLUMNS || column>=_firstVisCol && column<=_lastVisCol)) return true;
        return false;
    }




}
