import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen{
    public byte lineSpacing;
    public byte padding;
    public int animTick;
    public int margin2;
    public int itemHeight;
    private Panel messageBox;
    private Panel altTextPanel;
    private GameState animation;
    private int gameMode2;
    private String[] lines;
    private int top;
    private int blockHeight;
    private Image icon2;
    public boolean hintShown;
    private int animIndex;
    private boolean smallIcon;

    public final void setContent(String title, String text, String icon, int anim){
        int titleHeight = 2;
        hintShown = true;
        smallIcon = false;
        if (title != null && title != "") {
            lines = wrapText(title, screenWidth - (margin2 << 1), 0, -1);
            // For example, 3 title lines with padding 12 give 2 + 36 + 6 = 44.
            titleHeight = 2 + (lines.length * padding + (padding >> 1));
        }
        else {
            lines = null;
        }
        icon2 = null;
        // Screens shorter than 160 pixels never show an icon.
        if (screenHeight < 160) {
            icon = null;
        }
        if (icon != null) {
            if (icon.indexOf("ACH") > -1) {
                smallIcon = true;
            }
            icon2 = loadImage(icon);
        }
        if (icon2 != null) {
            // Icon names containing "ACH" reserve only half the image height. The clip in render2
            // matches this.
            titleHeight += (smallIcon? (icon2.getHeight() >> 1) : icon2.getHeight()) + 2;
        }
        animIndex = anim;
        if (animIndex > 0) {
            titleHeight += (padding + (padding >> 1)) + padding;
        }
        int textHeight = titleHeight + itemHeight;
        int wrapHeight = (wrapText(text, screenWidth - (margin2 << 1), 8, -1).length * (lineSpacing + 5) + lineSpacing);
        int padding2 = padding + 4;
        // If the content overflows, the text area shrinks to fit. For example, screenHeight 160
        // and padding 10 give padding2 14, so blockHeight becomes 132.
        if (textHeight + wrapHeight > screenHeight - (padding2 << 1)) {
            wrapHeight = screenHeight - (padding2 << 1) - textHeight;
            top = padding2 - 2;
            blockHeight = screenHeight - (padding2 << 1);
        }
        else {
            top = ((screenHeight - (textHeight + wrapHeight)) >> 1);
            blockHeight = (textHeight + wrapHeight);
        }
        // Modes 10 and 11 use messageBox and all others use altTextPanel. render2 must make the
        // same choice.
        if (screenMode != 11 && screenMode != 10) {
            altTextPanel.setText(text, margin2, top + titleHeight - lineSpacing + 4, screenWidth - (margin2 << 1), wrapHeight, 8, -1, 1, 0);
            return;
        }
        messageBox.setText(text, margin2, top + titleHeight - lineSpacing + 4, screenWidth - (margin2 << 1), wrapHeight, 8, -1, 1, 0);
    }

       public final void render2(Graphics g){
        if (hintShown) {
            drawHighlight(g, 0, top, screenWidth, blockHeight);
            if (screenMode != 11 && screenMode != 10) {
                altTextPanel.update();
            }
            else {
                messageBox.update();
            }
            int PIX = top + (padding >> 1);
            if (lines != null) {
                for (int i = 0; i < lines.length; i++) {
                    // Subtraction binds tighter than shift, so this centres the line: (screenWidth
                    // - width) / 2.
                    drawText(g, lines[i], screenWidth - textWidth(lines[i], -1, true) >> 1, PIX + (i * padding), -1, 0, 0, 0);
                }
                PIX += lines.length * padding + 2 + 1;
            }
            if (icon2 != null && animIndex < 0) {
                int PIX2 =  screenMode == 120 ? (icon2.getWidth() >> 1) : icon2.getWidth();
                g.setClip(screenWidth - PIX2 >> 1, PIX, PIX2, smallIcon ? icon2.getHeight() >> 1 : icon2.getHeight());
                g.drawImage(icon2, screenWidth - PIX2>> 1, PIX, Graphics.TOP | Graphics.LEFT);
            }
            if (animIndex > 4 && animation != null) {
                boolean flash = false;
                // Flash is on for ticks 0 to 14 of every 32.
                if ((animTick & 31) < 15) {
                    flash = true;
                }
                // The delay for this animation is saved here and restored after drawing, so the
                // preview override never persists into the shared frameDelays table.
                int duration = animation.frameDelays[animIndex - 5];
                // temporarily override the frame delay while previewing; 6 and 8 play slower
                if (animIndex != 6 && animIndex != 8) {
                    animation.frameDelays[animIndex - 5] = 80;
                }
                else {
                    animation.frameDelays[animIndex - 5] = 500;
                }

                animation.drawAnimation(g, screenWidth >> 1, PIX, animIndex, flash);
                animation.frameDelays[animIndex - 5] = duration;
                int PIX3 = PIX + (padding + (padding >> 1));
                if (flash) {
                    drawText(g, "5", screenWidth - textWidth("5", -1, true) >> 1, PIX3, -1, 4, 0, 0);
                }
            }
            if (screenMode != 11 && screenMode != 10) {
                altTextPanel.paint(g);
            }
            else {
                messageBox.paint(g);
            }
            // The item row sits at the bottom of the block. Its itemHeight is reserved in
            // textHeight.
            drawItem(g, top + blockHeight - itemHeight, getString(139), 16, true);
        }
    }
}
