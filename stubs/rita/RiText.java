/*
 * Stand-in for RiTa's rita.RiText, which no package registry serves. It holds only what
 * Conversation calls: a line of text at (x, y) in the default .vlw font, turned about (x, y)
 * if asked, and drawn in black by the sketch after each draw().
 */
package rita;

import processing.core.PApplet;
import processing.core.PFont;

public class RiText {

  static String defaultFontName;
  static PFont defaultFont;

  // baseline-left corner of the text
  public float x;
  public float y;

  PApplet pApplet;
  PFont font;
  String text;
  float rotation = 0;

  // the font is loaded through the sketch when the first RiText is made
  public static void setDefaultFont(String fontName) {
    defaultFontName = fontName;
    defaultFont = null;
  }

  public RiText(PApplet pApplet, String text, float x, float y) {
    this.pApplet = pApplet;
    this.text = text;
    this.x = x;
    this.y = y;
    if (defaultFont == null) {
      defaultFont = pApplet.loadFont(defaultFontName);
    }
    font = defaultFont;
    pApplet.registerMethod("draw", this);
  }

  // called by the sketch after each draw()
  public void draw() {
    pApplet.pushStyle();
    pApplet.pushMatrix();
    pApplet.translate(x, y);
    pApplet.rotate(rotation);
    pApplet.fill(0);
    pApplet.textFont(font);
    pApplet.text(text, 0, 0);
    pApplet.popMatrix();
    pApplet.popStyle();
  }

  public void rotate(float radians) {
    rotation += radians;
  }

  // width of the unturned text in its font
  public float textWidth() {
    float width = 0;
    for (char c : text.toCharArray()) {
      width += font.width(c);
    }
    return width * font.getSize();
  }

  // ascent plus descent of the font
  public float textHeight() {
    return (font.ascent() + font.descent()) * font.getSize();
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setX(float x) {
    this.x = x;
  }

  public void setY(float y) {
    this.y = y;
  }
}
