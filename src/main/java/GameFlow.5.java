/*
 * Draws a game screen's four gauges, releases its graphics, turns input into slider steps and
 * picks the next mode or screen. drawGauge reads zoneBonus, zoneSpread, the live gauge values and
 * presetValues, and sets markerHit when the marker of gauge 2 or 4 sits in its zone. setMode
 * stores the current state in returnState before it calls setState. closeWith asks the engine to
 * change screen and then drops every image and table, so drawGauge draws nothing afterwards
 * because its gaugeImage check fails.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameFlow {
	private GameEngine engine;
	
	public int state;
	
	private int cursor;
	
	private int phase;
	
	private int[] results = {0, 0, 0, 0};
	private boolean[] flags = {false, false, false, false, false, false};
	
	/**
	 * Per-mille widening applied to both edges of the centred zone of gauges 2 and 4.
	 */
	private int zoneSpread;
	/**
	 * Percent added to the 30 percent zone width of gauges 1 and 3.
	 */
	private int zoneBonus;
	/**
	 * Only index 0 is read here, as a per-mille position along gauge 2.
	 */
	private int[] secondGaugeValues = {0, 0, 0, 0, 0};
	/**
	 * Percent position on gauge 1; zero hides its markers unless mode 5 is drawn.
	 */
	private int firstGaugeValue = 0;
	private int thirdGaugeValue = 0;
	private boolean ready;
	private int[] fourthGaugeValues = {0, 0, 0, 0, 0};
	private int[][] layout;
	private int[] offsets;
	/**
	 * When set, mode 4 enters state 122 instead of 121.
	 */
	private boolean useAlternateState;
	private boolean finished;
	private int position;
	private short[][] tableRows;
	 
	private short[] shortValues = {0, 0, 0};
	private short[][] tableColumns;
	private int x;
	private int[][] coords;
	private int y;
	private Image background;
	private int frame;
	
	private Image[] iconImages;
	private Image panelImage;
	private Image[] buttonImages;
	private Image[] sprayImages;
	private Image[] playerImages;
	private Image[] ballImages;
	private Image[] effectImages;
	private Image titleImage;
	private Image frameImage;
	private Image logoImage;
	private int gameMode;
	private int returnState;
	/**
	 * drawGauge sets this to true and never clears it, so once a marker of gauge 2 or 4 has been
	 * in its zone it stays true for later frames.
	 */
	private boolean markerHit;
	private Image cursorImage;
	private Image arrowImage;
	private Image[] flagImages;
	private Image boardImage;
	private Image kPointImage;
	private Image gaugeImage;
	private Image markerImage;
	/**
	 * Indices 0 to 3 feed gauges 1 to 4 in modes 5 to 8; indices 0 and 2 are percent, 1 and 3 are
	 * per-mille.
	 */
	public int[] presetValues = {0, 0, 0, 0};
	private Image hintImage;
	private IconStrip mainStrip;
	private IconStrip leftStrip;
	private IconStrip rightStrip;
	private Image[] extraImages;
	private int[] indices;
    
	// Draws one of four gauges with its target zone and marker; modes 5 to 8 show the preset values instead of the live ones.
	public final void drawGauge(Graphics graphics, int centerX, int top, int mode, boolean showMarker)
	{
		if(gaugeImage != null)
		{
			// The gauge image is three equal rows stacked vertically; drawing it at top, top minus
			// rowHeight or top minus two rowHeights inside a one-row clip picks row 0 (base), row
			// 1 (zone fill) or row 2 (labels). The marker image is moved by the same steps, so it
			// is laid out in rows of the same height.
			int rowHeight = gaugeImage.getHeight() / 3;
			int width = gaugeImage.getWidth();
			// centerX minus halfWidth is the left edge of the gauge on screen.
			int halfWidth = gaugeImage.getWidth() >> 1;
			
			int quarterWidth = gaugeImage.getWidth() >> 2;
			
			graphics.setClip(centerX - halfWidth, top, width, rowHeight);
			graphics.drawImage(gaugeImage, centerX - halfWidth, top, 20);
			
			if(mode == 1 || mode == 5)
			{
				// The zone ends at 95 percent of the width and reaches back 30 + zoneBonus
				// percent. For example, with width 200 and zoneBonus 0: zoneEnd 190, zoneWidth 60,
				// zoneStart 130, so values 65 to 95 count as in the zone.
				int zoneEnd = (width * 19) / 20;
				
				int zoneWidth = 30 + zoneBonus;
				zoneWidth = (width * zoneWidth) / 100;
				
				int zoneStart = zoneEnd - zoneWidth;
				graphics.setClip(centerX - halfWidth + zoneStart, top, zoneWidth, rowHeight);
				graphics.drawImage(gaugeImage, centerX - halfWidth, top - rowHeight, 20);
				
				// Row 2 holds four quarter-wide labels; the image is shifted left by one quarter
				// so the second label shows in the left quarter. Gauges 2, 3 and 4 use shifts of
				// two, three and zero quarters.
				graphics.setClip(centerX - halfWidth, top, quarterWidth, rowHeight);
				graphics.drawImage(gaugeImage, (centerX - halfWidth) - quarterWidth, top - (rowHeight << 1), 20);
				
				// Restores a full one-row clip so the markers are not cut to the label area.
				graphics.setClip(centerX - (width >> 1), top, width, rowHeight);
				if(markerImage != null && (firstGaugeValue > 0 || mode == 5))
				{                               	
					int markerPos = (gaugeImage.getWidth() * firstGaugeValue) / 100;
					if(mode == 5)
						markerPos = (gaugeImage.getWidth() * presetValues[0]) / 100;	
					
					// A fixed reference mark from the marker's third row, drawn just left of the
					// zone's right end.
					graphics.drawImage(markerImage, (centerX - (width >> 1)) + zoneEnd - markerImage.getWidth() - (markerImage.getWidth() >> 1), top - (rowHeight << 1), 20);
					
					// A marker inside the zone uses the marker's first row and one outside uses
					// its second; the zone edges count as inside.
					if(showMarker)
                    	if(markerPos >= zoneStart && markerPos <= zoneEnd)
                    	{
	                    	
	                    	graphics.drawImage(markerImage, (centerX - (width >> 1)) + markerPos - (markerImage.getWidth() >> 1), top, 20);
                    	} else
                    	{
	                    	
                        	graphics.drawImage(markerImage, (centerX - (width >> 1)) + markerPos - (markerImage.getWidth() >> 1), top - rowHeight, 20);
                    	}
                    // Text 105 is centred under the gauge only for live mode 1 in phase 1, never
                    // for preset mode 5.
                    if(markerPos >= zoneStart && markerPos <= zoneEnd && mode == 1 && phase == 1)
                    	engine.drawText(graphics, engine.getText(105), centerX - (engine.textWidth(engine.getText(105), 1, false) >> 1), top + rowHeight, 1, 20, 0, 0);
				}
				
			}
			
			if(mode == 2 || mode == 6)
			{
				// A zone centred on the middle, from 370 - zoneSpread to 630 + zoneSpread
				// per-mille. For example, with width 200 and spread 0: zoneStart 74, zoneEnd 126,
				// zoneWidth 52. zoneWidth is rounded on its own, so it can differ from zoneEnd
				// minus zoneStart by a pixel.
				int zoneEnd = ((gaugeImage.getWidth() * (630 + zoneSpread)) / 1000);
				
				int zoneWidth = ((260 + (zoneSpread << 1)) * width) / 1000;
				
				int zoneStart = ((gaugeImage.getWidth() * (370 - zoneSpread)) / 1000);
			
				graphics.setClip(centerX - halfWidth + zoneStart, top, zoneWidth, rowHeight);	
				graphics.drawImage(gaugeImage, centerX - halfWidth, top - rowHeight, 20);
				
				graphics.setClip(centerX - halfWidth, top, quarterWidth, rowHeight);
				graphics.drawImage(gaugeImage, (centerX - halfWidth) - (quarterWidth << 1), top - (rowHeight << 1), 20);
				
				graphics.setClip(centerX - halfWidth, top, gaugeImage.getWidth(), rowHeight);
				if(markerImage != null)
				{   
					int markerPos = (gaugeImage.getWidth() * secondGaugeValues[0]) / 1000;
					if(mode == 6)
						markerPos = (gaugeImage.getWidth() * presetValues[1]) / 1000;
					
					// The reference mark sits at the centre of the gauge, not at the zone end.
					graphics.drawImage(markerImage, centerX - (markerImage.getWidth() >> 1), top - (rowHeight << 1), 20);
	                  
	                if(showMarker)
	                    if(markerPos >= zoneStart && markerPos <= zoneEnd)
                    	{	                    	
	                    	graphics.drawImage(markerImage, (centerX - (gaugeImage.getWidth() >> 1)) + markerPos - (markerImage.getWidth() >> 1), top, 20);
                    	} else
                    	{
	                    	graphics.drawImage(markerImage, (centerX - (gaugeImage.getWidth() >> 1)) + markerPos - (markerImage.getWidth() >> 1), top - rowHeight, 20);
                    	}
	                // This runs whatever the mode and showMarker, so preset drawing can also set
	                // markerHit.
	                if(markerPos >= zoneStart && markerPos <= zoneEnd)
	                    markerHit = true;
	                // Needs markerHit plus a live value beyond 580 + zoneSpread or below 420 -
	                // zoneSpread, that is, within 50 per-mille of an edge or outside the zone.
	                // With spread 0, a value of 600 qualifies and 500 does not.
	                if(mode == 2 && phase == 1 && markerHit && (secondGaugeValues[0] > (630 + zoneSpread) - 50 || secondGaugeValues[0] < (370 - zoneSpread) + 50))
	                    engine.drawText(graphics, engine.getText(105), centerX - (engine.textWidth(engine.getText(105), 1, false) >> 1), top + rowHeight, 1, 20, 0, 0);
					
				}
			}
			
			if(mode == 3 || mode == 7)
			{
				int zoneEnd = (gaugeImage.getWidth() * 95) / 100;
				
				int zoneWidth = 30 + zoneBonus;
				zoneWidth = (gaugeImage.getWidth() * zoneWidth) / 100;
				
				int zoneStart = zoneEnd - zoneWidth;
				graphics.setClip(centerX - halfWidth + zoneStart, top, zoneWidth, rowHeight);
				
				graphics.drawImage(gaugeImage, centerX - halfWidth, top - rowHeight, 20);
				
				graphics.setClip(centerX - halfWidth, top, quarterWidth, rowHeight);
				// Shifts by three quarters to show the fourth label.
				graphics.drawImage(gaugeImage, (centerX - halfWidth) - quarterWidth * 3, top - (rowHeight << 1), 20);
				
				graphics.setClip(centerX - halfWidth, top, gaugeImage.getWidth(), rowHeight);
				if(markerImage != null && (thirdGaugeValue > 0 || mode == 7))
				{
					int markerPos = (gaugeImage.getWidth() * thirdGaugeValue) / 100;
					if(mode == 7)
						markerPos = (gaugeImage.getWidth() * presetValues[2]) / 100;	
					
					graphics.drawImage(markerImage, (centerX - (gaugeImage.getWidth() >> 1)) + zoneEnd - markerImage.getWidth() - (markerImage.getWidth() >> 1), top - (rowHeight << 1), 20);
				
                    if(showMarker)
                    	if(markerPos >= zoneStart && markerPos <= zoneEnd)
                    	{
	                    	
	                    	graphics.drawImage(markerImage, (centerX - (gaugeImage.getWidth() >> 1)) + markerPos - (markerImage.getWidth() >> 1), top, 20);
                    	} else
                    	{
	                    	
	                    	graphics.drawImage(markerImage, (centerX - (gaugeImage.getWidth() >> 1)) + markerPos - (markerImage.getWidth() >> 1), top - rowHeight, 20);
	                    }
                    if(markerPos >= zoneStart && markerPos <= zoneEnd && mode == 3 && phase == 1)
                    	engine.drawText(graphics, engine.getText(105), centerX - (engine.textWidth(engine.getText(105), 1, false) >> 1), top + rowHeight, 1, 20, 0, 0);

					
				}
			}
			
			if(mode == 4 || mode == 8)
			{
				int zoneEnd = ((gaugeImage.getWidth() * (630 + zoneSpread)) / 1000);
				
				int zoneWidth = ((260 + (zoneSpread << 1)) * width) / 1000;
				
				int zoneStart = ((gaugeImage.getWidth() * (370 - zoneSpread)) / 1000);
				
				graphics.setClip(centerX - halfWidth + zoneStart, top, zoneWidth, rowHeight);
				graphics.drawImage(gaugeImage, centerX - halfWidth, top - rowHeight, 20);
				
				graphics.setClip(centerX - halfWidth, top, quarterWidth, rowHeight);
				// With no shift, the first label shows in the left quarter.
				graphics.drawImage(gaugeImage, centerX - halfWidth, top - (rowHeight << 1), 20);
				
				graphics.setClip(centerX - halfWidth, top, gaugeImage.getWidth(), rowHeight);
				if(markerImage != null)
				{
						int markerPos = (gaugeImage.getWidth() * fourthGaugeValues[0]) / 1000;
						if(mode == 8)
							markerPos = (gaugeImage.getWidth() * presetValues[3]) / 1000;
						
						graphics.drawImage(markerImage, centerX - (markerImage.getWidth() >> 1), top - (rowHeight << 1), 20);
		                if(showMarker)
                    		if(markerPos >= zoneStart && markerPos <= zoneEnd)
                    		{	                    	
	                    		graphics.drawImage(markerImage, (centerX - (gaugeImage.getWidth() >> 1)) + markerPos - (markerImage.getWidth() >> 1), top, 20);
                    		} else
                    		{
	                    		graphics.drawImage(markerImage, (centerX - (gaugeImage.getWidth() >> 1)) + markerPos - (markerImage.getWidth() >> 1), top - rowHeight, 20);	
                    		}
		                if(markerPos >= zoneStart && markerPos <= zoneEnd)
		                    markerHit = true;
		                // Same rule as gauge 2, tested against fourthGaugeValues[0].
		                if(mode == 4 && phase == 1 && markerHit && (fourthGaugeValues[0] > (630 + zoneSpread) - 50 || fourthGaugeValues[0] < (370 - zoneSpread) + 50))
	                        engine.drawText(graphics, engine.getText(105), centerX - (engine.textWidth(engine.getText(105), 1, false) >> 1), top + rowHeight, 1, 20, 0, 0);   					
					
				}
				
			}
		}
	}
	
	/**
	 * Drops every table and image reference; the three strips are disposed before their references
	 * are cleared. This can run more than once, because each field is checked for null or simply
	 * set to null.
	 */
	public final void releaseImages()
	{
		layout = null;
		offsets = null;
		tableColumns = null;
		tableRows = null;
		coords = null;
		if(cursorImage != null)
			cursorImage = null;
		if(arrowImage != null)
			arrowImage = null;
		if(leftStrip != null)
		{
			leftStrip.dispose();
			leftStrip = null;
		}
		if(rightStrip != null)
		{
			rightStrip.dispose();
			rightStrip = null;
		}
		if(flagImages != null)
			flagImages = null;
		if(boardImage != null)
			boardImage = null;
		if(kPointImage != null)
			kPointImage = null;
		if(gaugeImage != null)
			gaugeImage = null;
		if(markerImage != null)
			markerImage = null;
		if(hintImage != null)
			hintImage = null;
		if(mainStrip != null)
		{
			mainStrip.dispose();
			mainStrip = null;
		}
		if(background != null)
			background = null;
		if(buttonImages != null)
			buttonImages = null;
		if(sprayImages != null)
			sprayImages = null;
		if(panelImage != null)
			panelImage = null;
		if(iconImages != null)
			iconImages = null;
		if(extraImages != null)
			extraImages = null;
		if(ballImages != null)
			ballImages = null;
	
		if(playerImages != null)
			playerImages = null;
		
		if(effectImages != null)	
			effectImages = null;

		if(titleImage != null)
			titleImage = null;
		
		if(frameImage != null)
			frameImage = null;

		if(logoImage != null)
			logoImage = null;
	}


	
	/**
	 * Works only while engine.menuState is 2 or 3 and settings are enabled. Index 4 to 7 picks the
	 * first to fourth slider; decrease true steps it by -1 and false by +1. Any other index does
	 * nothing.
	 */
	private void adjustSetting(int i, boolean decrease)
	{
		if(engine.menuState == 3 || engine.menuState == 2)
		{
			if(!engine.settingsEnabled)
				return;
			if(i == 4)
			{
				if(decrease)
					engine.firstSlider.adjust(-1);
				else
					engine.firstSlider.adjust(1);
			} else
			if(i == 5)
			{
				if(decrease)
					engine.secondSlider.adjust(-1);
				else
					engine.secondSlider.adjust(1);
			} else
			if(i == 6)
			{
				if(decrease)
					engine.thirdSlider.adjust(-1);
				else
					engine.thirdSlider.adjust(1);
			} else
			if(i == 7)
				if(decrease)
					engine.fourthSlider.adjust(-1);
				else
					engine.fourthSlider.adjust(1);
		}
	}


	private void setMode(int i)
	{
		// Clears the held direction flags so a key still down is not read again in the next state.
		engine.upPressed = false;
		engine.downPressed = false;
		engine.leftPressed = false;
		engine.rightPressed = false;
		// Saved before any branch, so an unknown mode still overwrites returnState even though no
		// state change follows.
		returnState = state;
		if(i == 0)
			gameMode = 0;
		else
		if(i == 1)
			gameMode = 1;
		else
		if(i == 2)
			gameMode = 2;
		else
		if(i == 3)
			gameMode = 3;
		else
		if(i == 4)
		{
			gameMode = 4;
			// Mode 4 returns early into state 122 when the alternate flag is set; modes 0 to 3 and
			// mode 4 without the flag fall through to state 121.
			if(useAlternateState)
			{
				setState(122);
				return;
			}
		}
		else
			return;
		setState(121);
	}


	/**
	 * Marks a pending transition and changes the engine screen to i, then releases this object's
	 * graphics; call it only once this screen will not be drawn again.
	 */
	private void closeWith(int i)
	{
		engine.transitionPending = true;
		engine.changeScreen(i);
		releaseImages();
	}

}
