/*
 * Wraps a Swing JScrollBar as a panel widget. Each change to the bar's value is sent to the panel
 * as a selection event carrying the value as a string, and getSelection returns that same string.
 * Text commands in parseSubMsg set the bar's orientation, range, increments, enabled state and
 * value, and pass any other command to the superclass.
 */
package ri.core.rtpanel;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JScrollBar;

import ri.core.util.RiString;
import ri.core.util.Util;

public class RtWidget_Scrollbar extends RtWidget_
{
  protected RtWidget_Scrollbar(RtPanel rtPanel)
  {
	  super(rtPanel, "Scrollbar");
		JScrollBar sbar = new JScrollBar();
		setGuiComponent(sbar);
		// Any value change fires this, including changes made by the "value", "min" or "max"
		// commands below, so those also emit a selection event.
		sbar.addAdjustmentListener(new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) 
			{
				JScrollBar sbar = (JScrollBar) getGuiComponent();
				RiString eventValue = new RiString(""+sbar.getValue());
				_rtPanel.emitSmForSelectionEvent(RtWidget_Scrollbar.this, eventValue);
			}
		});
	    sbar.addMouseWheelListener(new MouseWheelListener() {
	    		@Override
	    		public void mouseWheelMoved(MouseWheelEvent e) 
	    		{
	    			// Wheel scrolling moves the bar only while shift is held
	    			if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
	    				JScrollBar sbar = (JScrollBar) getGuiComponent();
	    				// The sign gives the wheel direction. The bar's model keeps the new value
	    				// inside the min..max range.
	    				int amt = e.getUnitsToScroll();
	    				if (e.isShiftDown())
	    					sbar.setValue(sbar.getValue()+amt); 
	    			} 
	    		}
	    });
  }    
  
	/** @return The current scrollbar value as a string */
  @Override
  public Object getSelection() 
  {
  	JScrollBar sbar = (JScrollBar) getGuiComponent();
  	return ""+sbar.getValue();
  }	
	
  @Override
  public void addWidgetComponent(RtWidget_ childWidget) throws IllegalActionException
  {
	  // A menu child is only installed as the context menu. No list of children is kept, and any
	  // other child type is rejected.
	  if (childWidget instanceof RtWidget_Menu) {		
	    setMenuWidget((RtWidget_Menu) childWidget);			// Install as a 'contextual' menu, ie show on rt-click.
	  }
	  else
	    throw new IllegalActionException("Attempted to add a non-menu widget to a Scrollbar widget.");
  }

  /** Handle Swing Scrollbar-specific commands.
      <br>cmd="orientation", val="vert", val="horiz"
      <br>cmd="min", val="0"..."100", minimum value
      <br>cmd="max", val="0"..."100", maximum value
      <br>cmd="blockincrement", val="10", an integer 
      <br>cmd="unitincrement", val="1", an integer
      <br>cmd="value", val="0"..."100", the current value
      <br>cmd="enabled", val="0","1" or "false","true"
  */
  @Override
  protected boolean parseSubMsg(String cmd, String val) {
  	
  	JScrollBar sbar = (JScrollBar) getGuiComponent();
    // Lowercasing lets "HORIZ" or "True" match. A null value becomes "" so startsWith cannot
    // throw.
    val = (val==null) ? "" : val.toLowerCase();

  	if (cmd.equals("orientation")) {
  		// Any other value, such as "vert" or "", sets the bar vertical.
  		if (val.startsWith("horiz"))
  			sbar.setOrientation(JScrollBar.HORIZONTAL);
  		else
  			sbar.setOrientation(JScrollBar.VERTICAL);
  		return true;
  	}
  	if (cmd.equals("min")) {
  		sbar.setMinimum(Util.intFrom(val, 0));
  		return true;
  	}
  	if (cmd.equals("max")) {
  		sbar.setMaximum(Util.intFrom(val, 100));
  		return true;
  	}
  	if (cmd.equals("blockincrement")) {
  		sbar.setBlockIncrement(Util.intFrom(val, 10));
  		return true;
  	}
  	if (cmd.equals("unitincrement")) {
  		sbar.setUnitIncrement(Util.intFrom(val, 1));
  		return true;
  	}
  	if (cmd.equals("enabled")) {
  		sbar.setEnabled(Util.boolFrom(val, false));
  		return true;
  	}
  	if (cmd.equals("value")) {
  		sbar.setValue(Util.intFrom(val, 0));
  		return true;
  	}

    // Unmatched commands reach the superclass with val already lowercased and null turned into "".
    return super.parseSubMsg(cmd, val);
  }

}
