/*
 * Runs the cannon simulation as an applet. init reads page parameters with fallback defaults,
 * shows a progress bar while the sprite images load, builds the slider Controls and the
 * CannonCanvas that receives them, then swaps in the full layout and last loads sounds into the
 * shared AudioDB. After that the class only relays events: button presses fire or reset, checkbox
 * changes set the drag, vector and snapshot flags, and angle or distance slider moves update the
 * canvas and redraw it. The Controls must exist before the canvas is built because they are passed
 * to its constructor.
 */
package zalraro.physics.cowlab.newcannon;

import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;

import javax.swing.Box;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NewCannon extends JApplet implements ActionListener, ItemListener, ChangeListener
{
  Control angle;
  AudioDB audioDB = new AudioDB();
  AudioClip boom;
  CannonCanvas cc;
  Control density;
  JCheckBox drag = new JCheckBox("Drag");
  Control gravity;
  AudioClip idiot;
  Control radius;
  AudioClip reload;
  AudioClip shoot;
  JCheckBox snapshots = new JCheckBox("Snapshots");
  AudioClip thud;
  JTextField time = new JTextField("0.0");
  JCheckBox vectors = new JCheckBox("Vectors");
  Control velocity;
  Control wind;
  Control distance;

  /**
   * JButton uses its label as the action command by default, so these strings must match the
   * button texts "Fire" and "Reset"; any other command is ignored.
   */
  public void actionPerformed(ActionEvent e)
  {
    if (e.getActionCommand().equals("Fire"))
      cc.fire();
    else if (e.getActionCommand().equals("Reset"))
      cc.reset();
  }

  /**
   * Copies the current values of six sliders into a fresh Settings; distance is not included, and
   * the angle stays in degrees here, unlike the radians sent by stateChanged.
   */
  private Settings getSettings()
  {
    Settings param = new Settings();

    param.setAngle(angle.getValue());
    param.setVelocity(velocity.getValue());
    param.setGravity(gravity.getValue());
    param.setWind(wind.getValue());
    param.setAirDensity(density.getValue());
    param.setRadius(radius.getValue());

    return param;
  }

  /**
   * getParameter yields null when the page defines no such parameter, and only then is the default
   * used; an empty value is returned as it is.
   */
  private String getStringParam(String name, String s)
  {
    String value = getParameter(name);

    if (value != null)
      return value;
    else
      return s;
  }

  /**
   * An absent or empty parameter gives the default, but any other text goes to
   * Boolean.parseBoolean, which is true only for "true" in any letter case, so "yes" yields false
   * rather than the default.
   */
  private boolean getBooleanParam(String name, boolean b)
  {
    String value = getStringParam(name, "");

    if (value.length() > 0)
      return Boolean.parseBoolean(value);
    else
      return b;
  }

  /**
   * An unparsable value such as "abc" is dropped silently and the default is returned.
   */
  private double getDoubleParam(String name, double d)
  {
    double result = d;
    String value = getStringParam(name, "");

    if (value.length() > 0)
    {
      try
      {
        result = Double.parseDouble(value);
      }
      catch (NumberFormatException e)
      {}
    }

    return result;
  }

  /**
   * The value is parsed as a double and rounded with Math.rint, which rounds halves to even: "2.5"
   * gives 2 and "3.5" gives 4.
   */
  private int getIntegerParam(String name, int n)
  {
    return (int)Math.rint(getDoubleParam(name, n));
  }

  public void init()
  {
    // Every change_* flag and allow_reset defaults to true, so a control stays usable unless the
    // page sets it to false.
    boolean changeAngleValue = getBooleanParam("change_angle", true);
    boolean changeVelocityValue = getBooleanParam("change_velocity", true);
    boolean changeGravityValue = getBooleanParam("change_gravity", true);
    boolean changeWindValue = getBooleanParam("change_wind", true);
    boolean changeDensityValue = getBooleanParam("change_density", true);
    boolean changeRadiusValue = getBooleanParam("change_radius", true);
    boolean changeSnapshotsValue = getBooleanParam("change_snapshots", true);
    boolean changeVectorsValue = getBooleanParam("change_vectors", true);
    boolean changeDragValue = getBooleanParam("change_drag", true);
    boolean allowResetValue = getBooleanParam("allow_reset", true);
    double angleValue = getDoubleParam("angle", 45);
    double velocityValue = getDoubleParam("velocity", 800);
    double gravityValue = getDoubleParam("gravity", 9.8);
    double windValue = getDoubleParam("wind", 0.0);
    double densityValue = getDoubleParam("density", 1.0);
    double radiusValue = getDoubleParam("radius", 4.3);
    int altitudeValue = getIntegerParam("altitude", 0);
    int shotsValue = getIntegerParam("shots", 6);
    boolean targetFallsValue = getBooleanParam("target_falls", false);
    // The image name is appended to "resource/", so it must name a file in that classpath folder.
    String imageNameValue = getStringParam("image", "mx-soldiers-sprite.png");
    boolean snapshotsValue = getBooleanParam("snapshots", false);
    boolean vectorsValue = getBooleanParam("vectors", false);
    boolean dragValue = getBooleanParam("drag", true);

    // Replace contentPane with one that displays a progress bar during
    // initialization.

    JProgressBar status = new JProgressBar(0, 6);
    status.setStringPainted(true);
    status.setPreferredSize(new Dimension(300, 35));
    status.setMaximumSize(new Dimension(300, 35));
    status.setMinimumSize(new Dimension(300, 35));

    Box box = Box.createHorizontalBox();
    box.add(Box.createHorizontalGlue());
    box.add(status);
    box.add(Box.createHorizontalGlue());

    JPanel loaderPanel = new JPanel(new BorderLayout());
    loaderPanel.add(box);
    setContentPane(loaderPanel);

    status.setValue(1);
    status.setString("Starting...");
    repaint();

    // Load images.

    status.setValue(2);
    status.setString("Loading images...");
    repaint();

    ClassLoader cl = getClass().getClassLoader();

    Image cannon = getImage(cl.getResource("resource/us-cannon-barrel-sprite.png"));
    Image cannonBody = getImage(cl.getResource("resource/us-cannon-body-sprite.png"));
    Image target = getImage(cl.getResource("resource/" + imageNameValue));
    Image explosion = getImage(cl.getResource("resource/explode.gif"));
    Image balloon = getImage(cl.getResource("resource/balloon.gif"));
    Image burn = getImage(cl.getResource("resource/fire1.gif"));
    Image angle_im = getImage(cl.getResource("resource/angle3.gif"));
    Image bullet = getImage(cl.getResource("resource/bullet.gif"));

    // Scaled copies also load asynchronously, so the tracker below waits on these scaled versions
    // rather than on the originals.
    target = target.getScaledInstance(75, 50, Image.SCALE_SMOOTH);
    bullet = bullet.getScaledInstance(20, 7, Image.SCALE_SMOOTH);

    MediaTracker mt = new MediaTracker(this);

    mt.addImage(cannon, 0);
    mt.addImage(target, 1);
    mt.addImage(explosion, 2);
    mt.addImage(balloon, 3);
    mt.addImage(burn, 4);
    mt.addImage(angle_im, 5);
    mt.addImage(bullet, 6);
    mt.addImage(cannonBody, 7);

    try
    {
      // Blocks until every tracked image has finished loading or failed; an interruption is only
      // printed, and init carries on.
      mt.waitForAll();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    status.setValue(3);
    status.setString("Setting parameters...");
    repaint();

    URL redirect = null;

    // Control clamps the start value into its range and stores it times ten as an int slider
    // value, so an angle parameter of 120 starts at 89, and 45 is held as 450.
    angle = new Control("Angle (degrees)", 0, 89, angleValue);
    velocity = new Control("Velocity (m/s)", 0, 2000, velocityValue);
    gravity = new Control("Gravity (m/s^2)", 1, 100, gravityValue);
    wind = new Control("Wind (m/s)", -50, 50, windValue);
    density = new Control("Air Density (kg/m^3)", 1, 10, densityValue);
    radius = new Control("Radius (cm)", 1, 10, radiusValue);
    // Distance is not a page parameter; it always starts at 700 m, the top of its range.
    distance = new Control("Distance (m)", 200, 700, 700);

    status.setValue(4);
    status.setString("Building cannon canvas...");
    repaint();

    // Only the angle and distance sliders notify this applet; their changes reach the canvas
    // through stateChanged.
    angle.slider.addChangeListener(this);
    distance.slider.addChangeListener(this);

    // The canvas gets the applet width and the applet height less 190 pixels. The time field, the
    // Controls and audioDB are the same objects the applet keeps, so the clips loaded into audioDB
    // later are in the instance the canvas holds.
    cc = new CannonCanvas(
      getWidth(), getHeight() - 190, altitudeValue, shotsValue,
      targetFallsValue,
      angle, velocity, gravity, wind, density, radius, distance, time,
      cannon, cannonBody, target, explosion, balloon, burn, angle_im, bullet, shoot, boom, thud, idiot,
      reload, redirect, audioDB);

    Ruler ruler = new Ruler(getWidth(), 25);

    JPanel bottom_panel = new JPanel(new GridLayout(2, 4));

    JPanel top_panel = new JPanel(new BorderLayout());

    JButton fire_button = new JButton("Fire");
    fire_button.setForeground(Color.black);
    fire_button.setBackground(Color.red);
    fire_button.addActionListener(this);

    JButton reset_button = new JButton("Reset");
    reset_button.setForeground(Color.black);
    reset_button.setBackground(Color.lightGray);
    reset_button.addActionListener(this);

    // Listeners are added before setSelected, so a page value that changes a box fires
    // itemStateChanged at once; cc must already exist by then.
    drag.addItemListener(this);
    vectors.addItemListener(this);
    snapshots.addItemListener(this);

    drag.setSelected(dragValue);
    vectors.setSelected(vectorsValue);
    snapshots.setSelected(snapshotsValue);

    drag.setToolTipText("Enable/disable drag on cannonball");
    vectors.setToolTipText("Disply horizontal and vertical velocity components");
    snapshots.setToolTipText("Display cannonball track on screen");

    // Setup top panel.

    top_panel.add("North", cc);
    top_panel.add("South", ruler);

    // Setup view panel.

    status.setValue(5);
    status.setString("Building controls...");
    repaint();

    time.setEditable(false);
    time.setBackground(Color.YELLOW);

    JPanel time_panel = new JPanel(new GridLayout(2, 1));
    time_panel.add(time);
    time_panel.setBorder(new TitledBorder("Time Aloft (seconds)"));


    // Setup control panel.

    JPanel control_panel = new JPanel(new BorderLayout());
    control_panel.add("North", snapshots);
    control_panel.add("West", drag);
    control_panel.add("East", vectors);
    control_panel.setBorder(new TitledBorder("Options"));

    JPanel button_panel = new JPanel(new GridLayout(1, 2));
    button_panel.add(fire_button);
    button_panel.add(reset_button);

    // Bottom panel contains controls.
    // Note:
    //         Even though there are eight cells in the grid, only seven
    //         controls are used.  The eighth cell is filled with the
    //         'control_panel' panel.

    bottom_panel.add(angle);
    bottom_panel.add(velocity);
    bottom_panel.add(gravity);
    bottom_panel.add(wind);
    bottom_panel.add(density);
    bottom_panel.add(radius);
    bottom_panel.add(distance);
    bottom_panel.add(control_panel);

    // Set border and enable/disable buttons and controls.

    bottom_panel.setBorder(new EtchedBorder());

    // Control.setEnabled disables only its slider and leaves the value field showing; distance is
    // never disabled.
    angle.setEnabled(changeAngleValue);
    velocity.setEnabled(changeVelocityValue);
    gravity.setEnabled(changeGravityValue);
    wind.setEnabled(changeWindValue);
    density.setEnabled(changeDensityValue);
    radius.setEnabled(changeRadiusValue);

    drag.setEnabled(changeDragValue);
    vectors.setEnabled(changeVectorsValue);
    snapshots.setEnabled(changeSnapshotsValue);

    reset_button.setEnabled(allowResetValue);

    // Setup cannon canvas.

    cc.enableDrag(dragValue);
    cc.showVectors(vectorsValue);
    cc.showSnapshots(snapshotsValue);

    // Add panels and buttons

    JPanel panel = new JPanel(new BorderLayout());

    // Canvas and ruler sit at the top, the buttons at the bottom, and the control grid fills the
    // remaining centre space.
    panel.add("North", top_panel);

    panel.add("South", button_panel);

    panel.add("Center", bottom_panel);

    // Replacing the content pane discards the progress bar.
    setContentPane(panel);

    repaint();

    // Load audio clips after applet is repainted.

    loadAudio();

  }

  /**
   * Sends all three checkbox states whichever box changed, so the canvas flags always match the
   * boxes.
   */
  public void itemStateChanged(ItemEvent e)
  {
    cc.enableDrag(drag.isSelected());
    cc.showVectors(vectors.isSelected());
    cc.showSnapshots(snapshots.isSelected());
  }

  /**
   * Fires for either slider and pushes both values. The angle goes out in radians, so a slider at
   * 450 gives 45.0 degrees and about 0.785 radians, while distance stays in metres.
   */
  public void stateChanged(ChangeEvent e)
  {
    cc.setAngle(Math.toRadians(angle.getValue()));
    cc.setDistance(distance.getValue());
    cc.repaint();
  }

  /**
   * Runs last in init, so the finished layout is shown before the sound files load; the clips go
   * into the AudioDB instance the canvas already holds.
   */
  private void loadAudio()
  {
    ClassLoader cl = getClass().getClassLoader();

    audioDB.setShoot(getAudioClip(cl.getResource("resource/shoot.au")));
    audioDB.setBoom(getAudioClip(cl.getResource("resource/explode.au")));
    audioDB.setThud(getAudioClip(cl.getResource("resource/thud.au")));
    audioDB.setIdiot(getAudioClip(cl.getResource("resource/eeediot.wav")));
    audioDB.setReload(getAudioClip(cl.getResource("resource/reload.wav")));
  }
}
