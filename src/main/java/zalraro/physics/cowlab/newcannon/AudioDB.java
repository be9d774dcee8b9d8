/*
 * Holds the five sound clips as one shared, mutable set: NewCannon passes this object to its
 * canvas during init and fills it only afterwards in loadAudio, so any getter returns null until
 * its setter has run.
 */
package zalraro.physics.cowlab.newcannon;

import java.applet.AudioClip;

public class AudioDB
{
  private AudioClip boom = null;
  private AudioClip idiot = null;
  private AudioClip reload = null;
  private AudioClip shoot = null;
  private AudioClip thud = null;

  public void setBoom(AudioClip boom)
  {
    this.boom = boom;
  }

  public void setIdiot(AudioClip idiot)
  {
    this.idiot = idiot;
  }

  public void setReload(AudioClip reload)
  {
    this.reload = reload;
  }

  public void setShoot(AudioClip shoot)
  {
    this.shoot = shoot;
  }

  public void setThud(AudioClip thud)
  {
    this.thud = thud;
  }

  public AudioClip getBoom()
  {
    return boom;
  }

  public AudioClip getIdiot()
  {
    return idiot;
  }

  public AudioClip getReload()
  {
    return reload;
  }

  public AudioClip getShoot()
  {
    return shoot;
  }

  public AudioClip getThud()
  {
    return thud;
  }
}
