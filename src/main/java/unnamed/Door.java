/*
 * Holds a door's world position, the stage it leads to and its trigger text, and draws its
 * animation shifted by the camera. setAnimation must be called before any play or draw call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Door
{
  public int doorX;

  public int doorY;

  public String nextStage;

  public String triggerText;
  private SpriteAnimator animation;

  public void setAnimation(SpriteAnimator animation)
  {
    this.animation = animation;
  }

  public void playOpen() {
    this.animation.setFrame(0);
  }

  public void playClose() {
    this.animation.play(1, 1, 2);
  }

  public void draw(Graphics g, long dt, int cameraX, int cameraY) {
    this.animation.draw(g, dt, this.doorX - cameraX, this.doorY - cameraY);
  }
}
