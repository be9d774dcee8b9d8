/*
 * Stand-in applet host, not part of the product. Browsers and the JDK's appletviewer no longer run
 * applets, so this plain host does their part and no more: it hands the applet the page's
 * parameters, images and audio clips, sizes it in a window, then calls init() and start().
 */
package applethost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

import zalraro.physics.cowlab.newcannon.NewCannon;

public class AppletHost implements AppletStub, AppletContext
{
  private final Applet applet;
  private final Map<String, String> params = new HashMap<>();
  public final JFrame frame = new JFrame();

  /**
   * Takes the applet tag's width and height and its param pairs as name=value arguments.
   */
  public AppletHost(Applet applet, String... args)
  {
    this.applet = applet;
    for (String arg : args)
    {
      int eq = arg.indexOf('=');
      params.put(arg.substring(0, eq).toLowerCase(), arg.substring(eq + 1));
    }
  }

  /**
   * Shows the applet at its tag's size, then runs init() and start().
   */
  public AppletHost open()
  {
    int width = Integer.parseInt(params.getOrDefault("width", "800"));
    int height = Integer.parseInt(params.getOrDefault("height", "600"));
    applet.setStub(this);
    applet.setPreferredSize(new Dimension(width, height));
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.add(applet);
    frame.pack();
    frame.setVisible(true);
    applet.init();
    applet.validate();
    applet.start();
    return this;
  }

  public static void main(String[] args)
  {
    new AppletHost(new NewCannon(), args).open().frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }

  public boolean isActive() { return true; }
  /**
   * This host gives null here, unlike a browser, which gives the page's URL and the applet's code
   * URL.
   */
  public URL getDocumentBase() { return null; }
  public URL getCodeBase() { return null; }
  public String getParameter(String name) { return params.get(name.toLowerCase()); }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) { applet.setSize(width, height); }

  public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
  public Applet getApplet(String name) { return null; }
  public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singleton(applet)); }
  public void showDocument(URL url) { System.out.println("showDocument " + url); }
  public void showDocument(URL url, String target) { showDocument(url); }
  public void showStatus(String status) {}
  public void setStream(String key, InputStream stream) {}
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
