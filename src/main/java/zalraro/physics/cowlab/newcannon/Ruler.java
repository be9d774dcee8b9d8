package zalraro.physics.cowlab.newcannon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Horizontal scale strip with a tick every 25 pixels, labelled with the pixel position.
 */
public class Ruler extends JPanel
{
  Color darkerblue = new Color(0x0066);
  Color medblue = new Color(0x5555ff);
  Color lighterblue = new Color(0xaaaaff);
  final int WIDTH;
  final int HEIGHT;
  int voff = 5;
  Font dia_font = new Font("Dialog", Font.PLAIN, 10);
  /**
   * The size is fixed at construction and does not follow later resizing.
   */
  Ruler(int w, int h)
  {
    HEIGHT = h;
    WIDTH = w;
  }

  public void paint(Graphics g)
  {
    FontMetrics fm = g.getFontMetrics(dia_font);
    g.setColor(medblue);
    g.fillRect(0, 0, WIDTH, HEIGHT);
    // voff toggles on every tick, so labels appear at 0, 50, 100 and so on; it starts afresh on
    // every paint so the labels stay on the same ticks whatever the number of ticks.
    voff = 5;
    for (float ctr = 0; ctr < WIDTH; ctr += 25)
    {
      g.setColor(lighterblue);
      // The light line just left of each dark tick gives it a two-tone edge.
      g.drawLine((int)ctr - 1, 0, (int)ctr - 1, 5);
      g.setColor(darkerblue);
      g.drawLine((int)ctr, 0, (int)ctr, 5);
      String val = String.valueOf((int)ctr);
      int string_width = fm.stringWidth(val);
      // Label only every other tick.
      if (voff == 0)
      {
        voff = 5;
      }
      else
      {
        voff = 0;
        g.setColor(Color.white);
        g.drawString(val, (int)ctr - string_width / 2, HEIGHT - fm.getDescent() - voff);
      }
    }
  }

  public Dimension getPreferredSize()
  {
    return new Dimension(WIDTH, HEIGHT);
  }
}
