package ri.core.rtpanel.datatable;

import java.sql.ResultSet;
import java.sql.SQLException;

import ri.core.dbase.ResultsFetcher;

/**
 * Applies a query designed to return just one row with one column, returning this integer value.
 * The result will be the default value if there is no return. Therefore this query must be a one-row one-column return.
 */
public class RowColResultsFetcher implements ResultsFetcher {

    /**
     * Holds the constructor default until a fetch finds a row, so an empty result leaves that
     * default.
     */
    private int _result;

	/**
	 * Constructor
	 *
	 * @param 	defaultValue 		value returned if nothing fetched
	 */
    public RowColResultsFetcher (int defaultValue) {
		_result = defaultValue;
	}

	public int    getResult      ()    { return _result; }
    /**
     * Only the first column of the first row is read, and any further rows are ignored.
     */
    public void   fetch          (ResultSet results) 					throws SQLException 		{ if (results.next()) _result = results.getInt (1); }
    public void   fetchException ( Exception e)        					{; }

 }
