/*
 * Drives the Conversation sketch in a window, one frame at a time, and checks its paddles, ball,
 * drawer lines, scores and pixels. start replaces handleDraw so that each frame after frame 0
 * waits for a permit on the frames semaphore. step gives out one permit and then polls frameCount
 * until the next frame has been drawn. press and release set key and keyCode and call the handlers
 * directly from the test thread, so key state only changes while the animation thread is blocked
 * between frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import processing.core.PApplet;
import rita.RiText;

// Plays the real sketch in a window (under Xvfb here). After setup() the animation thread waits
// at each frame until the test steps it, so nothing moves between steps.
public class ConversationTest {

  /**
   * Starts with no permits, and each release lets exactly one blocked handleDraw call go on to
   * draw one frame.
   */
  Semaphore frames = new Semaphore(0);
  Conversation sketch;

  @Before
  public void start() {
    sketch = new Conversation() {
      public void handleDraw() {
        // Frame 0 runs without waiting, so start can wait for frameCount 1 before any test steps
        // the sketch.
        if (frameCount > 0) {
          frames.acquireUninterruptibly();
        }
        super.handleDraw();
      }
    };
    PApplet.runSketch(new String[] { "Conversation" }, sketch);
    waitForFrame(1);
  }

  @After
  public void stop() {
    sketch.dispose();
    // The permit is given after dispose, so a draw call that is waiting in handleDraw is not left
    // blocked forever.
    frames.release();
    sketch.frame.dispose();
  }

  void waitForFrame(int frame) {
    // There is a 10 second limit, so a frame that never comes fails the assertion instead of
    // hanging the test; the loop polls every 2 ms.
    long end = System.currentTimeMillis() + 10000;
    while (sketch.frameCount < frame) {
      assertTrue("frame " + frame + " not drawn", System.currentTimeMillis() < end);
      sketch.delay(2);
    }
  }

  void step(int count) {
    for (int i = 0; i < count; i++) {
      // The target is read before the permit is released, so a frame that finishes very quickly is
      // still counted.
      int next = sketch.frameCount + 1;
      frames.release();
      waitForFrame(next);
    }
  }

  void press(int key, int keyCode) {
    sketch.key = (char) key;
    sketch.keyCode = keyCode;
    sketch.keyPressed();
  }

  void release(int key, int keyCode) {
    sketch.key = (char) key;
    sketch.keyCode = keyCode;
    sketch.keyReleased();
  }

  void assertCentred() {
    // Centred means the ball's box is centred on (200, 200); a text 80 wide, for example, gives x
    // = 160.
    assertEquals(200 - sketch.ball.textWidth() / 2, sketch.ball.x, 0.001);
    assertEquals(200 - sketch.ball.textHeight() / 2, sketch.ball.y, 0.001);
  }

  void assertDrawer(String upper, String lower) {
    assertEquals(upper, sketch.drawerPhrase1.getText());
    assertEquals(lower, sketch.drawerPhrase2.getText());
  }

  @Test
  public void startOpensTheFieldWithPaddlesBallAndDrawer() {
    assertEquals(400, sketch.width);
    assertEquals(450, sketch.height);
    assertTrue(sketch.frame.isVisible());
    assertEquals("while(true) {defer();}", sketch.leftPaddle.getText());
    assertEquals(5, sketch.leftPaddle.x, 0);
    assertEquals(200, sketch.leftPaddle.y, 0);
    assertEquals("Breathe, in,", sketch.rightPaddle.getText());
    assertEquals(400 - sketch.rightPaddle.textHeight(), sketch.rightPaddle.x, 0.001);
    assertEquals("we love to", sketch.ball.getText());
    assertCentred();
    assertDrawer("defer, defer, defer;", "we love to");

    step(1);
    assertEquals(sketch.color(240, 170, 104), sketch.get(200, 50));
    assertEquals(sketch.color(220), sketch.get(395, 445));
    boolean inked = false;
    // Scans the strip x 0 to 19, y 200 to 299 where the left paddle stands, and passes if any
    // pixel there has brightness below 100.
    for (int y = 200; y < 300; y++) {
      for (int x = 0; x < 20; x++) {
        inked |= sketch.brightness(sketch.get(x, y)) < 100;
      }
    }
    assertTrue("the left paddle's word is drawn", inked);
  }

  // holds up, lets go, holds down, then pushes against the bottom and the top of the field
  void playPaddle(RiText paddle, int upKey, int upCode, int downKey, int downCode) {
    // Each held frame moves a paddle 4 pixels: two frames up from 200 give 192, and one frame down
    // from 192 gives 196.
    press(upKey, upCode);
    step(2);
    assertEquals(192, paddle.y, 0);
    release(upKey, upCode);
    step(1);
    assertEquals(192, paddle.y, 0);

    press(downKey, downCode);
    step(1);
    assertEquals(196, paddle.y, 0);
    // The paddle's length along y is its textWidth, so the lowest allowed y is 400 minus that
    // width minus sketch.offset; holding down from there must leave it in place.
    float bottom = 400 - paddle.textWidth() - sketch.offset;
    paddle.y = bottom;
    step(1);
    assertEquals(bottom, paddle.y, 0);
    release(downKey, downCode);

    // Two frames up from 4 would reach -4 unclamped, so the expected 0 shows that the top edge
    // stops the paddle.
    paddle.y = 4;
    press(upKey, upCode);
    step(2);
    assertEquals(0, paddle.y, 0);
  }

  @Test
  public void qAndAMoveTheLeftPaddleWithinTheField() {
    // w and LEFT are not paddle keys, so both paddles must stay at 200.
    press('w', 0);
    press(PApplet.CODED, PApplet.LEFT);
    step(1);
    assertEquals(200, sketch.leftPaddle.y, 0);
    assertEquals(200, sketch.rightPaddle.y, 0);
    playPaddle(sketch.leftPaddle, 'q', 0, 'a', 0);
  }

  @Test
  public void arrowsMoveTheRightPaddleWithinTheField() {
    playPaddle(sketch.rightPaddle, PApplet.CODED, PApplet.UP, PApplet.CODED, PApplet.DOWN);
  }

  @Test
  public void ballFliesAndBouncesOffTopAndBottom() {
    float x = sketch.ball.x;
    float y = sketch.ball.y;
    step(1);
    assertEquals(x + 2, sketch.ball.x, 0.001);
    assertEquals(y + 2, sketch.ball.y, 0.001);

    // A ball at 400 moving down has ballVelY turned to -2 and moves to 398 within the same frame.
    sketch.ball.y = 400;
    step(1);
    assertEquals(-2, sketch.ballVelY);
    assertEquals(398, sketch.ball.y, 0.001);

    sketch.ball.y = sketch.ball.textHeight();
    step(1);
    assertEquals(2, sketch.ballVelY);
  }

  @Test
  public void leftHitTurnsTheBallToTheLeftAgentsWord() {
    step(1);
    String hitter = sketch.ball.getText();
    // Puts the ball one pixel inside the left paddle's thickness, 10 pixels down its span, moving
    // left.
    sketch.ball.x = sketch.leftPaddle.textHeight() - 1;
    sketch.ball.y = sketch.leftPaddle.y + 10;
    sketch.ballVelX = -2;
    // The right paddle is set to another text so the test can check that a left hit puts back
    // "Breathe, in,".
    sketch.rightPaddle.setText("Breathe, out,");
    step(1);
    assertEquals(2, sketch.ballVelX);
    assertDrawer("we love to", hitter);
    assertEquals("Breathe, in,", sketch.rightPaddle.getText());
    // The new word's index is the paddle's y divided by leftUnits, truncated toward zero.
    assertEquals(sketch.mindArray[(int) (sketch.leftPaddle.y / sketch.leftUnits)], sketch.ball.getText());
    assertEquals("while(true) {defer};", sketch.leftPaddle.getText());

    // A y of 0 selects index 0, which changes both the ball's word and the paddle's text.
    sketch.leftPaddle.y = 0;
    step(1);
    assertEquals("presence.", sketch.ball.getText());
    assertEquals("while(true) {  };", sketch.leftPaddle.getText());
  }

  @Test
  public void rightHitTurnsTheBallToTheRightAgentsWord() {
    sketch.rightDefender = true;
    step(1);
    String hitter = sketch.ball.getText();
    sketch.ball.x = sketch.rightPaddle.x - sketch.ball.textWidth() + 1;
    sketch.ball.y = sketch.rightPaddle.y + 10;
    step(1);
    assertEquals(-2, sketch.ballVelX);
    assertDrawer("we love to", hitter);
    assertEquals("Breathe, out,", sketch.rightPaddle.getText());
    assertEquals(sketch.beingArray[(int) (sketch.rightPaddle.y / sketch.rightUnits)], sketch.ball.getText());
    assertTrue("the ball is in front of the paddle",
      sketch.ball.x + sketch.ball.textWidth() < sketch.rightPaddle.x);
  }

  @Test
  public void missOnTheRightScoresAndResets() {
    sketch.ball.x = 401;
    sketch.ball.y = 50;
    // The scoring frame must take at least 1.5 s, so the time is taken before the step.
    long before = System.currentTimeMillis();
    step(1);
    assertTrue(System.currentTimeMillis() - before >= 1500);
    assertEquals(1, sketch.rightScore);
    assertEquals("1", sketch.rightScoreText.getText());
    assertTrue(sketch.rightScoreText.x > 300 && sketch.rightScoreText.y < 50);
    assertEquals("0", sketch.leftScoreText.getText());
    assertEquals("in silent thunder.", sketch.ball.getText());
    assertDrawer("Surrender's unison,", "in silent thunder.");
    assertCentred();
    assertEquals(-2, sketch.ballVelX);
    assertEquals(-2, sketch.ballVelY);
    assertTrue(sketch.rightDefender);
  }

  @Test
  public void missOnTheLeftScoresAndResets() {
    sketch.ball.x = -200;
    sketch.ball.y = 50;
    sketch.ballVelX = -2;
    long before = System.currentTimeMillis();
    step(1);
    assertTrue(System.currentTimeMillis() - before >= 1500);
    assertEquals(1, sketch.leftScore);
    assertEquals("1", sketch.leftScoreText.getText());
    assertTrue(sketch.leftScoreText.x < 100 && sketch.leftScoreText.y < 50);
    assertEquals("0", sketch.rightScoreText.getText());
    assertEquals("with the gentle arms of null,", sketch.ball.getText());
    assertDrawer("", "with the gentle arms of null,");
    assertCentred();
    assertEquals(2, sketch.ballVelX);
    assertEquals(-2, sketch.ballVelY);
  }

  @Test
  public void paddlePastTheLastWordLeavesTheBallsWord() {
    // wordCount times rightUnits gives an index equal to wordCount, one past the last word, and
    // the ball must keep its current text.
    sketch.rightPaddle.y = sketch.wordCount * sketch.rightUnits;
    step(1);
    assertEquals("we love to", sketch.ball.getText());

    sketch.rightDefender = true;
    sketch.leftPaddle.y = sketch.wordCount * sketch.leftUnits;
    step(1);
    assertEquals("we love to", sketch.ball.getText());
    assertEquals("while(true) {defer();}", sketch.leftPaddle.getText());
  }
}
