/*
 * Shows a titled, paged block of text whose content depends on the game state at construction: an
 * about text for state 7, a help text built from several strings for state 8, or a rules text for
 * states 9 to 12. The constructor fills in placeholders and splits the text into pages of whole
 * wrapped lines, storing where each page starts. paint draws the current page and a scroll bar.
 * Keys page through the text and close the screen with the soft key that matches the yes/no mode.
 */
package com.drarolix.AwBG;

import unnamed.TextUtil;

public final class TextScreen extends Screen {
    /**
     * Character offsets into text: page i spans pageStarts[i] to pageStarts[i + 1], so at most 49
     * pages fit.
     */
    private int[] pageStarts;
    private int page;
    private int pageCount;
    private String title;
    private String text;
    private boolean yesNo;

    public TextScreen() {
        this.page = 0;
        this.pageStarts = new int[50];
        this.yesNo = false;
        switch (MiniBoardGame.game.state) {
            case 7: {
                this.title = MiniBoardGame.getString(2150);
                this.text = MiniBoardGame.getString(2152);
                // App properties supply the name, version and vendor; a missing property falls
                // back to a fixed string.
                String name = MiniBoardGame.game.getAppProperty("MIDlet-Name");
                if (name == null) {
                    name = MiniBoardGame.getString(1000);
                }
                String version = MiniBoardGame.game.getAppProperty("MIDlet-Version");
                if (version == null) {
                    version = MiniBoardGame.getString(1001);
                }
                String vendor = MiniBoardGame.game.getAppProperty("MIDlet-Vendor");
                if (vendor == null) {
                    vendor = "Sample Publisher Inc";
                }
                final String firstYearText = MiniBoardGame.getString(1002);
                final String lastYearText = "2010";
                int firstYear;
                int lastYear;
                // If either year fails to parse, fixed fallback years are used instead.
                try {
                    firstYear = Integer.parseInt(firstYearText);
                    lastYear = Integer.parseInt(lastYearText);
                }
                catch (NumberFormatException e) {
                    firstYear = 9900;
                    lastYear = 9999;
                }
                String date;
                // A later last year gives a range of the form first-last; an equal or earlier one
                // shows only the first year.
                if (firstYear < lastYear) {
                    date = String.valueOf(firstYear) + "-" + String.valueOf(lastYear);
                }
                else {
                    date = String.valueOf(firstYear);
                }
                this.text = TextUtil.replace(this.text, "#game", name);
                // The version is shown with a leading v.
                this.text = TextUtil.replace(this.text, "#version", "v" + version);
                this.text = TextUtil.replace(this.text, "#year", date);
                this.text = TextUtil.replace(this.text, "#vendor", vendor);
                break;
            }
            case 8: {
                this.title = MiniBoardGame.getString(1112);
                final StringBuffer sb = new StringBuffer();
                if (MiniBoardGame.game.isDemo()) {
                    final String demoVersion = MiniBoardGame.getString(5087);
                    sb.append(String.valueOf(demoVersion) + "\n\n");
                }
                final String rightsText = MiniBoardGame.getString(5080);
                sb.append(String.valueOf(rightsText) + "\n");
                // alwaysTrue is set in Config's static block, so this extra text is always added.
                if (Config.alwaysTrue) {
                    final String testText = MiniBoardGame.getString(5088);
                    sb.append("\n" + testText + "\n");
                }
                sb.append("\n");
                final String rulesText = MiniBoardGame.getString(5081);
                sb.append(String.valueOf(rulesText) + "\n\n");
                final String scoreText = MiniBoardGame.getString(5083);
                sb.append(String.valueOf(scoreText) + "\n\n");
                final String buySetup = MiniBoardGame.game.getAppProperty("C2M-BuySetup");
                // The buy text needs a C2M-BuySetup property containing "menu" plus a store item;
                // demo mode picks a different text.
                if (MiniBoardGame.game.isDemo() && buySetup != null && buySetup.indexOf("menu") != -1 && MiniBoardGame.game.getStoreItem() != null) {
                    final String endText = MiniBoardGame.getString(5085);
                    sb.append(String.valueOf(endText) + "\n\n");
                }
                else if (buySetup != null && buySetup.indexOf("menu") != -1 && MiniBoardGame.game.getStoreItem() != null) {
                    final String endText = MiniBoardGame.getString(5084);
                    sb.append(String.valueOf(endText) + "\n\n");
                }
                sb.append(MiniBoardGame.getString(5086));
                this.text = sb.toString();
                // #n becomes Config.maxSize, which is 9.
                this.text = TextUtil.replace(this.text, "#n", String.valueOf(Config.maxSize));
                // #a and #b get the user name when one is known; otherwise they get a demo or a
                // non-demo fallback string.
                final String authPlayer = MiniBoardGame.game.getUserName();
                if (authPlayer != null) {
                    this.text = TextUtil.replace(this.text, "#a", authPlayer);
                    this.text = TextUtil.replace(this.text, "#b", authPlayer);
                    break;
                }
                if (MiniBoardGame.game.isDemo()) {
                    this.text = TextUtil.replace(this.text, "#a", MiniBoardGame.getString(5003));
                    this.text = TextUtil.replace(this.text, "#b", MiniBoardGame.getString(5003));
                    break;
                }
                this.text = TextUtil.replace(this.text, "#a", MiniBoardGame.getString(2357));
                this.text = TextUtil.replace(this.text, "#b", MiniBoardGame.getString(2357));
                break;
            }
            case 9: {
                this.title = MiniBoardGame.getString(2313);
                this.text = MiniBoardGame.getString(3350);
                // States 9 to 12 read finished flags 0 to 3 in that order.
                this.yesNo = !MiniBoardGame.game.finished[0];
                break;
            }
            case 10: {
                this.title = MiniBoardGame.getString(2319);
                this.text = MiniBoardGame.getString(2750);
                this.yesNo = !MiniBoardGame.game.finished[1];
                break;
            }
            case 11: {
                this.title = MiniBoardGame.getString(2317);
                this.text = MiniBoardGame.getString(4550);
                this.yesNo = !MiniBoardGame.game.finished[2];
                break;
            }
            case 12: {
                this.title = MiniBoardGame.getString(2315);
                this.text = MiniBoardGame.getString(2550);
                this.yesNo = !MiniBoardGame.game.finished[3];
                break;
            }
        }
        // Split the text into pages of maxLines wrapped lines each.
        final int maxLines = (MiniBoardGame.screenHeight - MiniBoardGame.barHeight - 40) / this.font.getHeight();
        int start = 0;
        int end = 0;
        int lines = 0;
        final int len = this.text.length();
        this.pageStarts[0] = 0;
        this.pageCount = 1;
        while (start < len) {
            // breakLine gives the characters that fit on one 200 px line. The extra +1 steps
            // past the break character, so start may end up one past len.
            final int count = this.font.breakLine(this.text, start, 200, false);
            ++lines;
            start += count + 1;
            if (lines >= maxLines) {
                // Each full page records where the next page starts, clamped to len.
                end = ((start < len) ? start : len);
                this.pageStarts[this.pageCount] = end;
                ++this.pageCount;
                lines = 0;
            }
        }
        // If the last page filled exactly, the loop has already opened an empty page, so it is
        // dropped. For example, 20 lines at 10 per page leave pageCount at 3, which becomes 2.
        if (lines == 0) {
            --this.pageCount;
        }
        // start - 1 undoes the final +1 step and closes the last page. With 25 lines at 10 per
        // page, offsets 1 and 2 start pages 2 and 3, and offset 3 ends the text.
        end = start - 1;
        this.pageStarts[this.pageCount] = end;
        this.init();
    }

    final void init() {
        if (this.yesNo) {
            MiniBoardGame.game.setMessageIds(2103, 0);
            return;
        }
        MiniBoardGame.game.setMessageIds(0, 1014);
    }

    @Override
    public final void paint() {
        MiniBoardGame.drawBackground();
        this.graphics.drawText(this.title, this.font, MiniBoardGame.screenWidth / 2, 9, 1, 0, 256);
        // Only the current page's characters go to the wrapped-text drawer, at x 4 and y 40.
        final String sub = this.text.substring(this.pageStarts[this.page], this.pageStarts[this.page + 1]);
        MiniBoardGame.drawWrappedText(sub, 4, 40, 200, 0);
        if (this.pageCount > 1) {
            final int by = 40;
            final int bh = MiniBoardGame.screenHeight - by - MiniBoardGame.barHeight;
            // The scroll track is 5 px wide at x 208 and runs from y 40 down to the bar.
            this.graphics.fillRect(65535, 208, by, 5, bh, 255);
            // The thumb is (bh - 2) / pageCount tall and moves that far per page. With bh 160 and
            // 3 pages it is 52 px tall, and on page 1 it starts at y 92.
            final int sy = this.page * (bh - 2) / this.pageCount;
            this.graphics.fillRect(63503, 209, 40 + sy, 3, (bh - 2) / this.pageCount, 255);
        }
    }

    @Override
    public final void keyPressed(final char k) {
        boolean change = false;
        switch (k) {
            case '\ue001': {
                if (this.page > 0) {
                    --this.page;
                    change = true;
                    break;
                }
                break;
            }
            case '\ue002': {
                if (this.page < this.pageCount - 1) {
                    ++this.page;
                    change = true;
                    break;
                }
                break;
            }
        }
        // The closing key follows yesNo, matching the soft key labels set in init.
        if (k == '\ue006' && this.yesNo) {
            this.close();
            change = true;
        }
        else if (k == '\ue007' && !this.yesNo) {
            this.close();
            change = true;
        }
        if (change) {
            MiniBoardGame.game.draw();
        }
    }

    @Override
    public final void tick() {
    }
}
