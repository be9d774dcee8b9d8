package zalraro.physics.cowlab.newcannon;

import java.applet.AudioClip;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.net.URL;

import javax.swing.GrayFilter;
import javax.swing.JApplet;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CannonCanvas extends JPanel
implements Runnable, MouseListener, MouseMotionListener
{
	final int POINTS = 400;

	final int WIDTH;
	final int HEIGHT;



	double air_density=1.2;			// density of AIR
	double altitude;					// altitude of target. (y)
	int start_altitude;
							// origin of altitude is BOTTOM of canvas!

	int ammo_offset=0; // vertical offset of the ammo graphic

	double angle=Math.PI/4;
	double distance=700;

	int angle_height;

	Image angle_im;
	int angle_width;

	private AudioDB audioDB;

	Image background;
	Image balloon;
	int balloon_height;
	int balloon_width;

	AudioClip boom; // explosion

	Image bullet;
	int bullet_height;

	Image burn;
	int burn_height;
	int burn_width;
   	boolean burning=false; // burning target?


//settings controls
	Control c_angle;
	Control c_density;
	Control c_gravity;
	Control c_radius;
	Control c_velocity;
	Control c_wind;
	Control c_distance;


	Color c0=Color.green; // next path color
	Color c1=Color.red;   // old path colors
	Color c2=Color.blue;
	Color c3=Color.yellow;

	Color[] colors=new Color[] {Color.green, Color.red, Color.blue, Color.yellow};


	//Images for the cannon and explosion
	Image cannon;		// cannon barrel
	Image cannonBody;
	int cannon_height; 	// cannon height
	int cannon_width;	// cannon width

	// Drag Coefficient for a sphere (assume this)
	final double CD=1.0;

	double[] datax=new double[POINTS];
	double[] datay=new double[POINTS];
	double[] exportT=new double[POINTS];
	double[] exportX=new double[POINTS];
	double[] exportY=new double[POINTS];
	boolean drag_enabled=false;

	boolean draw_background=true;		// draw background second time around?

	Image explode; // explosion image

	int explode_height, explode_width;

	double fd; //Drag force.

	Font font=new Font("", Font.PLAIN, 10); // labels

	Graphics2D g; // an occasional shared graphics context.
	GeneralPath gp = new GeneralPath(); // master
	GeneralPath gp1 = new GeneralPath();
	GeneralPath gp2 = new GeneralPath();
	GeneralPath gp3 = new GeneralPath();
	double gravity=9.8;			// acceleration due to gravity

	Graphics2D background_g; // draws into the background image

	boolean hit=false; // target hit?
	boolean hit_cannon=false;   // shot yourself?

	//Physics Variables
	double horiz_v; // current horiz velocity
	AudioClip idiot; // if you hit your own cannon

	double increment=0.04;
	private boolean isHit = false;
	private boolean isPreloaded = false;

   	double mass=1.0;          //mass of projectile  (= 1 kg for a cannonball)
	double max_horiz_v;
	double max_vert_v;
	double min_horiz_v;
	double min_vert_v;
	double[] monkeyy=new double[POINTS];
	double old_x=0,old_y=0; // previous x and y locations

	//Rectangles for hit test
	Rectangle2D targetRect;
	Rectangle2D cannonRect;
	double radius;
	URL redirect;
	AudioClip reload; // reload sound
	int remaining;  // balls remaining

	boolean running=true;
	Image shadow;
	int shadow_y=0;
	AudioClip shoot;
	int shots;

	boolean show_location=false;	// overlay on?
	boolean show_snapshots=false; 	// show discrete path steps?
	boolean show_vectors=false;   // show velocity vectors?
	int show_x;
	int show_y;

	int snap_index=0;	// number of recorded snapshots
	//Discrete Path filled every 1s
	int[] snap_x=new int[POINTS];
	int[] snap_x2=new int[POINTS];
	int[] snap_y=new int[POINTS];
	int[] snap_y2=new int[POINTS];

	//Thread for firing the canon
	Thread t= new Thread();

	Image target;
	boolean target_falls=false;

	int target_height;
	double target_vert_v;       // sign determines direction
	int target_width;

	// ref vectors
	int tempx;
	int tempy;

	JTextField tf_time;
	AudioClip thud;  // for landing

	double time=0; // time counter

	double velocity=100;		// velocity of shot

	double vert_v;	// current vertical velocity

	double wind; // wind velocity

	/**
	 * Setup cannon
	 * @param width
	 * @param height
	 * @param starting_altitude
	 * @param num_shots
	 * @param target_falls
	 * @param c_angle
	 * @param c_velocity
	 * @param c_gravity
	 * @param c_wind
	 * @param c_density
	 * @param c_radius
	 * @param c_distance
	 * @param tf_time
	 * @param cannon
	 * @param cannonBody
	 * @param target
	 * @param explode
	 * @param balloon
	 * @param burn
	 * @param angle_im
	 * @param bullet
	 * @param shoot
	 * @param boom
	 * @param thud
	 * @param idiot
	 * @param reload
	 * @param redirect
	 */
	 public CannonCanvas(
			 //Setup variables
			int width, int height, int starting_altitude, int num_shots, boolean target_falls,
			//Control Variables
			Control c_angle,
			Control c_velocity,
			Control c_gravity,
			Control c_wind,
			Control c_density,
			Control c_radius,
			Control c_distance,
			//Text fields
			JTextField tf_time,
			//Photo images
			Image cannon, Image cannonBody, Image target, Image explode, Image balloon,
			Image burn, Image angle_im, Image bullet,
			//Sounds
			AudioClip shoot, AudioClip boom, AudioClip thud, AudioClip idiot, AudioClip reload,
			URL redirect, AudioDB audioDB)
	{
		//Set dimensions
		WIDTH=width;
		HEIGHT=height;
		this.start_altitude=starting_altitude;
		this.altitude=starting_altitude;
		this.target_falls=target_falls;
		this.shots=num_shots;
		this.remaining=shots;

		//Controls for the canvas
		this.c_angle=c_angle;
		this.c_velocity=c_velocity;
		this.c_gravity=c_gravity;
		this.c_wind=c_wind;
		this.c_density=c_density;
		this.c_radius=c_radius;
		this.c_distance=c_distance;

		//Text Fields for the display
		this.tf_time=tf_time;

		//Buffered Images
		this.cannon=cannon;
		this.cannonBody=cannonBody;
		this.target=target;
		this.explode=explode;
		this.balloon=balloon;
		this.burn=burn;
		this.angle_im=angle_im;
		this.bullet=bullet;

		//Audio clips
		this.boom=boom;
		this.shoot=shoot;
		this.thud=thud;
		this.idiot=idiot;
		this.reload=reload;

		this.redirect=redirect;
		this.audioDB=audioDB;

		// generate target shadow
		shadow=GrayFilter.createDisabledImage(target);

		// read out dimensions of all critical images
		cannon_height=cannon.getHeight(this);
		cannon_width=cannon.getWidth(this);


		balloon_height=balloon.getHeight(this);
		balloon_width=balloon.getWidth(this);

		target_height=target.getHeight(this);
		target_width=target.getWidth(this);

		explode_height=explode.getHeight(this);
		explode_width=explode.getWidth(this);

		burn_height=burn.getHeight(this);
		burn_width=burn.getWidth(this);

		angle_height=angle_im.getHeight(this);

		bullet_height=8;

		angle=Math.toRadians(c_angle.getValue());
		distance= c_distance.getValue();
		//Hit Detection variables
		targetRect=new Rectangle((int)distance,HEIGHT-target_height-(int)altitude, target_width-5, target_height);
		// The cannon's hit box begins 40 px left of the canvas so the muzzle area near x=0 counts
		// as hitting yourself.
		cannonRect=new Rectangle(-40,HEIGHT-cannon_height, cannon_width, cannon_height);

		// set listeners
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * Enables or disables air drag
	 * @param b
	 */
	public void enableDrag(boolean b)
	{
		drag_enabled=b;
	}

	/**
	 * attempts to sart a new thread and thus
	 * fire another canon ball
	 */
	public void fire()
	{
		//No firing if it's already running or if no more bullets remaining
		if ( t.isAlive() || remaining<=0 ) return;

		shadowHeight=0;

		//One less canon ball
		remaining--;

		//Everything is at default
		isHit=false;
		hit=false;
		hit_cannon=false;
		burning=false;

		//played the canon shot sound
		if(audioDB.getShoot() != null)
			audioDB.getShoot().play();

		//Create the canon thread
		t=new Thread(this);
		running=true;

		//Everything starts at origin always!
		bx=0.0;
		by=0.0;
		time= 0.0;

		// zero everything
		for (int i=0; i<POINTS; i++)
		{
			//Everything is always at the origin
			snap_x[i]=0;
			snap_y[i]=0;
			snap_x2[i]=0;
			snap_y2[i]=0;

			//Reset data path
			datax[i]=0;
			datay[i]=0;
			exportX[i]=0;
			exportY[i]=0;
			exportT[i]=0;
			monkeyy[i]=0;

		}

		// reset a few things
		shadow_y=0;

		//Start over from zero
		snap_index=0;

		//Max's are all back to zero
		max_horiz_v=0;
		max_vert_v=0;
		min_horiz_v=0;
		min_vert_v=0;

		//reset target velocity
		target_vert_v=0;

		//The target starts at its starting altitude
		altitude=start_altitude;

		//shift traces
		gp1=gp2;
		gp2=gp3;
		gp3=gp;
		Color tempc=c1;
		gp=new GeneralPath();
		// The path starts at the cannon mouth, the bottom-left corner in screen coordinates.
		gp.moveTo((float)0, (float)HEIGHT);
		// The old paths live in the cached background image, so it must be rebuilt after the
		// shift.
		draw_background=true; // in case of shift

		c1=c2;
		c2=c3;
		c3=c0;
		c0=tempc;

		// start new thread
		t.start();
	}

	public double[] getDataT()
	{
		return exportT;
	}
	public double[] getDataX()
	{
		return exportX;
	}
	public double[] getDataY()
	{
		return exportY;
	}
	public Dimension getPreferredSize()
	{
		return new Dimension(WIDTH, HEIGHT);
	}
	public boolean isBetween(double x, double min, double max)
	{
		if(x > min && x < max)
			return true;
		return false;
	}
	public boolean isRunning() { return t.isAlive(); }
	public void mouseClicked(MouseEvent e) {}
	public void mouseDragged(MouseEvent e)
	{
		show_location=true;
		show_x=e.getX();
		show_y=e.getY();
		if (!t.isAlive()) repaint();
	}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseMoved(MouseEvent e) {}
	public void mousePressed(MouseEvent e)
	{
		show_location=true;
		show_x=e.getX();
		show_y=e.getY();
		if (!t.isAlive()) repaint();
	}
	public void mouseReleased(MouseEvent e)
	{
		show_location=false;
		if (!t.isAlive()) repaint();
	}

	/**
	 * Rendure the Cannon Canvas
	 * @param g The graphics object to paint onto
	 */
	public void paint(Graphics g)
	{
		this.g = (Graphics2D)g;

		// The background is an image cached by paintBackground(), rebuilt only when
		// draw_background is set, so trails are not redrawn every frame.
		super.paintComponent(this.g);

		this.g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON );
		this.g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BICUBIC);

		if (draw_background)paintBackground();
		this.g.drawImage(background,0,0,this);

		// draw shooter
		this.g.rotate((Math.toRadians(45))-(angle),0, HEIGHT);
		this.g.translate(-30,30);
		this.g.drawImage(cannon,0,HEIGHT-cannon_height,this);
		this.g.translate(30,-30);
		this.g.rotate(-(Math.toRadians(45)-(angle)),0, HEIGHT);
		this.g.drawImage(cannonBody,0,HEIGHT-cannon_height,this);

		// print traces
		for (int i=0; i<snap_index; i++)
		{
			this.g.setColor(Color.magenta);
			// Plots into the 200x200 graph: x is 200*i/time and values -200..200 map to pixels
			// 200..0, e.g. a velocity of 100 lands at y=50.
			this.g.fillOval( (int)(200.0*i/time), (int)(200-200*(round(datax[i])+200.0)/400.0), 4, 4);
			this.g.setColor(Color.cyan);
			this.g.fillOval( (int)(200.0*i/time),(int)(200-200*(round(datay[i])+200.0)/400.0), 4, 4);

			this.g.setColor(Color.orange);
			this.g.fillOval( (int)(200.0*i/time),(int)(200-200*(round(monkeyy[i])+200.0)/400.0), 4, 4);
		}

		// trace
		this.g.setColor(c0);
		this.g.draw(gp);

		// ball position
		this.g.setColor(Color.black);
		this.g.fillOval((int)bx-4,(HEIGHT-(int)by)-4,8,8);

		//Calculating the "pseudo" vectors
		tempx=  (int)(bx+(bx-old_x)/increment);
		tempy=  (int)(by+(by-old_y)/increment);

		this.g.setStroke(new BasicStroke(2f));
		if (show_vectors)
		{
			// x vector
			this.g.drawLine((int)bx, HEIGHT-(int) by, tempx, HEIGHT-(int) by);
			// y vector
			this.g.drawLine((int) bx, HEIGHT-(int) by,(int) bx, HEIGHT-tempy);
			// target vector
			if (snap_index>0)
			{
				this.g.setColor(Color.orange);
				this.g.drawLine(WIDTH-50, HEIGHT-(int) altitude, WIDTH-50, HEIGHT-(int) (altitude+target_vert_v));
				this.g.setColor(Color.black);
			}
			/* if moving left */
			if (bx<old_x)
			{
				this.g.drawLine(tempx,HEIGHT-(int)by,tempx+5,(HEIGHT-(int)by)-5);
				this.g.drawLine(tempx,HEIGHT-(int)by,tempx+5,(HEIGHT-(int)by)+5);
			}
			else
			{
				this.g.drawLine(tempx,HEIGHT-(int)by,tempx-5,(HEIGHT-(int)by)-5);
				this.g.drawLine(tempx,HEIGHT-(int)by,tempx-5,(HEIGHT-(int)by)+5);
			}
			/* if moving down */
			if (by<old_y)
			{
				this.g.drawLine((int)bx,HEIGHT-tempy,(int)bx-5,HEIGHT-tempy-5);
				this.g.drawLine((int)bx,HEIGHT-tempy,(int)bx+5,HEIGHT-tempy-5);
			}
			else
			{
				this.g.drawLine((int)bx,HEIGHT-tempy,(int)bx-5,HEIGHT-tempy+5);
				this.g.drawLine((int)bx,HEIGHT-tempy,(int)bx+5,HEIGHT-tempy+5);
			}
			//arrowhead target vector
			if (snap_index>0)
			{
				this.g.setColor(Color.orange);
				this.g.drawLine(WIDTH-50, HEIGHT-(int) (altitude+target_vert_v), WIDTH-50-5, HEIGHT-(int) (altitude+target_vert_v)-5);
				this.g.drawLine(WIDTH-50, HEIGHT-(int) (altitude+target_vert_v), WIDTH-50+5, HEIGHT-(int) (altitude+target_vert_v)-5);
			}
		}
		// discrete snapshots of flight
		if (show_snapshots)
		{
			this.g.setColor(Color.darkGray);
			for (int i=0; i<snap_index; i++)
			{
				//make sure color is black
				this.g.setColor(Color.black);

				this.g.fillOval(snap_x[i]-3,HEIGHT-snap_y[i]-3,6,6);
				if (show_vectors)
				{
					// y vector
					this.g.setColor(Color.cyan);
					this.g.drawLine(snap_x[i],HEIGHT-snap_y[i],snap_x[i],HEIGHT-snap_y2[i]);
					// x vector
					this.g.setColor(Color.magenta);
					this.g.drawLine(snap_x[i],HEIGHT-snap_y[i],snap_x2[i],HEIGHT-snap_y[i]);
					/* if moving to the left */
					this.g.setColor(Color.magenta);
					if (snap_x[i]>=snap_x2[i])
					{
						this.g.drawLine(snap_x2[i],HEIGHT-snap_y[i],snap_x2[i]+5,HEIGHT-snap_y[i]-5);
						this.g.drawLine(snap_x2[i],HEIGHT-snap_y[i],snap_x2[i]+5,HEIGHT-snap_y[i]+5);
					}
					else
					{
						this.g.drawLine(snap_x2[i],HEIGHT-snap_y[i],snap_x2[i]-5,HEIGHT-snap_y[i]-5);
						this.g.drawLine(snap_x2[i],HEIGHT-snap_y[i],snap_x2[i]-5,HEIGHT-snap_y[i]+5);
					}
					/* if moving down */
					this.g.setColor(Color.cyan);
					if (snap_y[i]>=snap_y2[i])
					{
						this.g.drawLine(snap_x[i],HEIGHT-snap_y2[i],snap_x[i]-5,HEIGHT-snap_y2[i]-5);
						this.g.drawLine(snap_x[i],HEIGHT-snap_y2[i],snap_x[i]+5,HEIGHT-snap_y2[i]-5);
					}
					else
					{
						this.g.drawLine(snap_x[i],HEIGHT-snap_y2[i],snap_x[i]-5,HEIGHT-snap_y2[i]+5);
						this.g.drawLine(snap_x[i],HEIGHT-snap_y2[i],snap_x[i]+5,HEIGHT-snap_y2[i]+5);
					}
				}
			}
		}
		// ground
		this.g.setColor(Color.black);
		this.g.fillRect(WIDTH-75,HEIGHT-start_altitude,75,5);

		//If the ball has hit the target and if the target falls
		if (isHit && target_falls)
		{
			// Shadow height is fixed on the first frame after a hit and kept until reset or the
			// next shot clears it.
			if ( shadowHeight == 0) shadowHeight= HEIGHT-target_height-(int)altitude;
			this.g.drawImage(shadow,WIDTH-75,shadowHeight,this);
		}


		// target
		this.g.drawImage(target, (int)distance, HEIGHT-target_height-(int)altitude,this);

		// ammo
		this.g.setColor(Color.black);
		for (int i=1; i<shots; i++)
		{
			// Skips drawing the ball now in the barrel; ammo_offset moves the stack down during
			// reload.
			if (!(i==(shots-remaining-1)))
				this.g.fillOval(-4,HEIGHT+4-((i+1)*8)-ammo_offset,8,8);
		}

		// hit, miss, burn, explode
		if (burning)
		{
			if (hit)
				this.g.drawImage(burn, (int)distance, HEIGHT-burn_height-(int)altitude,this);
			else if (hit_cannon)
				this.g.drawImage(burn,0,HEIGHT-burn_height,this);
		}
		else
		if (hit)
			this.g.drawImage(explode, (int)distance, HEIGHT-explode_height-(int)altitude+25,this);
		else if (hit_cannon)
			this.g.drawImage(explode,0,HEIGHT-explode_height,this);

		this.g.setColor(Color.black);

		// overlay location
		if (show_location)
		{
			if (show_x<=200 && show_y<=200)
			{
				this.g.setColor(Color.white);
				this.g.drawRect(0,0,200,200);
				this.g.setColor(Color.black);
				// Inside the graph the x readout is in snapshot seconds and y maps 0..200 px to
				// 200..-200.
				String ans = "("+ (int)(snap_index*show_x/200.0)+
					", "+ (200- 2*show_y) +")";
				this.g.drawString(ans,show_x,show_y);
			}
			else
			{
				this.g.drawString("("+show_x+", "+(HEIGHT-show_y)+")",show_x, show_y);
			}
		}

		/* big kludge to load images------- */
		if(!isPreloaded)
		{

			this.g.drawImage(burn, WIDTH+500,HEIGHT+500,this);
			this.g.drawImage(explode, WIDTH+500,HEIGHT+500,this);
			isPreloaded = true;
		}
		this.g.setColor(Color.white);


		// display elapsed time
		this.g.drawString("Time Aloft (seconds): "+time, 8, 200+18);
	}

	/**
	 * Paints the background
	 */
	public void paintBackground()
	{
		// Rebuilds a fresh off-screen image each time with grid, axes and the three older traces;
		// the current trace is drawn live in paint().
		background=createImage(WIDTH,HEIGHT);
		background_g=(Graphics2D) background.getGraphics();

		super.paintComponent(background_g);

		background_g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON );
		background_g.setBackground(Color.lightGray);
		background_g.drawImage(angle_im,0,HEIGHT-angle_height,this);

		//Draw the trace gird
		background_g.setColor(new Color(175,175,175));
		background_g.fillRect(0,0,200 ,200);
		background_g.setColor(Color.gray);
		for (int i=0; i<WIDTH; i+=25)
		{
			background_g.drawLine(i,0,i, HEIGHT);
		}
		for (int i=0; i<HEIGHT; i+=25)
		{
			background_g.drawLine(0,i,WIDTH,i);
		}

		//asymptote graphthe box
		background_g.setColor(Color.darkGray);
		background_g.fillRect(0,200,200,25);
		background_g.setStroke(new BasicStroke(2f));
		background_g.setColor(Color.black);
		background_g.setFont(font);
		background_g.drawString("150", 2,24);
		background_g.drawString("100", 2,49);
		background_g.drawString("50", 2,74);
		background_g.drawString("-50",2,124);
		background_g.drawString("-100",2,149);
		background_g.drawString("-150",2,174);
		background_g.drawLine(0,100,200,100); // xasis
		background_g.drawLine(0,0,0,200); // yaisis
		background_g.drawString("Time", 80, 95);

		background_g.setColor(Color.magenta);

		background_g.setColor(Color.cyan);

		background_g.setStroke(new BasicStroke(1f));
		// old paths
		background_g.setColor(c3);
		background_g.draw(gp3);
		background_g.setColor(c2);
		background_g.draw(gp2);
		background_g.setColor(c1);
		background_g.draw(gp1);

		draw_background=false;   // displays trail
	}

	/**
	 * Reset the application to initial values
	 */
	public void reset()
	{
		shadowHeight=0;

		isHit=false;
		//Nothing is shown as 0 when everything is reset!
		snap_index=0;
		shadow_y=0;
		remaining=shots;
		ammo_offset=0;
		hit=hit_cannon=burning=false;
		altitude=start_altitude;

		//Get back from the loop
		running=false;

		// Reset the GeneralPaths
		gp=new GeneralPath();
		gp1=new GeneralPath();
		gp2=new GeneralPath();
		gp3=new GeneralPath();

		//Always start at the origin
		bx=0;
		by=0;

		//Display parts model traces
		draw_background=true;

		// restore colors
		c0=Color.green;
		c1=Color.red;
		c2=Color.blue;
		c3=Color.yellow;
		repaint();
	}

	/**
	 * rounds double d to two decimal places
	 * @return rounded double
	 */
	public double round(double d)
	{
		// e.g. 1.234 -> 123.4 -> 123 -> 1.23; rint rounds halves to even.
		d*=100;
		d= Math.rint(d);
		d/=100;
		return d;
	}

	/**
	 * All Thread routine calculations are done in this method
	 */
	public void run()
	{
		//setup all the varaibles from there controlls
		velocity= c_velocity.getValue();
		gravity=  c_gravity.getValue();
		wind = c_wind.getValue();

		air_density = c_density.getValue();
		radius = c_radius.getValue()/100.0;
		boolean use_drag = drag_enabled;

		//starting angle from the angle control
		double temp_angle = Math.toRadians( c_angle.getValue() );

		//The x component of the velocity
		horiz_v=(velocity*Math.cos(angle))-wind;
		//The y component of the velocity
		vert_v=(velocity*Math.sin(angle));

		//Starting with a moving canon ball
		boolean ballMoving=true, objectMoving=false;

		//Move the falling object is enabled
		if(this.target_falls) objectMoving=true;

		//Initial last residence
		double px=bx, py=by;

		// Steps at fixed increment (0.04 s) until running is cleared, either by reset() or once
		// both the ball and any falling target have stopped.
		while(running)  // loop until landing
		{
			 time+=increment;
			 //time is rounded because they need to show the time allof aloft.
			time=round( time );

			//Every full second it needs to record all the vars, as far as the POINTS seconds they hold
			if (ballMoving&&time==Math.floor(time)&&snap_index<POINTS)
			{
				tf_time.setText(""+time);
				snap_x[snap_index]=(int)bx;
				snap_y[snap_index]=(int)by;
				// Projects one second ahead from the last step's displacement, e.g. a 4 px step
				// over 0.04 s gives a vector end 100 px away.
				snap_x2[snap_index]=(int)(bx+(bx-old_x)/increment);
				snap_y2[snap_index]=(int)(by+(by-old_y)/increment);
				datax[snap_index]=horiz_v;
				datay[snap_index]=vert_v;
				exportX[snap_index]=bx;
				exportY[snap_index]=by;
				exportT[snap_index]=time;

				if(altitude<=0.0)
						monkeyy[snap_index]=0.0;
				else
						monkeyy[snap_index]=target_vert_v;
				++snap_index;
			}

			velocity=Math.sqrt((horiz_v*horiz_v)+(vert_v*vert_v));
			// atan2 gives the direction of motion relative to the air in every quadrant (0 at
			// rest), so drag opposes the true motion.
			temp_angle=Math.atan2(vert_v,horiz_v);

			//Drag is used only when enabled
			if (use_drag)
			{
			 	 // Drag per unit mass, CD * density * pi * r^2 * v^2 / mass; e.g.
			 	 // 1.0 * 1.2 * pi * 0.1^2 * 100^2 / 1 is about 377.
			 	 fd=(CD*air_density*Math.PI*radius*radius*velocity*velocity)/mass;
			}

			else
				fd=0; //Makes a vacuum

			horiz_v-=(fd*Math.cos(temp_angle)*(increment));
			vert_v-=(fd*Math.sin(temp_angle)*(increment));

			vert_v-=(gravity*(increment));
			// The falling target gets the same drag term as the ball, so with drag on both fall
			// alike and the ball can still meet it.
			if (target_falls)
			{
				target_vert_v-=(fd*Math.sin(temp_angle)*(increment));
				target_vert_v-=(gravity*(increment));
			}

			//The old coordinants change.
			old_x=px;
			old_y=py;

			//The particle data is used to calculate the x y locations
			px+=(horiz_v+wind)*(increment);
			py+=vert_v*(increment);

			//Basicly, the ballMoving variable is if the particle hit the ground
			if(ballMoving)
			{
				bx=px;
				by=py;
			}

			//we switch from Java's origin to a normal coordinate system
			gp.lineTo((float)bx,(float)HEIGHT-(float)by);


			// Records the target altitude once, at the apex of the shot (first step with
			// non-positive vertical speed).
			if (vert_v<=0&&shadow_y==0)
				shadow_y=(int) altitude;

			if (horiz_v>max_horiz_v) max_horiz_v=round( horiz_v );
			if (vert_v>max_vert_v) max_vert_v=round( vert_v );

			if (horiz_v<min_horiz_v) min_horiz_v=round( horiz_v );
			if (vert_v<min_vert_v) min_vert_v=round( vert_v );

			if (target_falls)
			{
				// Target falls until altitude 0, which ends its motion so the loop may finish.
				altitude+=(target_vert_v*(increment));
				if (altitude<0)
				{
					altitude=0.0;
					objectMoving=false;
				}
			// Keeps the hit box in screen coordinates aligned with where paint() draws the target.
			targetRect.setRect((int)distance,(int)(HEIGHT-target_height-altitude),
				target_width-5, target_height);
			}

			//Hit detection to determine if the ball hit the target
			if(this.targetRect.contains(bx, HEIGHT-by))	this.isHit= true;

			//We are falling so the ball hit the ground.
			if (ballMoving&&by<=0)
			{
				by=0.0;

				ballMoving=false;

				if(audioDB.getThud() != null)
				audioDB.getThud().play();

				//If the object is not hit and does not contain the ball, skip it
				if(  ! isHit && !isBetween(bx,targetRect.getX(),targetRect.getX()+targetRect.getWidth() ) )
				{
					//The cannon gets shot
					if(isBetween(bx, this.cannonRect.getX(), this.cannonRect.getX()+this.cannonRect.getWidth() ) )
					{
						hit_cannon=true;
						repaint();
						if(audioDB.getBoom() != null)
							audioDB.getBoom().play();
						tf_time.setText(""+time);
						try { Thread.sleep(500); } catch (Exception e) {}
						//set the cannon burning
						burning=true;
						if(audioDB.getIdiot() != null)
							audioDB.getIdiot().play();
						//no more cannon balls
						remaining=0;
						repaint();
						try { Thread.sleep(500); } catch (Exception e) {}
					}
				}
				else
				{
					//The target gets shot!!!
					hit=true;
					repaint();
					if(audioDB.getBoom() != null)
							audioDB.getBoom().play();
					tf_time.setText(""+time);
					try { Thread.sleep(2000); } catch (Exception e) {}
					burning=true;
					this.repaint();
					try { Thread.sleep(500); } catch (Exception e) {}
					//redirect the user
					if (redirect!=null)
					{
						// Assumes the canvas sits exactly five containers below the JApplet; a
						// different layout makes this cast fail.
						((JApplet) getParent().getParent().getParent().getParent().getParent())
							.getAppletContext().showDocument(redirect);
					}
				} /* targethit */
			} // end if ball hits ground

			// pace the animation
			try{ Thread.sleep(10);} catch(Exception e){}

			//The thread does not stop while the falling object is still moving
			if (!ballMoving&&!objectMoving)
			{
				running=false;
			}

			//Animate the reload if there are balls left, unless reset() stopped the shot in flight
			if (!ballMoving&&!objectMoving&&remaining>0)
			{
				if(audioDB.getReload() != null)
					audioDB.getReload().play();
					for (int i=0; i<this.bullet_height; i++)
				{
					--ammo_offset;
					repaint();
					try { Thread.sleep(100); } catch (Exception e) {}
				}
			}

		//Repaint the events
		this.repaint();
		}

		// correct text io at the finish value
			tf_time.setText(""+time);
	}

	public void showSnapshots(boolean b)
	{
		show_snapshots=b;
	}
	public void showVectors(boolean b)
	{
		show_vectors=b;
	}

	public void setAngle(double d)
	{
		angle = d;
	}
	public void setDistance(double d)
	{
		distance=d;
		//Hit test stuff
		targetRect.setRect((int)distance,(int)(HEIGHT-target_height-altitude),
		target_width-5, target_height);
	}

	 //Ball position
 	double bx=0;
 	double by=0;

 	private int shadowHeight=0;
}
