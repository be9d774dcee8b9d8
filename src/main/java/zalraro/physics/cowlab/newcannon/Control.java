package zalraro.physics.cowlab.newcannon;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A titled read-only text field above a slider. The slider works in tenths of a unit so a double
 * can be shown on an integer slider.
 */
public class Control extends JPanel implements ChangeListener
{
  JSlider slider;
  JTextField tf;

  Control(String name, double min, double max, double value)
  {
    // Clamp the start value into [min, max] before scaling, so the slider's initial position lies
    // inside its range.
    if (value > max)
      value = max;
    if (value < min)
      value = min;

    // Create a slider whose range is 10 times bigger than what it is.
    // This allows the slider to display a floating point number
    // while actually using a real range of numbers.
    slider = new JSlider((int)(min * 10), (int)(max * 10), (int)(value * 10));
    slider.addChangeListener(this);

    tf = new JTextField("" + getValue());
    tf.setEditable(false);
    tf.setBackground(Color.YELLOW);

    setBorder(new TitledBorder(name));
    setLayout(new GridLayout(2, 1));
    add(tf);
    add(slider);
  }

  /**
   * Keeps the text field in step with the slider. For example, slider value 437 is shown as 43.7.
   */
  public void stateChanged(ChangeEvent e)
  {
    tf.setText("" + slider.getValue() / 10.0);
  }
  
  /**
   * Always a multiple of 0.1: a start value of 4.35 reads back as 4.3, because the cast truncates
   * it to 43 tenths.
   */
  public double getValue()
  {
    return slider.getValue() / 10.0;
  }
  
  /**
   * Only the slider is disabled; the text field is already read-only.
   */
  public void setEnabled(boolean b)
  {
    slider.setEnabled(b);
  }
  
  public void setToolTipText(String s)
  {
    super.setToolTipText(s);
    slider.setToolTipText(s);
    tf.setToolTipText(s);
  }
}
