/*
 * A centred text box that sizes itself to its message, can show an icon above the text, and
 * reports cmd 0 under its own id on the confirm key. setText must run before showIcon or render,
 * because it creates textBox and sets the origin that showIcon shifts.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MessageScreen extends Scene {
    private TextTypewriter textBox;
    private int margin;
    private int padding;
    private int textX;
    private int textY;
    private PositionedImage icon;

    /**
     * Moves the text down by half the icon height and anchors the icon's bottom one pixel above
     * the new textY. For example, with an icon 40 high and textY 104, textY becomes 124 and the
     * icon's bottom sits at 123. Each call shifts the text again.
     */
    public void showIcon(String imagePath) {
        this.icon = new PositionedImage();
        this.icon.setImage(Resources.loadImage(imagePath));
        // The image sits just above textY.
        this.icon.setAnchor(Graphics.HCENTER | Graphics.BOTTOM);

        final int iconHeight = this.icon.image.getHeight();
        this.textY += iconHeight / 2;

        this.textBox.setOrigin(this.textX + this.margin, this.textY + this.padding);
        this.icon.setPosition(ScreenSize.width / 2, this.textY - 1);
    }

    public void setText(String message) {
        final int horizontalMargin = 20;
        this.margin = horizontalMargin;
        final int verticalPadding = 20;
        this.padding = verticalPadding;
        // Example: a screen width of 240 gives a dialog 160 wide and 120 of text width after the
        // two 20-pixel margins.
        final int dialogWidth = ScreenSize.width * 2 / 3;
        final int textWidth = dialogWidth - horizontalMargin * 2;
        int lineCount = 1;
        int currentLineWidth = 0;

        // count wrapped lines by accumulating character widths
        for (int i = 0; i < message.length(); ++i) {
            currentLineWidth += Font.getDefaultFont().stringWidth(message.charAt(i) + "");
            // A character that overflows the line starts the next line with its own width. An
            // empty message still counts as one line.
            if (currentLineWidth > textWidth) {
                ++lineCount;
                currentLineWidth = Font.getDefaultFont().stringWidth(message.charAt(i) + "");
            }
        }

        int lineHeight = Font.getDefaultFont().getHeight() + 10;
        final int textHeight = lineCount * lineHeight;
        final int dialogHeight = textHeight + verticalPadding * 2;
        this.textX = (ScreenSize.width - dialogWidth) / 2;
        // With 3 lines and a font 14 high, each line takes 24, the text 72 and the dialog 112; on
        // a 320-high screen textY is then 104.
        this.textY = (ScreenSize.height - dialogHeight) / 2;

        this.textBox = new TextTypewriter();
        // The scroll offset is static; help and about leave it scrolled, and a box starts at the top.
        TextTypewriter.scrollOffset = 0;
        this.textBox.setClipWidth(textWidth);
        this.textBox.setLineSpacing(Font.getDefaultFont().getHeight() + 10);
        this.textBox.setClipHeight(textHeight);
        this.textBox.setOrigin(this.textX + horizontalMargin, this.textY + verticalPadding);
        this.textBox.setText(message);
        this.textBox.setState(2);
    }

    private void handleInput() {
        if (KeyInput.consumeKey(131136)) {// confirm
            this.listener.onEvent(this.sceneId, 0, 0, 0, null);
        }
    }

    public void render(final Graphics graphics, final long value) {
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        if (this.icon != null) {
            this.icon.paint(graphics, value);
        }
        this.textBox.render(graphics, value);
        this.handleInput();
    }
}
