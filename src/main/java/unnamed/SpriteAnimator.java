/*
 * Plays frame sequences from a SpriteSheet onto an Image, timing each step with a StageTimer. A
 * frame is a list of indices, and each index names a block of parts. draw first advances timing
 * through update, then blits every part of the current block with drawRegion, remapping the whole
 * block when the frame has a nonzero tag. setFrame loops a frame forever; play runs it a set
 * number of passes, then either stops (mode 1) or holds on its last index (mode 2), reporting the
 * end to an optional listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteAnimator {


    private Image image;


    private SpriteSheet data;


    /**
     * The frame of the sheet that is playing.
     */
    private int frame;


    private StageTimer clock;

    /**
     * The position within the current frame's list.
     */
    private int index;

    /**
     * Passes left to play; -1 loops without end.
     */
    private int repeat;

    /**
     * What happens when the passes run out: 1 stops, 2 holds the last index.
     */
    private int mode;

    /**
     * Set only when a mode-1 play ends; update and draw then do nothing until setFrame or play
     * restarts playback.
     */
    private boolean finished;
    private EventHandler listener;


    private int listenerId;


    public void setListener(int listenerId, EventHandler listener) {
        this.listenerId = listenerId;
        this.listener = listener;
    }


    public SpriteAnimator(SpriteSheet data, Image image) {
        this.image = image;
        this.data = data;
        clock = StageTimer.create();
        frame = 0;
        index = 0;
        repeat = -1;
        mode = 1;
        finished = false;
    }


    public void update(long dt) {
        if (finished) return;
        // Steps only once the clock reports that the current step's delay has passed.
        if (!clock.hasElapsed(dt, data.frameSecondValue(frame, index))) return;
        advance();
    }


    public void setFrame(int frameIndex) {
        // Asking for the frame already playing changes nothing, so calling this every tick does
        // not restart the sequence.
        if (this.frame == frameIndex) return;
        if (frameIndex < 0 || frameIndex >= data.frameCount) throw new IndexOutOfBoundsException();
        frame = frameIndex;
        index = 0;
        repeat = -1;
        mode = 1;
        finished = false;
    }


    /**
     * Unlike setFrame, this always restarts from the first index, even on the same frame.
     */
    public void play(int frameIndex, int repeats, int endMode) {
        if (frameIndex < 0 || frameIndex >= data.frameCount) throw new IndexOutOfBoundsException();
        frame = frameIndex;
        index = 0;
        repeat = repeats;
        mode = endMode;
        finished = false;
    }

    private void advance() {
        // The clock restarts on every step, so each step waits its own full delay.
        clock.reset();
        if (repeat == -1) {
            index = (index + 1) % data.frameSize(frame);
        } else if (index + 1 == data.frameSize(frame)) {
            // repeat counts passes: with repeats 3, the pass ends take it to 2, 1 and then 0, so
            // the frame plays three times. Repeats of 0 or 1 both play once.
            if (repeat > 0) repeat--;
            if (repeat == 0) {
                if (mode == 1) {
                    finished = true;
                    if (listener != null) listener.onEvent(listenerId, 1, 0, 0, null);
                } else if (mode == 2) {
                    if (listener != null) listener.onEvent(listenerId, 2, 0, 0, null);
                    // Returning leaves index on the last entry and finished false, so each later
                    // step lands here again and resends code 2.
                    return;
                }
            } else {
                index = 0;
            }
        } else {
            index = (index + 1) % data.frameSize(frame);
        }
    }


    public void draw(Graphics g, long dt, int x, int y) {
        if (finished) return;
        update(dt);
        // Any animator that draws clears this shared flag.
        if (StageScreen.stageCompleted) {
            StageScreen.stageCompleted = false;
        }
        // originX and originY are the sprite's anchor, so x and y give the anchor's screen
        // position rather than the top-left corner.
        int drawX = x - data.originX;
        int drawY = y - data.originY;
        int facing = data.frameTag(frame);

        if (facing == 0) {
            int blockIndex = data.frameValue(frame, index);
            // A block's entries start at offset 8 and take four values each: part index, x offset,
            // y offset and drawRegion transform. blockA supplies how many entries there are.
            int entryCount = data.blockA(blockIndex);
            int k = 8;
            for (int i = 0; i < entryCount; i++, k += 4) {
                int partIndex = data.blockValue(blockIndex, k);
                int tx = data.blockValue(blockIndex, k + 1);
                int ty = data.blockValue(blockIndex, k + 2);
                int transform = data.blockValue(blockIndex, k + 3);
                tx += drawX;
                ty += drawY;
                int sx = data.parts[partIndex][0];
                int sy = data.parts[partIndex][1];
                int sw = data.parts[partIndex][2];
                int sh = data.parts[partIndex][3];
                int tw;
                int th;
                // Transforms with bit 4 set are the quarter-turn ones in MIDP, so width and height
                // swap to size the clip to the drawn part.
                if ((transform & 0x4) != 0) {
                    tw = sh;
                    th = sw;
                } else {
                    tw = sw;
                    th = sh;
                }
                g.setClip(tx, ty, tw, th);
                g.drawRegion(image, sx, sy, sw, sh, transform, tx, ty, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            int blockIndex = data.frameValue(frame, index);
            int entryCount = data.blockA(blockIndex);
            int k = 8;
            for (int i = 0; i < entryCount; i++, k += 4) {
                int partIndex = data.blockValue(blockIndex, k);
                int tx = data.blockValue(blockIndex, k + 1);
                int ty = data.blockValue(blockIndex, k + 2);
                int transform = data.blockValue(blockIndex, k + 3);
                tx += drawX;
                ty += drawY;
                int sx = data.parts[partIndex][0];
                int sy = data.parts[partIndex][1];
                int sw = data.parts[partIndex][2];
                int sh = data.parts[partIndex][3];

                int tw;
                int th;
                if ((transform & 0x4) != 0) {
                    tw = sh;
                    th = sw;
                } else {
                    tw = sw;
                    th = sh;
                }
                // dx and dy are the part's offset from the anchor, negated; the position remapping
                // below uses them.
                int dx = drawX - tx;
                int dy = drawY - ty;
                // 按朝向换算部件的变换方式和位置
                transform = SpriteSheet.cornerTable[transform][facing];
                // Each case reflects or turns the part's box about the anchor. For tag 2, a part
                // 10 wide at offset 4 moves from drawX+4..drawX+14 to drawX-14..drawX-4.
                switch (facing) {
                    case 1:
                        ty = drawY - (th - dy);
                        break;
                    case 2:
                        tx = drawX - (tw - dx);
                        break;
                    case 3:
                        tx = drawX - (tw - dx);
                        ty = drawY - (th - dy);
                        break;
                    case 4:
                        tx = drawX - dy;
                        ty = drawY - dx;
                        break;
                    case 5:
                        tx = drawX - (th - dy);
                        ty = drawY - dx;
                        break;
                    case 6:
                        tx = drawX - dy;
                        ty = drawY - (tw - dx);
                        break;
                    case 7:
                        tx = drawX - (th - dy);
                        ty = drawY - (tw - dx);
                        break;
                }

                // Size is recomputed from the combined transform, because the tag may add or
                // remove a quarter-turn.
                if ((transform & 0x4) != 0) {
                    tw = sh;
                    th = sw;
                } else {
                    tw = sw;
                    th = sh;
                }
                g.setClip(tx, ty, tw, th);
                g.drawRegion(image, sx, sy, sw, sh, transform, tx, ty, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
