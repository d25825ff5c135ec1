package processing.test.bubble_rhyme;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import apwidgets.APMediaPlayer;

import java.text.DecimalFormat;

import ketai.ui.KetaiAlertDialog;

import processing.core.PApplet;
import processing.core.PImage;

public class Bubble_Rhyme extends PApplet {

PImage aki;


private static Toast toast; //the toast on screen

AccelerometerManager accel; // Classic accelerometer
float ax;
float ay = 10.0F; //gravity constant
float az;

float mx, my; // mouse or touch coordinates
float pressure, pointerSize;
String touchEvent;
float downX = 0.0F, downY = 0.0F; // where the touch started


// Physics and content of the balls
int numBalls = 25;
float spring = 1.0F;
float gravity = 1.0F;
float friction = -0.5F;
Ball[] balls = new Ball[numBalls];
int animalNumber = 19;

// Music and timers
APMediaPlayer player; //create player object
boolean bDisplay = false; //display
volatile boolean running = true;
String txtPos = "";
boolean exit1 = false; //double press to exit

@Override
public void setup() 
{
  orientation(PORTRAIT); //locked in PORTRAIT
  accel = new AccelerometerManager(this); // Accelerometer
  frameRate(30);
 
  player = new APMediaPlayer(this); //initialize the player event
  // get the smaller of the current sketch width vs. height
  int w = width;
  int h = height;
  if (h < w) 
  {
    w = h;
  }
  for (int i=0; i < numBalls; i++) 
  {
    // The first animalNumber balls map one to one onto the 19 songs. The rest reuse a random song
    // index in 0..18, so every song has a ball.
    if (i >= animalNumber)
    {
      // The diameter lies between 10% and 18% of the smaller screen side, e.g. 72 to 129.6 px on a
      // 720 px wide screen.
      balls[i] = new Ball(random(width), random(height), random((w * 10) / 100, (w * 18) / 100), i, balls, PApplet.parseInt(random(animalNumber)));
    }
    else
    {
      balls[i] = new Ball(random(width), random(height), random((w * 10) / 100, (w * 18) / 100), i, balls, i);
    }

  }

  noStroke();
  fill(255, 204);
  thread("musicPos");
  
  runOnUiThread(new Runnable() //Toast to display the orientation hint
  {

    @Override
    public void run()
    {
      toast = Toast.makeText(getBaseContext(), "For a better experience, lock the rotation to the default portrait display", Toast.LENGTH_LONG);
      toast.show();
    }
  }
  );
  
}

@Override
public void draw() 
{
  background(255, 165, 0);
  for (int i=0; i< numBalls; i++) 
  {
    balls[i].collide();
    balls[i].move();
    balls[i].display();
  }
  fill(0, 100);
  if (bDisplay)
  {
    rect(0, displayHeight-50, displayWidth, 50);
    textSize(20);
    fill(0);
    text(txtPos, 5, displayHeight-15);
  }
}

public void accelerationEvent(float x, float y, float z) {
  ax = x;
  ay = y; 
  az = z;
  redraw();
}

class Ball 
{
  float x, y, x1, y1, rad; //rad is the rotation (radian)
  float diameter, diameter1, diameter2, diameter3, diameter4;
  float vx = 0;
  float vy = 0;
  int id;
  int number;
  Ball[] others;
  PImage pict;
  int r, g, b;
  gkSpring s1;
  boolean stateON = false;
  int timePressed = 0;
  String[] animalName = {"twinkle.png", "black sheep.png", "little teapot.png", "head shoulders.png", "itsy spider.png", "old macdonald.png", "mary lamb.png", "bingo.png", "wheels bus.png", "crocodile.png", "lapin.png", "loup.png", "petitefille.png", "Au clair de la lune.png", "Fais dodo.png", "Five Little Monkeys.png", "London Bridge.png", "Pirouette.png", "This Old man.png"};
  String[] animalMusic = {"twinkle.mp3", "black sheep.mp3", "little teapot.mp3", "head shoulders.mp3", "itsy spider.mp3", "old macdonald.mp3", "mary lamb.mp3", "bingo.mp3", "wheels bus.mp3", "crocodile.mp3", "lapin.mp3", "loup.mp3", "petitefille.mp3", "Au clair de la lune.mp3", "Fais dodo.mp3", "Five Little Monkeys.mp3", "London Bridge.mp3", "Pirouette.mp3", "This Old man.mp3"};
  String[] songName = {"Twinkle, twinkle little star", "baa, baa black sheep", "I am a little teapot", "head and shoulders", "The itsy bitsy spider", "Old macdonald has a farm", "Mary had a little lamb", "Bingo", "The wheels on the bus", "Ah les crocodile", "Dans sa maison un grand cerf", "Promenons-nous dans les bois", "C'\u00e9tait une petite fille", "Au clair de la lune", "Fais dodo, Colas mon p'tit fr\u00e8re", "Five Little Monkeys", "London Bridge is falling down", "Pirouette, cacahuette", "This Old man"};

  
  Ball(float xin, float yin, float din, int idin, Ball[] oin, int iin) 
  {
    x = xin;
    y = yin;
    diameter = din;
    id = idin;
    others = oin;
    number = iin;
    // Indexes animalName, animalMusic and songName together, so all three arrays must stay the
    // same length and order.
    pict = loadImage(animalName[iin]);
    r = PApplet.parseInt(random(0, 255));
    g = PApplet.parseInt(random(0, 255));
    b = PApplet.parseInt(random(0, 255));
    
    //create the springs
    s1 = new gkSpring();
    s1.setSpring(1.5F);
    s1.setSpring2(0.9F);
    
  }

  public void collide() 
  {
    // Only pairs with a higher index are checked, so each pair is handled once per frame. Both
    // balls get an equal and opposite push.
    for (int i = id + 1; i < numBalls; i++) 
    {
      float dx = others[i].x - x;
      float dy = others[i].y - y;
      float distance = sqrt(dx*dx + dy*dy);
      // Balls touch when their center distance is less than the sum of radii, e.g. diameters 60
      // and 80 overlap below a distance of 70.
      float minDist = others[i].diameter/2 + diameter/2;
      if (distance < minDist) 
      { 
        float angle = atan2(dy, dx);
        float targetX = x + cos(angle) * minDist;
        float targetY = y + sin(angle) * minDist;
        // These local ax/ay are the push vector. They hide the accelerometer fields of the same
        // name only inside this block.
        float ax = (targetX - others[i].x) * spring;
        float ay = (targetY - others[i].y) * spring;
        vx -= ax;
        vy -= ay;
        others[i].vx += ax;
        others[i].vy += ay;
      }
    }
  }
  
  public void play(float tmpX, float tmpY)
  {
    // The hit test uses the ball's bounding square, not its circle, so taps near the corners also
    // count.
    if (tmpX > x-diameter/2 && tmpX < x+diameter/2 && tmpY > y-diameter/2 && tmpY < y+diameter/2)
    {
      player.setMediaFile(animalMusic[number]); //pass the correct file name based on the ball number
      player.start(); //start playing...
      bDisplay = true;
      exit1 = false; // back to the right state
      // toast is first created on the UI thread in setup. A tap before that runs would find it
      // null here.
      toast.cancel();
      toast = Toast.makeText(getBaseContext(), songName[number] + " playing.", Toast.LENGTH_SHORT);
      toast.show();
      stateON = true;
      // The spring starts 40 px below the resting size, so the ball first shrinks and then bounces
      // back.
      diameter1 = -40; // used for spring effect
      diameter2 = diameter;
      diameter3 = diameter; // used for waves
      diameter4 = diameter;
      x1 = tmpX;
      y1 = tmpY;
      // The wave and spring effect runs for 3000 ms after the tap. display() then clears stateON.
      timePressed = millis() + 3000; //the time for the wave effect to stay
    }
  }

  public void move() 
  {
    // The tilt reading drives the velocity, scaled down by 10. The x axis is negated so the balls
    // fall toward the lowered edge.
    vx += (-gravity * ax) / 10.0F;
    vy += (gravity * ay) / 10.0F;
    x += vx;
    y += vy;
    // On an edge the ball is put back inside and its velocity is reversed and halved by friction =
    // -0.5.
    if (x + diameter/2 > width) 
    {
      x = width - diameter/2;
      vx *= friction;
    }
    else if (x - diameter/2 < 0) 
    {
      x = diameter/2;
      vx *= friction;
    }
    if (y + diameter/2 > height) 
    {
      y = height - diameter/2;
      vy *= friction;
    }
    else if (y - diameter/2 < 0) 
    {
      y = diameter/2;
      vy *= friction;
    }
  }

  public void display() 
  {
    imageMode(CENTER);
   
    if (stateON == true)
    {
      // draw the wave for the player pressed object
      strokeWeight(2);
      stroke(255, 0, 0);
      noFill();
      ellipse(x1, y1, diameter2, diameter2);
      // The second ring starts once the first has grown 50 px past the ball, and the third after
      // 100 px. At 10 px per frame that is after 5 and 10 frames.
      if (diameter2 - diameter > 50)
      {
        strokeWeight(4);
        ellipse(x1, y1, diameter3, diameter3);
        diameter3 += 8;
      }
      if (diameter2 - diameter > 100)
      {
        strokeWeight(6);
        ellipse(x1, y1, diameter4, diameter4);
        diameter4 += 6;
      }
      noStroke();
      diameter2 += 10;  
      diameter1 = s1.updateSpring(diameter1);
      if(timePressed < millis())
      {
        stateON = false;
        diameter1 = 0;
      }
    }
    fill(r, g, b);
    ellipse(x, y, diameter+diameter1, diameter+diameter1);
    
    pushMatrix();
    translate(x,y);
    // rad changes only when both tilt values are clearly positive or clearly negative. Otherwise
    // the last angle is kept.
    if ((ax > 0.1F) & (ay > 0.1F)) //need to correct the rotation value to deal with the quadrants
    {
      rad = -(atan2(ay, ax) - PI/2 );
    }
    else if ((ax < -0.1F) & (ay < -0.1F)) //need to correct the rotation value to deal with the quadrants
    {
      rad = -(atan2(ay, ax) - PI/2 );
      
    }
    
    rotate(rad);
    image(pict,0,0, (diameter+diameter1)*2/3, (diameter+diameter1)*2/3);
   
    popMatrix();
  }
}


public void mClick() 
{
}

public void mRelease() // finger is not touching...
{
}

public void mDrag() // when press on screen and drag finger
{
}

public void mPressed() // when pressed
{
    // This resumes the draw loop in case it was stopped.
    loop();
  for (int i=0; i< balls.length; i++) // work for all the balls
  {
    balls[i].play(mx,my);
  }
}


// Android event on the dispatchTouchEvent is the reprocessing of the general touch event.
@Override
public boolean dispatchTouchEvent(MotionEvent event) 
{
  // process the event. By default, Processing only supports the first touch event.
  mx = event.getX();
  my = event.getY();  
  int action = event.getActionMasked();
  pressure = event.getPressure();
  pointerSize = event.getSize();

  switch (action) 
  {
  case MotionEvent.ACTION_DOWN: 
    downX = mx;
    downY = my;
    mPressed();
    break;
  case MotionEvent.ACTION_MOVE: 
    mDrag();
    break;
  case MotionEvent.ACTION_UP: 
    mRelease();
    // These abs() results are discarded, so nothing here depends on the drag distance.
    abs(downX - mx);
    abs(downY - my);
    pressure = 0; //Reset pressure
    pointerSize = 0; //Reset size
    mClick();
    break;
  default: 
    touchEvent="OTHER (CODE "+action+")";
  }
  return super.dispatchTouchEvent(event);
}


@Override
public void keyPressed() 
{
  if (keyCode == KeyEvent.KEYCODE_MENU) {     // menu key
    KetaiAlertDialog.popup(this, "About", "This application was made by J. Doe, 28/09/2014 for his son Sam. Made using the processing compiler. \n\nFor more information visit www.bubblerhyme.example");
  }



  // Clearing the back key code stops Processing's default back handling from closing the sketch.
  // Back is handled in surfaceKeyDown instead.
  if (keyCode == KeyEvent.KEYCODE_BACK) //KeyEvent by default when pressed on button
  {
    keyCode = 0;
  }
}

@Override
public boolean surfaceKeyDown(int keyCode, KeyEvent event) 
{
  boolean result = false;
  // The first back press pauses the music and arms exit1. A second press opens the quit dialog. A
  // tap on a ball or "No" disarms it again.
  if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) // when press the back key
  {
    if (exit1 == true)
    {
      dialogQuit(); //exit option
    }
    else
    {
      bDisplay = false; //Stop the text position

      player.pause(); //pause the music
         
      println("Stop");
      toast.cancel();
      toast = Toast.makeText(getBaseContext(), "Music stopped. Press twice to exit", Toast.LENGTH_LONG);
      toast.show();
      exit1 = true;
    }
  } else 
  {
    // let Processing handle other keyDown events
    result = super.surfaceKeyDown(keyCode, event);
  }
  return result;
}

@Override
public boolean surfaceKeyUp(int keyCode, KeyEvent event) 
{
  // This passes the key-up to the keyUp handler of the superclass.
  return super.surfaceKeyUp(keyCode, event);
}


// Quit dialog
public void dialogQuit()
{
  AlertDialog alertDialog = new AlertDialog.Builder(this).create();
  alertDialog.setTitle("");
  alertDialog.setMessage("Do you want to Exit");
  LinearLayout layout = new LinearLayout(this);
  layout.setOrientation(LinearLayout.VERTICAL);
  alertDialog.setView(layout);
  alertDialog.setButton("Yes", new DialogInterface.OnClickListener() 
  {
    @Override
    public void onClick(DialogInterface dialog, int which) 
    { 
      exit();
    }
  }
  );
  alertDialog.setButton2("No", new DialogInterface.OnClickListener() 
  {
    @Override
    public void onClick(DialogInterface dialog, int which) 
    {
      exit1 = false;
    }
  }
  );
  alertDialog.show();
}

// Stops the musicPos thread and releases the player when the sketch closes.
@Override
public void onDestroy()
{
  running = false;
  player.release();
  super.onDestroy();
}

/**
 * This runs on its own thread from setup. It wakes every 1000 ms and builds the "mm:ss of mm:ss"
 * text for draw().
 */
public void musicPos()
{
  
  while(running)
  {
    float position = player.getCurrentPosition();
    float duration = player.getDuration();
    int positionSeconds = PApplet.parseInt(position / 1000); //current position in seconds
    int durationSeconds = PApplet.parseInt(duration / 1000); //Duration in seconds
    int positionMinutes = 0;
    int durationMinutes = 0;
    // Splits seconds into minutes and seconds, e.g. 135 s gives 2 and 15.
    if (positionSeconds > 59) 
    {
      positionMinutes = positionSeconds / 60;
      positionSeconds = positionSeconds - (positionMinutes * 60);
    }
    if (durationSeconds > 59) {
      durationMinutes = durationSeconds / 60;
      durationSeconds = durationSeconds - (durationMinutes * 60);
    }
    // Once the position equals the duration in minutes and seconds, the bar is hidden.
    if (position != 0 && (positionSeconds != durationSeconds || positionMinutes != durationMinutes) && bDisplay==true)
    {
      DecimalFormat twoDigits = new DecimalFormat("00");
      txtPos = twoDigits.format(positionMinutes) + ":" + twoDigits.format(positionSeconds) + " of " + twoDigits.format(durationMinutes) + ":" + twoDigits.format(durationSeconds);
    }
    else
    {
      txtPos = "";
      if(positionSeconds == durationSeconds && positionMinutes == durationMinutes)
      {
        bDisplay = false;
      }
    }
    delay(1000);
  }
}

/**
 * The spring moves in two phases. First it accelerates by ac each step until |ps| passes R+5. Then
 * a damped pull brings it back to R.
 */
class gkSpring // simple spring
{
  // the spring parameters are hard coded into the class variables
  boolean move1 = true;
  boolean movement = false;
  boolean Neg = false;
  float ac = 2.0F; // acceleration
  float M = 0.8F; // Mass 
  float K = 0.2F; // spring constant
  float D = 0.85F; // Damping for behaviour
  float R = 0.0F; // Resting place to reach
  float vs = 0.0F; //Speed
  float as = 0.0F; // Acceleration
  float f = 0.0F; // Force

// Set data and Damping
  public void dataSpring(float tmpR, float tmpVal) //Data to set in the spring
  // start with tmpR and tmpVal the same value (so they do not negatively bounce between the two)
  {  
    R = tmpR; // Rest where it should be!
    move1 = true; // launch
    movement = true; 
    // The sign of tmpVal picks the direction of the first push.
    if (tmpVal < 0)
    {
      Neg = true;
    }
    else
    {
      Neg = false;
    }
  }
  // the acceleration !!!!
  public void setSpring(float tmp)
  {
    ac = tmp;
  }
  // Damping factor
  public void setSpring2(float tmp)
  {
    D = tmp;
  }
  // Update Spring
  public float updateSpring(float ps)
  {
    if (move1==true)
    {
      vs = vs + ac; // acceleration
      if (Neg == true)
      { 
        ps = ps - vs;
      }
      else
      {
        ps = ps + vs; // simple acceleration
      }


      // This later part to check if the resting point has been taken over.
      if (Neg == false && abs(ps) > R+5)
      {

        move1 = false; 
      }
      else if (Neg == true && abs(ps) > R+5)
      {
        move1 = false;
      }
    }

    else //bring back to
    {
      // With the default K=0.2 and M=0.8, a 10 px offset gives a = -2.5. The velocity is then
      // multiplied by D each step.
      f = -K * (ps - R); // f = -k(x-r)
      as = f / M; // a = F/M
      vs = D * (vs + as); // multiply velocity by the damping force
      ps = ps + (vs);  //add the calculated velocity to the position
      // Below a speed of 0.15 the spring counts as stopped, and movement is cleared for getMove().
      if (abs(vs) < 0.15F) // If no movement anymore
      {
        vs = 0;
        movement = false;
      }
    }
    return ps;
  }
  public boolean getMove() // if the spring is still in movement
  {
    return movement;
  }
}

}
