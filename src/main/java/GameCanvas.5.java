/*
 * Awards ranking points into a capped stat and saves them, and lays out and paints a modal message
 * box with an optional wrapped title, icon, meter preview and scrolling body text. showMessage
 * must run before drawMessage: it wraps the title, loads the icon, works out boxTop and boxHeight,
 * and hands the body text to a panel. drawMessage then reads those fields each frame while
 * messageVisible is set. Both methods pick textPanel for screenMode 10 or 11 and infoPanel
 * otherwise, so the same panel is filled and painted.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends SoundManager {
  public byte smallFontHeight;
  public byte lineHeight;
  public int animTimer;
  public int margin;
  public int padding;
  public int rowHeight;
  private TextPanel textPanel, infoPanel;
  private TrackScreen controller;
  private int chosenMode;
  public int[] playerStats = { 0, 0, 0, 0, 0 };
  private String[] titleLines;
  private int boxTop, boxHeight;
  private Image messageIcon;
  public boolean messageVisible;
  private int meterType;
  private boolean isAchievementIcon;

public final void addPoints(int place) {
	 int points = 0;
	 // Lower places earn more: 0 gives 4, 1-2 give 3, 3-9 give 2, 10-19 give 1, and 20 or more
	 // give nothing.
	 if (place == 0)
	   points = 4;
	 else if (place < 3)
	   points = 3;
	 else if (place < 10)
	   points = 2;
	 else if (place < 20)
	   points = 1;
	 
	 playerStats[3] += points;
	 // The stat is capped at 100, so 98 plus 4 stores 100.
	 if (playerStats[3] > 100) {
	   playerStats[3] = 100;
	 }
	 
	 // All five values are copied to store slots 40-44 before saving, so the store matches
	 // playerStats.
	 super.storeValues[40] = playerStats[0];
	super.storeValues[41] = playerStats[1];
	super.storeValues[42] = playerStats[2];
	super.storeValues[43] = playerStats[3];
	super.storeValues[44] = playerStats[4];
	saveStore();
}
	public final void showMessage(String title, String text, String icon) {
		// A meter of -1 means no meter, which lets drawMessage show the icon at the top.
		showMessage(title, text, icon, -1);
	}

	public final void showMessage(String title, String text, String icon, int meter) {
	  this.messageVisible = true;
	  this.isAchievementIcon = false;
	  int cursorY = 5;
	  if (title != null && title != "") {
	    this.titleLines = wrapText(title, this.screenWidth - (this.margin << 1), 0, 0);
	    // Reserves one line per title line plus a blank line, so 2 lines at lineHeight 14 give 5 +
	    // 42 = 47.
	    cursorY = 5 + (this.lineHeight * this.titleLines.length + this.lineHeight);
	  } else
	    this.titleLines = null;
	  
	  this.messageIcon = null;
	  // Screens shorter than 160 pixels never show an icon.
	  if (this.screenHeight < 160)
	    icon = null; 
	  if (icon != null) {
	    if (icon.indexOf("ACH") > -1)
	      this.isAchievementIcon = true; 
	    this.messageIcon = loadImage(icon);
	  } 
	  
	  // Achievement icons reserve only half their height, matching the half-height clip in
	  // drawMessage.
	  if (this.messageIcon != null)
	    cursorY += ((this.isAchievementIcon) ? (this.messageIcon.getHeight() >> 1) : 
	      this.messageIcon.getHeight()) + 5; 
	  this.meterType = meter;
	  if (this.meterType > 0) {
	    // A meter takes one and a half lines.
	    cursorY += this.lineHeight + (this.lineHeight >> 1);
	  }
	  
	  int startY = cursorY;
	  // Keeps one row free at the bottom for the item drawn last in drawMessage.
	  cursorY += this.rowHeight;
	  
	  // Height is lines*(smallFontHeight+5)+smallFontHeight: 3 lines at size 12 give 3*17+12 = 63.
	  int textHeight = (wrapText(text, this.screenWidth - (this.margin << 1), 8, 0)).length * (this.smallFontHeight + 5) + 
      this.smallFontHeight; 
	  // Clamp the box to the screen, otherwise center it vertically
	  if (cursorY + textHeight > this.screenHeight - (this.padding << 1)) {
      // When clamped, the text area shrinks to whatever height is left, and the box fills the
      // screen inside the padding.
      textHeight = this.screenHeight - (this.padding << 1) - cursorY;
      this.boxTop = this.padding - 2;
      this.boxHeight = this.screenHeight - (this.padding << 1);
    } else {
      // The shift applies after the subtraction, so a 320-pixel screen and 200 pixels of content
      // give boxTop (320 - 200) >> 1 = 60.
      this.boxTop = this.screenHeight - (cursorY + textHeight) >> 1;
      this.boxHeight = cursorY + textHeight;
    } 
	  
	  if (super.screenMode == 11 || super.screenMode == 10) {
	    this.textPanel.setText(text, this.margin, this.boxTop + startY, this.screenWidth - 
	        (this.margin << 1), textHeight, 8, 0, 1, 0);
	  } else {
	    this.infoPanel.setText(text, this.margin, this.boxTop + startY, this.screenWidth - 
	        (this.margin << 1), textHeight, 8, 0, 1, 0);
	  } 
	}

	  public final void drawMessage(Graphics g) {
		    if (this.messageVisible) {
		      drawBackground(g, 0, this.boxTop, this.screenWidth, this.boxHeight);
		      if (super.screenMode == 11 || super.screenMode == 10) {
		        this.textPanel.update();
		      } else {
		        this.infoPanel.update();
		      } 
		      // The first title line sits three quarters of a line below the box top.
		      int cursorY = this.boxTop + (this.lineHeight * 3 >> 2);
		      if (this.titleLines != null) {
		        for (int line = 0; line < this.titleLines.length; line++) {
		          // Each title line is centered as (screenWidth - width) >> 1.
		          drawText(g, this.titleLines[line], this.screenWidth - measureText(this.titleLines[line], 0, true) >> 1, cursorY + line * this.lineHeight, 0, 0, 0, 0);
		        }
		        cursorY += this.titleLines.length * this.lineHeight + 5 + (this.lineHeight >> 2);
		      } 
		      if (this.messageIcon != null && this.meterType < 0) {
		        // In screenMode 120 only the left half of the icon width is shown.
		        int iconW = (super.screenMode == 120) ? (this.messageIcon.getWidth() >> 1) : this.messageIcon.getWidth();
		        g.setClip(this.screenWidth - iconW >> 1, cursorY, iconW, 
		            this.isAchievementIcon ? (this.messageIcon.getHeight() >> 1) : 
		            this.messageIcon.getHeight());
		        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
		        g.drawImage(this.messageIcon, this.screenWidth - iconW >> 1, cursorY, 20);
		      } 
		      if (this.meterType > 4 && this.controller != null) {
		        boolean blink = false;
		        // animTimer & 0x1F cycles through 0 to 31, so blink is on for 15 of every 32
		        // ticks.
		        if ((this.animTimer & 0x1F) < 15)
		          blink = true; 
		        // Draw the meter at a fixed preview value, then restore the real one
		        int oldVal = this.controller.scoreStats[this.meterType - 5];
		        if (this.meterType == 6 || this.meterType == 8) {
		          this.controller.scoreStats[this.meterType - 5] = 500;
		        } else {
		          this.controller.scoreStats[this.meterType - 5] = 80;
		        } 
		        this.controller.drawMeter(g, this.screenWidth >> 1, cursorY, this.meterType, blink);
		        // The real value is restored at once, so the preview never changes game state.
		        this.controller.scoreStats[this.meterType - 5] = oldVal;
		        cursorY += (this.lineHeight + (this.lineHeight >> 1));
		        if (this.messageIcon != null && blink) {
		          // The clip is reset to the whole screen because the earlier icon clip may still
		          // be set.
		          g.setClip(0, 0, this.screenWidth, this.screenHeight);
		          g.drawImage(this.messageIcon, this.screenWidth - this.messageIcon.getWidth() >> 
		              1, cursorY, 20);
		        } 
		      } 
		      if (super.screenMode == 11 || super.screenMode == 10) {
		        this.textPanel.paint(g);
		      } else {
		        this.infoPanel.paint(g);
		      } 
		      drawItem(g, this.boxTop + this.boxHeight - this.rowHeight, getString(139), 16, true);
		    } 
		  }
}
