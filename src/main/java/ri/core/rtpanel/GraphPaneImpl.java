/*
 * A Swing panel that holds a JFreeChart XY line chart meant to be fed from a JDBC dataset. guiInit
 * builds the chart once, bound to whatever dataset the field holds at that moment. updateData
 * turns a MakeQuery into SQL and runs it on that dataset. closeDownConnection releases the dataset
 * and the connection and resets the remembered error.
 */
package ri.core.rtpanel;

import java.sql.Connection;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.jdbc.JDBCXYDataset;

import ri.core.panel.Emit;
import ri.core.rlinda.MakeQuery;

public class GraphPaneImpl
              extends JPanel
{

 private Connection _sqlConnection = null;

 /**
  * Remembers the last reported error so that a repeated identical error is printed only once.
  */
 private String _lastErrorMsg = null;
 private JDBCXYDataset _jdbcDataSet = null;
 private XYPlot _plot = null;
 private MakeQuery _makeQuery = null;

 //
 // =======================================================================
 public GraphPaneImpl( )
 {
  guiInit();
 }

 //
 // ----------------------------------------------------------
 private void guiInit()
 {
  JFreeChart chart =
      ChartFactory.createXYLineChart(
      "JDBC Chart/Rlinda Plot",
      "Index",
      "Y",
      _jdbcDataSet,
      PlotOrientation.VERTICAL,
      true,
      true,
      false
     );

  ChartPanel chartPanel = new ChartPanel(chart);
  chartPanel.setMouseWheelEnabled( true );
  setLayout( new java.awt.BorderLayout() );
  add( chartPanel, java.awt.BorderLayout.CENTER );
 }

 // --------------------------------------------------------------
 private void updateData()
 {
  try {
   String rlinda = "???";
   _makeQuery = new MakeQuery( rlinda );
   String sql = _makeQuery.toSql();
   // A null SQL becomes an empty string, leaving executeQuery to fail and the catch below to
   // report it.
   if( sql == null )
    sql = ""; // this will probably throw an exception

   _jdbcDataSet.executeQuery( sql );
  }
  catch( Exception e ) {
   String errMsg = e.getMessage();
   // An error is printed only when its message differs from the previous one.
   if( _lastErrorMsg == null || ! _lastErrorMsg.equals( errMsg )  ) {
    Emit.out("Error in updateData: "+errMsg );
    _lastErrorMsg = errMsg;
   }
  }
 }

 //
 // ----------------------------------------------------------
 private void closeDownConnection()
 {
  // Each close has its own try, so a failure closing the dataset still lets the connection close.
  try { _jdbcDataSet.close(); } catch( Exception e ) {}
  try { _sqlConnection.close(); } catch( Exception e ) {}

  _jdbcDataSet = null;
  _sqlConnection = null;

  // Clearing this means the first error after a reconnect is printed again.
  _lastErrorMsg = null;
 }


}
