/*
 * Tests for the cannon applet that open it in a window through AppletHost and act as a user would,
 * by passing page parameters, clicking buttons, moving sliders and dispatching mouse events. Most
 * tests fire shots with the shoot helper, which waits for the animation to stop before checking
 * the applet's fields, the order of recorded sounds and the colours of pixels painted into an
 * image. The helpers count pixels with a colour tolerance so that antialiased edges still match.
 */
package zalraro.physics.cowlab.newcannon;

import static org.junit.Assert.*;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import applethost.AppletHost;

/**
 * Drives the applet in the stand-in host as a user would: page parameters, buttons, sliders,
 * option boxes and mouse events.
 */
public class NewCannonTest
{
  /**
   * Holds the names of played clips in order, so tests can assert the sound sequence. The list is
   * synchronized so it can be filled from whichever thread plays the clips.
   */
  private final List<String> played = Collections.synchronizedList(new ArrayList<>());
  /**
   * JUnit makes a new instance for each test, so this stays null for the ruler test, which opens
   * no applet.
   */
  private AppletHost host;

  /**
   * Keeps the clips the applet loaded for itself, which the parameter test needs in order to check
   * that they are non-null.
   */
  private NewCannon start(String... params)
  {
    NewCannon app = new NewCannon();
    host = new AppletHost(app, params).open();
    return app;
  }

  /**
   * Replaces all five clips after start with recording clips, so later shots add their names to
   * played instead of making sound.
   */
  private NewCannon open(String... params)
  {
    NewCannon app = start(params);
    app.audioDB.setShoot(clip("shoot"));
    app.audioDB.setBoom(clip("boom"));
    app.audioDB.setThud(clip("thud"));
    app.audioDB.setIdiot(clip("idiot"));
    app.audioDB.setReload(clip("reload"));
    return app;
  }

  @After
  public void close()
  {
    // Disposing the frame stops each test's window from staying open while later tests run.
    if (host != null)
      host.frame.dispose();
  }

  private AudioClip clip(String name)
  {
    return new AudioClip()
    {
      public void play() { played.add(name); }
      public void loop() {}
      public void stop() {}
    };
  }

  private static AbstractButton button(Container c, String text)
  {
    // Searches depth first in component order and returns the first button whose text matches
    // exactly. It returns null if none matches, so a missing label shows up as a
    // NullPointerException at doClick.
    for (Component k : c.getComponents())
    {
      if (k instanceof AbstractButton && text.equals(((AbstractButton)k).getText()))
        return (AbstractButton)k;
      AbstractButton found = k instanceof Container ? button((Container)k, text) : null;
      if (found != null)
        return found;
    }
    return null;
  }

  /** Clicks Fire and waits until the shot, hit and reload are over. */
  private void shoot(NewCannon app) throws Exception
  {
    button(app, "Fire").doClick();
    land(app);
  }

  private static void land(NewCannon app) throws Exception
  {
    // Polls every 10 ms for at most 3000 rounds, about 30 seconds, and then fails if the shot is
    // still running.
    for (int i = 0; i < 3000 && app.cc.isRunning(); i++)
      Thread.sleep(10);
    assertFalse(app.cc.isRunning());
  }

  private static BufferedImage paint(Component c) throws Exception
  {
    // Paints at the component's current size, so a zero width or height makes the BufferedImage
    // constructor throw.
    BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
    // Painting runs on the event thread, and invokeAndWait blocks until the image is complete.
    SwingUtilities.invokeAndWait(() -> c.paint(img.getGraphics()));
    return img;
  }

  /** Counts the pixels of about the given colour, allowing for antialiasing. */
  private static int count(BufferedImage img, int x, int y, int w, int h, Color color)
  {
    int n = 0;
    for (int i = x; i < x + w; i++)
      for (int j = y; j < y + h; j++)
      {
        Color c = new Color(img.getRGB(i, j));
        // Uses the sum of the channel differences. For example, an antialiased pixel (200, 0, 200)
        // is 55 + 0 + 55 = 110 from magenta, so it is not counted.
        if (Math.abs(c.getRed() - color.getRed()) + Math.abs(c.getGreen() - color.getGreen())
          + Math.abs(c.getBlue() - color.getBlue()) < 100)
          n++;
      }
    return n;
  }

  @Test
  public void startReadsParametersLoadsImagesAndSounds()
  {
    // Expects the unparsable angle to fall back to 45 and the velocity of 5000 to be capped at
    // 2000.
    NewCannon app = start("angle=abc", "velocity=5000", "wind=-12.5", "change_wind=false",
      "allow_reset=false", "drag=false", "vectors=true");
    assertEquals(45.0, app.angle.getValue(), 0);
    assertEquals(2000.0, app.velocity.getValue(), 0);
    assertEquals(-12.5, app.wind.getValue(), 0);
    assertFalse(app.wind.slider.isEnabled());
    assertTrue(app.gravity.slider.isEnabled());
    assertFalse(button(app, "Reset").isEnabled());
    assertFalse(app.cc.drag_enabled);
    assertTrue(app.cc.show_vectors);
    assertEquals(80, app.cc.cannon_width);
    assertEquals(75, app.cc.target_width);
    assertEquals(410, app.cc.HEIGHT);
    for (AudioClip clip : new AudioClip[] {app.audioDB.getShoot(), app.audioDB.getBoom(),
      app.audioDB.getThud(), app.audioDB.getIdiot(), app.audioDB.getReload()})
      assertNotNull(clip);
  }

  @Test
  public void fireFliesOneBallAtATimeUntilNoneAreLeft() throws Exception
  {
    NewCannon app = open("velocity=30", "drag=false", "shots=2");
    button(app, "Fire").doClick();
    assertTrue(app.cc.isRunning());
    // A second click while the ball is in flight launches nothing: remaining drops only from 2 to
    // 1.
    button(app, "Fire").doClick();
    assertEquals(1, app.cc.remaining);
    land(app);
    assertEquals(List.of("shoot", "thud", "reload"), played);
    assertEquals(4.32, app.cc.time, 1e-9);
    assertEquals("4.32", app.time.getText());
    assertEquals(91.8, app.cc.bx, 0.5);
    assertFalse(app.cc.hit || app.cc.hit_cannon);
    shoot(app);
    // This third Fire comes with no balls left, so it adds no sounds and land returns at once. The
    // final shot also plays no reload.
    shoot(app);
    assertEquals(0, app.cc.remaining);
    assertEquals(List.of("shoot", "thud", "reload", "shoot", "thud"), played);
  }

  @Test
  public void ballLandingUnderTheTargetDestroysIt() throws Exception
  {
    NewCannon app = open("velocity=83", "drag=false");
    shoot(app);
    assertTrue(app.cc.hit && app.cc.burning);
    assertFalse(app.cc.hit_cannon);
    assertEquals(List.of("shoot", "thud", "boom", "reload"), played);
  }

  @Test
  public void fallingTargetHitInTheAirLeavesItsShadow() throws Exception
  {
    // The target starts at altitude 680 and falls, and the ball meets it before it reaches the
    // ground.
    NewCannon app = open("velocity=100", "drag=false", "target_falls=true", "altitude=680");
    shoot(app);
    assertTrue(app.cc.hit);
    assertEquals(0.0, app.cc.altitude, 0);
    // Draws the shadow image into a single pixel to learn its colour, then expects at least
    // target_height pixels of that grey in column 790.
    BufferedImage shadow = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
    shadow.getGraphics().drawImage(app.cc.shadow, 0, 0, null);
    Color grey = new Color(shadow.getRGB(0, 0));
    assertTrue(count(paint(app.cc), 790, 0, 1, app.cc.HEIGHT - 60, grey) >= app.cc.target_height);
  }

  @Test
  public void ballLandingOnTheCannonLeavesNoBalls() throws Exception
  {
    // A near-vertical shot comes down on the cannon, which uses up every ball and plays idiot
    // instead of reload.
    NewCannon app = open("angle=89", "velocity=20", "drag=false");
    shoot(app);
    assertTrue(app.cc.hit_cannon && app.cc.burning);
    assertEquals(0, app.cc.remaining);
    assertEquals(List.of("shoot", "thud", "boom", "idiot"), played);
  }

  @Test
  public void ballFiredAtZeroVelocityLandsOnTheCannon() throws Exception
  {
    NewCannon app = open("velocity=0");
    shoot(app);
    assertTrue(app.cc.hit_cannon);
    assertEquals(0.0, app.cc.bx, 0);
  }

  @Test
  public void resetGivesBackBallsAndClearsTrails() throws Exception
  {
    NewCannon app = open("velocity=30", "drag=false", "shots=2");
    shoot(app);
    shoot(app);
    // Each shot fired shifts the ammo offset, and reset returns it to 0 along with the ball count
    // and both trails.
    assertEquals(-8, app.cc.ammo_offset);
    button(app, "Reset").doClick();
    assertEquals(2, app.cc.remaining);
    assertEquals(0, app.cc.ammo_offset);
    assertNull(app.cc.gp.getCurrentPoint());
    assertNull(app.cc.gp3.getCurrentPoint());
    assertEquals(Color.green, app.cc.c0);
    assertEquals(Color.yellow, app.cc.c3);
  }

  @Test
  public void slidersTurnTheBarrelAndMoveTheTarget()
  {
    NewCannon app = open("angle=30");
    assertEquals(Math.toRadians(30), app.cc.angle, 1e-9);
    // The sliders work in tenths: 600 sets the angle to 60 degrees and 4000 sets the distance to
    // 400.
    app.angle.slider.setValue(600);
    app.distance.slider.setValue(4000);
    assertEquals(Math.toRadians(60), app.cc.angle, 1e-9);
    assertEquals(400.0, app.cc.distance, 0);
    assertEquals(400.0, app.cc.targetRect.getX(), 0);
  }

  @Test
  public void dragOpposesTheMotionThroughTheAir() throws Exception
  {
    // Drag is on when the drag parameter is absent. The click at the next step turns it off, and
    // the flight then lasts longer, 7.2 s against 6.08 s.
    NewCannon app = open("velocity=50", "wind=50");
    shoot(app);
    assertEquals(6.08, app.cc.time, 1e-9);
    assertEquals(241, app.cc.bx, 1);
    app.drag.doClick();
    shoot(app);
    assertEquals(7.2, app.cc.time, 1e-9);
  }

  @Test
  public void snapshotsAndVectorsAreDrawnOnlyWhenTicked() throws Exception
  {
    NewCannon app = open("velocity=30", "drag=false");
    shoot(app);
    // Turns the third snapshot's physics y into a screen y by subtracting it from HEIGHT, then
    // checks the 2×2 box around it.
    int x = app.cc.snap_x[2] - 1, y = app.cc.HEIGHT - app.cc.snap_y[2] + 1;
    assertEquals(0, count(paint(app.cc), x, y, 2, 2, Color.black));
    app.snapshots.doClick();
    assertEquals(4, count(paint(app.cc), x, y, 2, 2, Color.black));
    // the horizontal velocity arrow runs 21 px to the right of the snapshot
    assertEquals(0, count(paint(app.cc), x + 10, y - 3, 2, 4, Color.magenta));
    app.vectors.doClick();
    assertTrue(count(paint(app.cc), x + 10, y - 3, 2, 4, Color.magenta) > 0);
  }

  @Test
  public void graphPlotsVelocitiesAndTrailsKeepTheirColours() throws Exception
  {
    NewCannon app = open("velocity=30", "drag=false");
    shoot(app);
    // The second shot flies at the new slider speed, and its trail takes the next colour while the
    // first shot's trail stays on screen.
    app.velocity.slider.setValue(400);
    shoot(app);
    BufferedImage img = paint(app.cc);
    // horizontal velocity 28.3 m/s is plotted at y = 100 - 28.3 / 2
    assertTrue(count(img, 0, 84, 200, 4, Color.magenta) > 0);
    assertEquals(Color.red, app.cc.c3);
    // Both trail colours must still appear in the lower-left area after the second shot.
    assertTrue(count(img, 50, 250, 150, 160, Color.red) > 20);
    assertTrue(count(img, 50, 250, 150, 160, Color.blue) > 20);
  }

  @Test
  public void pressingShowsPointerCoordinatesUntilReleased() throws Exception
  {
    NewCannon app = open();
    mouse(app.cc, MouseEvent.MOUSE_PRESSED, 300, 100);
    // Expects the coordinate text in the box above and to the right of the press point.
    assertTrue(count(paint(app.cc), 300, 88, 60, 12, Color.black) > 0);
    mouse(app.cc, MouseEvent.MOUSE_DRAGGED, 100, 150);
    assertEquals(Color.white.getRGB(), paint(app.cc).getRGB(200, 30));
    mouse(app.cc, MouseEvent.MOUSE_RELEASED, 100, 150);
    assertEquals(0, count(paint(app.cc), 300, 88, 60, 12, Color.black));
  }

  private static void mouse(Component c, int id, int x, int y)
  {
    // The event carries button 1, a click count of 1 and no modifiers, and it is delivered at once
    // on the calling thread.
    c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
  }

  @Test
  public void rulerLabelsEveryOtherTickOnEveryPaint() throws Exception
  {
    Ruler ruler = new Ruler(810, 25);
    // The ruler has no container to lay it out, so its size must be set before it can be painted.
    ruler.setSize(810, 25);
    BufferedImage first = paint(ruler);
    BufferedImage second = paint(ruler);
    // Expects a white label between x 45 and 55 and nothing between x 20 and 30, so ticks are
    // labelled alternately.
    assertTrue(count(first, 45, 10, 10, 15, Color.white) > 0);
    assertEquals(0, count(first, 20, 10, 10, 15, Color.white));
    // Two paints must match pixel for pixel, which shows that painting leaves no state that would
    // change the next paint.
    for (int x = 0; x < 810; x++)
      for (int y = 0; y < 25; y++)
        assertEquals(first.getRGB(x, y), second.getRGB(x, y));
  }

  @Test
  public void shotDataGivesEachSecondOfTheLastShot() throws Exception
  {
    NewCannon app = open("velocity=30", "drag=false");
    shoot(app);
    // The last shot flew 4.32 s, so only seconds 1 to 4 are filled, at indices 0 to 3, and index 4
    // stays 0.
    assertEquals(1.0, app.cc.getDataT()[0], 0);
    assertEquals(4.0, app.cc.getDataT()[3], 0);
    assertEquals(0.0, app.cc.getDataT()[4], 0);
    assertEquals(21.2 * 3.96, app.cc.getDataX()[3], 0.5);
    assertEquals(21.2 * 3.96 - 9.8 * 3.96 * 4 / 2, app.cc.getDataY()[3], 1);
  }
}
