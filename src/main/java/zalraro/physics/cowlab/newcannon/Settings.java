/*
 * Plain mutable holder for six launch parameters; NewCannon.getSettings fills it from the sliders
 * with the angle in degrees. Every field starts at 0.0 until its setter runs, and nothing checks
 * ranges or units.
 */
package zalraro.physics.cowlab.newcannon;

public class Settings
{
  private double angle;
  private double velocity;
  private double gravity;
  private double wind;
  private double airDensity;
  private double radius;

  public double getAirDensity()
  {
    return airDensity;
  }

  public double getAngle()
  {
    return angle;
  }

  public double getGravity()
  {
    return gravity;
  }

  public double getRadius()
  {
    return radius;
  }

  public double getVelocity()
  {
    return velocity;
  }

  public double getWind()
  {
    return wind;
  }

  public void setAirDensity(double d)
  {
    airDensity = d;
  }

  public void setAngle(double d)
  {
    angle = d;
  }

  public void setGravity(double d)
  {
    gravity = d;
  }

  public void setRadius(double d)
  {
    radius = d;
  }

  public void setVelocity(double d)
  {
    velocity = d;
  }

  public void setWind(double d)
  {
    wind = d;
  }

  /**
   * Lists the fields as name(value) pairs, for example "angle(45.0) velocity(800.0) gravity(9.8)
   * ...".
   */
  public String toString()
  {
    return "angle(" + angle + ")" +
     " velocity(" + velocity + ")" +
     " gravity(" + gravity + ")" +
     " wind(" + wind + ")" +
     " air density(" + airDensity + ")" +
     " radius(" + radius + ")";
  }
}
