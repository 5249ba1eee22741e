import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen {
   public byte lineSpacing;
   public byte padding;

   public int[] colors = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   public int animTick;

   // Sets up a list without images and with the default font.
   private void setupPlainList(int x, int y, int width, int height, String[] items, int gap, int ignoredFont, int fontSize, int color, int alignment, int selected, int ignoredValue, Image ignoredImageOn, Image ignoredImageOff, boolean centerImages, int ignoredMode) {
      // Always a single-item mode 0 list with no images and no slide-in; several parameters are
      // not used.
      this.setupList(x, y, width, height, items, gap, -1, fontSize, color, alignment, selected, null, null, centerImages, 0, false);
   }

   public int[] menuIds;
   private int menuCursor;

   private int left;
   private int top2;
   private int areaWidth;

   private int areaHeight;
   private int visibleCount;
   public int currentIndex;

   private int firstVisible;
   public int firstItemY;
   private int rowHeight;

   private int font;
   private int highlightColor;
   private int fontSize;
   private int gap;
   private int alignment;
   private int margin;

   private int[] textWidths;
   private int[] iconOffsets;
   private String[] items;
   public Image buttonImageOn;
   public Image buttonImageOff;
   private int imageX;
   private int imageOffsetY;
   private boolean centerImages;
   // Horizontal scrolling of the selected item's text when it is wider than the area
   private int scrollHoldTicks;
   private int scrollCounter;
   private int scrollSpeed;
   private int scrollPos;
   private int initialSpeed = 2;
   private int scrollDelay = 50;
   private int[] itemHoldTicks;
   private int[] itemSpeeds;
   private int[] itemScrollPos;

   // Slide-in offsets of the rows
   private int[] itemOffsets;
   private boolean[] itemAnimating;
   // 0 shows one item with arrows at its sides, otherwise a vertical list
   private int listMode;
   private int lastMenuItem = -1;

   public final void setupList(int x, int y, int width, int height, String[] items, int gap, int font, int fontSize, int color, int alignment, int selected, Image imageOn, Image imageOff, boolean centerImages, int mode, boolean slideIn) {
      this.left = x;
      this.top2 = y;
      this.areaWidth = width;
      this.areaHeight = height;
      this.font = font;
      this.fontSize = fontSize;
      this.highlightColor = color;
      this.gap = gap;
      this.items = items;
      this.alignment = alignment;
      this.textWidths = null;
      this.iconOffsets = null;
      if (mode == 1 && imageOn == null) {
         // Only a vertical list without images gets the doubled gap.
         this.gap = gap << 1;
      }

      this.listMode = mode;
      // Taken from the full width before mode 0 narrows it, so the scroll markers in paint sit a
      // quarter of the original width in from the right edge; e.g. width 200 gives 100, drawn 50
      // in.
      this.lastMenuItem = this.areaWidth >> 1;
      if (this.listMode == 0) {
         // Mode 0 reserves room for the "< " and " >" arrows either side of the item.
         this.left += this.textWidth("< ", this.font, this.fontSize <= 4);
         this.areaWidth = this.areaWidth - this.textWidth("< ", this.font, this.fontSize <= 4) - this.textWidth(" >", this.font, this.fontSize <= 4);
      }

      this.buttonImageOn = imageOn;
      this.buttonImageOff = imageOff;
      this.centerImages = centerImages;

      this.margin = fontSize < 8 ? this.padding : this.lineSpacing;

      this.rowHeight = this.margin + this.gap;
      if (this.buttonImageOn != null) {
         this.imageX = screenWidth - this.buttonImageOn.getWidth();
         // The image holds two stacked button states, so half its height is one row. Width is the
         // screen less two thirds of the image height; e.g. screen 240, image 60 high gives 200,
         // then left 20.
         this.areaWidth = screenWidth - (this.buttonImageOn.getHeight() / 3 << 1);
         this.left = screenWidth - this.areaWidth >> 1;
         // Centres the text in one half of the image; e.g. height 60 and spacing 10 gives (30 -
         // 10) / 2 = 10.
         this.imageOffsetY = (this.buttonImageOn.getHeight() >> 1) - (this.fontSize > 4 ? this.lineSpacing : this.padding) >> 1;
         this.rowHeight = (this.buttonImageOn.getHeight() >> 1) + this.gap;
         if (this.centerImages) {
            this.imageX = this.left;
         }
      } else {
         this.imageX = this.left;
         this.imageOffsetY = 0;
      }

      this.itemOffsets = new int[this.items.length];
      this.itemAnimating = new boolean[this.items.length];

      for (int i = 0; i < this.itemOffsets.length; i++) {
         if (slideIn) {
            // Starts each row off the right edge, every later row a further screenWidth/8 out so
            // they arrive one after another; e.g. screen 240, left 20 gives 220, 250, 280.
            this.itemOffsets[i] = screenWidth - this.left + (screenWidth >> 3) * i;
         } else {
            this.itemOffsets[i] = 0;
         }
      }

      this.scrollCounter = 0;
      this.scrollSpeed = this.initialSpeed;
      this.scrollPos = 0;
      this.scrollHoldTicks = 0;
      this.itemHoldTicks = new int[this.items.length];
      this.itemSpeeds = new int[this.items.length];
      this.itemScrollPos = new int[this.items.length];

      for (int i = 0; i < this.items.length; i++) {
         this.itemHoldTicks[i] = 0;
         this.itemSpeeds[i] = this.initialSpeed;
         this.itemScrollPos[i] = 0;
      }

      this.currentIndex = selected;
      this.visibleCount = 0;
      this.firstVisible = 0;

      this.iconOffsets = new int[this.items.length];
      this.textWidths = new int[this.items.length];

      // Rows that fit between the top and bottom margins, capped at the item count; e.g. height
      // 200, margin 10, row 30 gives 6.
      int index = this.areaHeight - (this.margin << 1);
      this.visibleCount = index / this.rowHeight;
      this.visibleCount = this.visibleCount >= this.items.length ? this.items.length : this.visibleCount;
      // If only one item would be left out, all are shown, even though the last row then runs past
      // the area.
      if (this.visibleCount + 1 == this.items.length) {
         this.visibleCount = this.items.length;
      }

      // Centres the block vertically; the gap is added back because the last row has no gap after
      // it. E.g. height 200, 6 rows of 30, gap 6 gives top + 13.
      this.firstItemY = this.top2 + (this.areaHeight - this.visibleCount * this.rowHeight + this.gap >> 1);
      if (this.listMode == 0) {
         this.firstItemY = this.top2 + (this.areaHeight - this.rowHeight >> 1);
      }

      index = 0;

      while (true) {
         if (index >= this.items.length) {
            // An out-of-range selection falls back to the first item.
            if (this.currentIndex >= this.items.length) {
               this.currentIndex = 0;
            }

            // A selection past the first page becomes the top row, held back so the last page
            // stays full.
            if (this.currentIndex >= this.visibleCount) {
               this.firstVisible = this.currentIndex;
               if (this.firstVisible + this.visibleCount >= this.items.length) {
                  this.firstVisible = this.items.length - this.visibleCount;
               }
            }
            break;
         }

         String text = items[index];
         int ellipsisWidth = this.textWidth("...", this.font, this.fontSize <= 4);
         this.textWidths[index] = this.textWidth(text, this.font, fontSize < 8);
         // Only the alignment offsets use the clipped "..." text; textWidths keeps the full width
         // so the marquee knows how far to scroll.
         if (this.textWidths[index] >= this.areaWidth) {
            text = this.clipText(text, 0, this.font, this.fontSize, this.areaWidth - ellipsisWidth) + "...";
         }

         if (this.alignment == 1) {
            this.iconOffsets[index] = this.left + (this.areaWidth - this.textWidth(text, this.font, fontSize < 8) >> 1);
         } else if (this.alignment == 2) {
            this.iconOffsets[index] = this.left + this.areaWidth - this.textWidth(text, this.font, fontSize < 8);
         } else {
            this.iconOffsets[index] = this.left;
         }

         index++;
      }
   }

   /**
    * Indices past the end are ignored; scroll state for the row is kept.
    */
   private void setItem(int index, String text) {
      if (index >= this.items.length) {
         return;
      }

      this.items[index] = text;
      int ellipsisWidth = this.textWidth("...", this.font, this.fontSize <= 4);
      this.textWidths[index] = this.textWidth(text, this.font, this.fontSize < 8);
      if (this.textWidths[index] >= this.areaWidth) {
         text = this.clipText(text, 0, this.font, this.fontSize, this.areaWidth - ellipsisWidth) + "...";
      }

      if (this.alignment == 1) {
         this.iconOffsets[index] = this.left + (this.areaWidth - this.textWidth(text, this.font, this.fontSize < 8) >> 1);
      } else if (this.alignment == 2) {
         this.iconOffsets[index] = this.left + this.areaWidth - this.textWidth(text, this.font, this.fontSize < 8);
      } else {
         this.iconOffsets[index] = this.left;
      }
   }

   public final void animate() {
      int previousIndex = this.currentIndex;
      // Mode 0 steps left and right, clamped at both ends with no wrap-around; every accepted key
      // flag is cleared so one press moves once.
      if (this.listMode == 0) {
         if (leftKeyPressed || leftActionPressed) {
            leftKeyPressed = false;
            leftActionPressed = false;
            this.currentIndex--;
            this.scrollHoldTicks = 0;
            this.scrollPos = 0;
            this.scrollSpeed = this.initialSpeed;
            if (this.currentIndex < 0) {
               this.currentIndex = 0;
            }
         } else if (rightKeyPressed || rightActionPressed) {
            rightKeyPressed = false;
            rightActionPressed = false;
            this.currentIndex++;
            this.scrollHoldTicks = 0;
            this.scrollPos = 0;
            this.scrollSpeed = this.initialSpeed;
            if (this.currentIndex >= this.items.length) {
               this.currentIndex = this.items.length - 1;
            }
         }
      } else if (!upKeyPressed && !upActionPressed) {
         if (downKeyPressed || downActionPressed) {
            downKeyPressed = false;
            downActionPressed = false;
            this.currentIndex++;
            this.scrollHoldTicks = 0;
            this.scrollPos = 0;
            this.scrollSpeed = this.initialSpeed;
            // The window follows the cursor down a row at a time; at the end it rests on the last
            // full page.
            if (this.currentIndex - this.firstVisible >= this.visibleCount) {
               this.firstVisible++;
            }

            if (this.currentIndex >= this.items.length) {
               this.currentIndex = this.items.length - 1;
               this.firstVisible = this.items.length - this.visibleCount;
            }

            // Keeps the cursor inside the window after the window was clamped.
            if (this.currentIndex >= this.firstVisible + this.visibleCount) {
               this.currentIndex = this.firstVisible + this.visibleCount - 1;
            }
         }
      } else {
         upKeyPressed = false;
         upActionPressed = false;
         this.currentIndex--;
         this.scrollHoldTicks = 0;
         this.scrollPos = 0;
         this.scrollSpeed = this.initialSpeed;
         if (this.currentIndex < this.firstVisible) {
            this.firstVisible--;
         }

         if (this.currentIndex < 0) {
            this.currentIndex = 0;
            this.firstVisible = 0;
         }

         if (this.currentIndex < this.firstVisible) {
            this.currentIndex = this.firstVisible;
         }
      }

      // Slide-in: steps of screenWidth/10, then halving once within a step, then 1 per tick until
      // 0.
      for (int i = 0; i < this.itemOffsets.length; i++) {
         if (this.itemOffsets[i] > screenWidth / 10) {
            this.itemOffsets[i] -= screenWidth / 10;
         } else if (this.itemOffsets[i] > 2) {
            this.itemOffsets[i] = this.itemOffsets[i] / 2;
         } else if (this.itemOffsets[i] > 0) {
            this.itemOffsets[i]--;
         }
      }

      if (previousIndex != this.currentIndex) {
         this.itemAnimating[this.currentIndex] = true;
      }

      // A newly selected row jerks to a negative offset and back: 0, -2, -4, -12, -36 on a 240
      // screen (stops past -16), then -12, -4, -1, +1, 0. Negative moves the text left and the
      // image right.
      for (int i = 0; i < this.itemOffsets.length; i++) {
         if (this.itemAnimating[i]) {
            if (this.itemOffsets[i] < -2) {
               this.itemOffsets[i] = this.itemOffsets[i] + (this.itemOffsets[i] << 1);
            } else if (this.itemOffsets[i] < 2) {
               this.itemOffsets[i] -= 2;
            }

            if (this.itemOffsets[i] < -(screenWidth / 15)) {
               this.itemAnimating[i] = false;
            }
         } else if (this.itemOffsets[i] < -2) {
            this.itemOffsets[i] = this.itemOffsets[i] / 3;
         } else if (this.itemOffsets[i] < 0) {
            this.itemOffsets[i] = this.itemOffsets[i] + 2;
         }
      }

      // Marquee for mode 0: waits scrollDelay ticks, then moves scrollPos between 0 and
      // -(textWidth - areaWidth), reversing and waiting again at each end; e.g. text 300, area 200
      // swings between 0 and -100.
      if (this.textWidths[this.currentIndex] > this.areaWidth) {
         int ticks = this.scrollHoldTicks++;
         if (ticks > this.scrollDelay) {
            this.scrollPos -= this.scrollSpeed;
            if (this.scrollSpeed > 0 && this.scrollPos < -(this.textWidths[this.currentIndex] - this.areaWidth) || this.scrollSpeed < 0 && this.scrollPos > 0) {
               this.scrollSpeed = -this.scrollSpeed;
               this.scrollHoldTicks = 0;
            }
         }
      }

      // Every wide row keeps its own marquee running, selected or not and visible or not; hold
      // ticks only count for rows wider than the area.
      for (int i = 0; i < this.itemSpeeds.length; i++) {
         if (this.textWidths[i] > this.areaWidth && this.itemHoldTicks[i]++ > this.scrollDelay) {
            this.itemScrollPos[i] -= this.itemSpeeds[i];
            if (this.itemSpeeds[i] > 0 && this.itemScrollPos[i] < -(this.textWidths[i] - this.areaWidth) || this.itemSpeeds[i] < 0 && this.itemScrollPos[i] > 0) {
               this.itemSpeeds[i] = -this.itemSpeeds[i];
               this.itemHoldTicks[i] = 0;
            }
         }
      }
   }

   public final void paint(Graphics graphics) {
      if (this.listMode == 0) {
         String text = this.items[this.currentIndex];
         int offset = 0;

         int textY = this.firstItemY + (this.gap >> 1);
         if (this.textWidths[this.currentIndex] > this.areaWidth) {
            offset = this.getTextOffset(text, this.scrollPos, this.font, this.fontSize);
            text = this.clipText(this.items[this.currentIndex], this.scrollPos, this.font, this.fontSize, this.areaWidth);
         }

         this.drawText(graphics, text, this.iconOffsets[this.currentIndex] + offset, textY, this.font, this.highlightColor, 0, 0);
         // Arrows blink, shown in 4 of every 8 ticks, and each hides when there is nothing further
         // that way.
         if ((this.animTick & 7) > 3 && this.currentIndex != 0) {
            this.drawText(graphics, "<", this.left - this.textWidth("< ", this.font, this.fontSize <= 4), textY, 0, this.fontSize, 0, 0);
         }

         if ((this.animTick & 7) <= 3 || this.items.length - 1 <= this.currentIndex) {
            return;
         }

         this.drawText(graphics, ">", this.left + this.areaWidth + this.textWidth(" ", this.font, this.fontSize <= 4), textY, 0, this.fontSize, 0, 0);
      } else {
         for (int row = 0; row < this.visibleCount; row++) {
            int index = this.firstVisible + row;
            int rowY = this.firstItemY + row * this.rowHeight;
            String text = this.items[index];
            int offset = 0;
            if (this.textWidths[index] > this.areaWidth) {
               offset = this.getTextOffset(text, this.itemScrollPos[index], this.font, this.fontSize);
               text = this.clipText(this.items[index], this.itemScrollPos[index], this.font, this.fontSize, this.areaWidth);
            }

            // Only the selected row gets the highlight colour and the marquee offset.
            if (index == this.currentIndex) {
               this.drawRowImage(graphics, this.imageX - this.itemOffsets[index], rowY, this.buttonImageOn, true);
               int textY = rowY + this.imageOffsetY;
               this.drawText(graphics, text, this.iconOffsets[index] + offset + this.itemOffsets[index], textY, this.font, this.highlightColor, 0, 0);
            } else {
               this.drawRowImage(graphics, this.imageX - this.itemOffsets[index], rowY, this.buttonImageOn, false);
               int textY = rowY + this.imageOffsetY;
               this.drawText(graphics, text, this.iconOffsets[index] + this.itemOffsets[index], textY, this.font, this.fontSize, 0, 0);
            }
         }

         // "{" and "}" blink above and below the rows when items are hidden in that direction.
         if (this.firstVisible > 0 && (this.animTick & 7) > 3) {
            if (this.lastMenuItem == -1) {
               this.drawText(graphics, "{", this.left + (this.areaWidth - this.textWidth("{", this.font, this.fontSize <= 4) >> 1), this.firstItemY - this.margin, 0, this.fontSize, 0, 0);
            } else {
               this.drawText(
                  graphics,
                  "{",
                  this.left + this.areaWidth - (this.lastMenuItem >> 1) - (this.textWidth("{", this.font, this.fontSize <= 4) >> 1),
                  this.firstItemY - this.margin,
                  0,
                  this.fontSize,
                  0,
                  0
               );
            }
         }

         if (this.firstVisible + this.visibleCount >= this.items.length || (this.animTick & 7) <= 3) {
            return;
         }

         if (this.lastMenuItem == -1) {
            this.drawText(
               graphics,
               "}",
               this.left + (this.areaWidth - this.textWidth("{", this.font, this.fontSize <= 4) >> 1),
               this.firstItemY + this.visibleCount * this.rowHeight - this.gap,
               0,
               this.fontSize,
               0,
               0
            );
         } else {
            this.drawText(
               graphics,
               "}",
               this.left + this.areaWidth - (this.lastMenuItem >> 1) - (this.textWidth("{", this.font, this.fontSize <= 4) >> 1),
               this.firstItemY + this.visibleCount * this.rowHeight - this.gap,
               0,
               this.fontSize,
               0,
               0
            );
         }
      }
   }

   // Without an image a bar is filled; otherwise the upper or lower half of the image is drawn.
   private void drawRowImage(Graphics graphics, int x, int y, Image image, boolean selected) {
      if (image == null) {
         graphics.setClip(0, 0, screenWidth, screenHeight);
         // The bar is as wide as one side margin and starts a quarter of that past the right of
         // the area.
         int barWidth = screenWidth - this.areaWidth >> 1;
         if (selected) {
            graphics.setColor(16737024);
         } else {
            graphics.setColor(this.colors[8]);
         }

         graphics.fillRect(x + this.areaWidth + (barWidth >> 2), y - (this.gap >> 2), barWidth, this.rowHeight - (this.gap >> 1));
         return;
      }

      // Anchor 20 is TOP | LEFT. The selected row shows the upper half; the others shift up by
      // half so the clip shows the lower half. With centerImages nothing is drawn.
      if (!this.centerImages) {
         if (selected) {
            graphics.setClip(x, y, image.getWidth(), image.getHeight() >> 1);
            graphics.drawImage(image, x, y, 20);
         } else {
            graphics.setClip(x, y, image.getWidth(), image.getHeight() >> 1);
            graphics.drawImage(image, x, y - (image.getHeight() >> 1), 20);
         }
      }
   }

   /**
    * Moves menuCursor to the position of id, or to 0 if it is absent.
    */
   private void findIndex(int id) {
      for (int i = 0; i < this.menuIds.length; i++) {
         if (this.menuIds[i] == id) {
            this.menuCursor = i;
            return;
         }
      }

      this.menuCursor = 0;
   }

}
