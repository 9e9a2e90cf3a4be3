import processing.core.PApplet;

import rita.RiText;

/*
Conversation is a pong-like game played between two agents.

Agent 1 defers, waiting to be consumed or collapsed.
Agent 2 breathes, in.

When Agent 1 is consumed, she becomes light, wavefronts themselves.
Agent 2 breathes, out.

When Agent 1 collapses into an other, she takes Agent 2's hand, in,
and becomes light, a single wavefront.
*/

public class Conversation extends PApplet {


  // resolution of game environment
  int resWidth = 400;
  int resHeight = 400;

  // height of drawer at bottom of game environment
  int drawer = 50;

  // Number of words that paddles have to go through in a single game
  int wordCount = 14;

  // word queues of agents

  // paddle 1
  String[] mindArray = {
    "presence.", // 0
    "self-instantia.", //1
    "\"is\"", //2
    "\"what\"", //3
    "\"I\"", //4
    "\"is\"", //5
    "\"Me.\"", //6
    "\"Mine.\"", //7
    "\"because\"", //8
    "\"how\"", //9
    "==", //10
    "!=", //11
    "\"why\"", // 12
    "absence."
  };

  // paddle 2 
  String[] beingArray = {
    "afternoon wind.", //0
    "our prismatic", //1
    "sea green", //2
    "texture of crayons,", //3
    "tomato", //4
    "and radio wire,", //5
    "picture flickering,", //6
    "detections of collisions", //7
    "stars", //8
    "and skyline", //9
    "vanish", //10
    "in", //11
    "the", //12
    "rush" //13
  };

  // current words in drawer at bottom of game
  String[] drawerQueue = {
    "defer, defer, defer",
    "defer, defer, defer;"	
  };

  // measuring units for word position	
  int leftUnits;
  int rightUnits;

  // active word index for agent 1
  int leftIndx;

  // active word index for agent  2
  int rightIndx;


  // defines buffer space for corners of game
  int offset = 2;

  // constant value
  float pi = PApplet.PI;

  // start position of paddles
  float startY = resHeight / 2;

  // inital paddle 1
  RiText leftPaddle;

  // initial paddle 2
  RiText rightPaddle;


  // position holder text for drawer
  RiText drawerPhrase1;	
  RiText drawerPhrase2;	

  int paddleSpeed = 4;

  // variables for left paddle
  boolean leftPaddleUp = false;
  boolean leftPaddleDown = false;

  // variables for right paddle 
  boolean rightPaddleUp = false;
  boolean rightPaddleDown = false;

  // words flying around as ball, involved in the conversation dynamic
  RiText ball;
  int ballVelX = 2;
  int ballVelY = 2;

  // defines whether right agent is on defense
  // in general, the agent on defense reflects the word corresponding to their index in their queue,
  // if not defending, the ball will only reflect words (off of) when colliding with the other agent's paddle
  Boolean rightDefender = false;

  int rightScore = 0;
  int leftScore = 0;

  RiText rightScoreText;
  RiText leftScoreText;

  // updates drawer contents with current ball text
  // also used for updating ONLY with previous ball text
  public void updateDrawerText() {

    // update array queue
    drawerQueue[0] = drawerQueue[1];
    // Shifts the two-line queue, so the older line drops off and the ball's current text becomes
    // the newest line.
    drawerQueue[1] = ball.getText();


    drawerPhrase1.setText(drawerQueue[0]);
    drawerPhrase1.setY(resHeight + drawer/4 + drawerPhrase1.textHeight()/2);
    drawerPhrase1.setX( (resWidth/2) - drawerPhrase1.textWidth()/2);

    drawerPhrase2.setText(drawerQueue[1]);
    drawerPhrase2.setY(resHeight + drawer/2 + drawerPhrase2.textHeight()/2);
    drawerPhrase2.setX( (resWidth/2) - drawerPhrase2.textWidth()/2);

  }


  // checks if ball intersects with right paddle
  public boolean isRightIntersection() {

    // Paddles are rotated a quarter turn, so textHeight is their thickness along x and textWidth
    // their length along y.
    if (ball.x + ball.textWidth() >= resWidth - rightPaddle.textHeight() && 
      ball.y + ball.textHeight() >= rightPaddle.y && 
      ball.y <= rightPaddle.y + rightPaddle.textWidth()   )
    {
      return true;
    }
    else {
      return false;
    }
  }

  // checks if ball intersects with left paddle	
  public boolean isLeftIntersection() {

    // The left paddle's rotated thickness (textHeight) is its reach from x = 0; this ignores its
    // start x of 5.
    if (ball.x <= leftPaddle.textHeight() && 
      ball.y + ball.textHeight() >= leftPaddle.y &&
      ball.y <= leftPaddle.y + leftPaddle.textWidth()
       )
    {
      return true;
    }
    else {
      return false;
    }
  }


  // re-centers the ball 
  public void centerBall() {
    ball.setX(resWidth / 2 - ball.textWidth() / 2);
    ball.setY(resHeight / 2 - ball.textHeight() / 2);
  }


  public void setup() {

    // At 30 frames per second, the 2 px ball step gives 60 px per second on each axis.
    frameRate(30); 

    size(resWidth, resHeight + drawer);

    RiText.setDefaultFont("ACaslonPro-Regular-12.vlw");

    leftPaddle = new RiText(this, "while(true) {defer();}", 5, startY);
    leftPaddle.rotate( pi / 2);

    rightPaddle = new RiText(this, "Breathe, in,", 0, startY);
    rightPaddle.rotate( pi / 2);

    // After the quarter turn, textHeight is the paddle's horizontal thickness, so this sets it
    // flush against the right edge.
    rightPaddle.setX( resWidth - rightPaddle.textHeight());

    ball = new RiText(this, "we love to", 100, 100);

    centerBall();


    // measuring units set to place word amongst length of paddles
    leftUnits = PApplet.parseInt((resHeight - leftPaddle.textWidth()) / wordCount);
    // Slices the paddle's travel range into wordCount bands; for example, a 120 px paddle gives
    // (400 - 120) / 14 = 20 px per word.
    rightUnits = PApplet.parseInt( (resHeight - rightPaddle.textWidth()) / wordCount);


    drawerPhrase1 = new RiText(this, "defer, defer, defer;", offset, resHeight);
    drawerPhrase2 = new RiText(this, "defer, defer, defer;", offset, resHeight);

    // initial drawer contents
    updateDrawerText();

    // score texts in the top corners of the play field
    leftScoreText = new RiText(this, str(leftScore), 20, 20);
    rightScoreText = new RiText(this, str(rightScore), resWidth - 30, 20);


  } // end setup()

  // handling key inputs
  public void keyPressed() {
    if (key == 'q') {
      // Movement flags stay set until the matching key is released, so a held key moves the paddle
      // paddleSpeed pixels every frame.
      leftPaddleUp = true;
    }
    else if (key == 'a') {
      leftPaddleDown = true;
    }
    if (key == CODED) {
      if (keyCode == UP) {
        rightPaddleUp = true;
      }
      else if (keyCode == DOWN) {
        rightPaddleDown = true;
      }
    }
  }

  public void keyReleased() {

    if (key == 'q') {
      leftPaddleUp = false;
    }
    else if (key == 'a') {
      leftPaddleDown = false;
    }
    if (key == CODED) {
      if (keyCode == UP) {
        rightPaddleUp = false;
      }
      else if (keyCode == DOWN) {
        rightPaddleDown = false;
      }
    }
  }


  // main game code
  public void draw() {
    // set clear background each frame
    background(240, 170, 104);

    // draw drawer
    fill(220);	
    noStroke();
    rect(0, resHeight, resHeight, drawer);


    // handle paddle movement

    if (leftPaddleUp && leftPaddle.y > 0) {
      leftPaddle.y -= paddleSpeed;
    }
    if (leftPaddleDown && leftPaddle.y < resHeight - leftPaddle.textWidth() - offset ) {
      leftPaddle.y += paddleSpeed;
    }

    // handle paddle movement
    if (rightPaddleUp && rightPaddle.y > 0) {
      rightPaddle.y -= paddleSpeed;
    }
    if (rightPaddleDown && rightPaddle.y < resHeight - rightPaddle.textWidth() - offset) {
      rightPaddle.y += paddleSpeed;
    }


    // handling ball and paddle bounds/intersections

    if (ball.y - ball.textHeight() <= 0 || ball.y >= resHeight ) {
      ballVelY *= -1;
    } 

    // This is reset to true every frame.
    boolean rightLost = true;

    if (isLeftIntersection()) {
      // This runs before the ball's text is replaced this frame, so the drawer records the word
      // that actually hit the paddle.
      updateDrawerText();
      ballVelX *= -1;

      rightPaddle.setText("Breathe, in,");
      // After a left hit, the ball shows mindArray words chosen by the left paddle's position.
      // After a right hit, it shows beingArray words chosen by the right paddle.
      rightDefender = true;

      rightLost = false;
    }
    else if (isRightIntersection()) {

      // if rightDefender resources are not depleted or right lost, ball will deflect off of paddle
      if ( rightDefender || rightLost) {

        updateDrawerText();
        ballVelX *= -1;

        rightPaddle.setText("Breathe, out,");
        rightDefender = false;

        // resets any stuck issues with paddle
        ball.x = rightPaddle.x - ball.textWidth();


        rightLost = false;
      }
    }


    ball.x += ballVelX;
    ball.y += ballVelY;

    if (rightDefender) {
      // With the example above, a paddle at y = 100 selects word 100 / 20 = 5. The bound check
      // below keeps the index inside the 14-entry array.
      leftIndx = PApplet.parseInt( leftPaddle.y / leftUnits);

      if ( leftIndx < wordCount ) { 
        ball.setText( mindArray[leftIndx] );

        if (leftIndx == 0) {
          leftPaddle.setText("while(true) {  };");
        }
        else {
          leftPaddle.setText("while(true) {defer};");
        }
      }
    }

    if (rightDefender == false) {

      rightIndx = PApplet.parseInt( rightPaddle.y / rightUnits);

      if ( rightIndx < wordCount ) { 

        ball.setText( beingArray[rightIndx] );

        if (isRightIntersection()) {
          // -1 helps reset the ball if it gets stuck behind the paddle
          // causes the ball to very slightly move to the front of paddle, improving UX
          ball.x = (rightPaddle.x - ball.textWidth() -1);
        }
      }

    }

    // default state for running into right edge
    if (ball.x > resWidth) {

      rightScore += 1;
      rightScoreText.setText(str(rightScore));

      ball.setX( ball.x + 10);
      ball.setText("in silent thunder.");
      // This goes into slot 1 before the shift, so it becomes the upper line and the ball text
      // becomes the lower one.
      drawerQueue[1] = "Surrender's unison,";
      updateDrawerText();

      centerBall();
      ballVelY *= -1;
      ballVelX *= -1;

      // causes right to defend again after losing
      rightDefender = true;

      // Pauses the sketch for 1.5 seconds so the reset text stays visible before play resumes.
      delay(1500);
    }

    // default state for running into left edge
    if (ball.x + ball.textWidth() < 0) {

      leftScore += 1;
      leftScoreText.setText(str(leftScore));

      ball.setX( ball.x - 10);
      ball.setText("with the gentle arms of null,");
      // This goes into slot 1 before the shift, so the empty string becomes the upper line and the
      // ball text the lower one.
      drawerQueue[1] = "";	
      updateDrawerText();

      centerBall();
      ballVelY *= -1;
      ballVelX *= -1;

      delay(1500);
    }

  } // end draw()


  static public void main(String args[]) {
    // The name passed here has to match this class name for PApplet.main to start the sketch.
    PApplet.main(new String[] { "--bgcolor=#FFFFFF", "Conversation" });
  }
}
