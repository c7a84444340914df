package com.drarolix.AwBG;

import unnamed.Random;
import unnamed.SpriteBank;
import unnamed.TextUtil;
import unnamed.WorldRenderer;

public final class LanguageScreen extends Screen {
    private WorldRenderer canvas;
    /**
     * The arrays run in parallel: slot i holds the name, title and help string keys of the i-th
     * recognized language.
     */
    private int[] languageIds;
    private int[] titleIds;
    private int[] helpIds;
    /**
     * Number of recognized languages stored so far, at most 5.
     */
    private int count;
    private int index;

    public LanguageScreen() {
        this.languageIds = new int[5];
        this.titleIds = new int[5];
        this.helpIds = new int[5];
        this.index = 0;
        this.canvas = MiniBoardGame.graphics;
        // A present property replaces these defaults entirely.
        String[] languages = {"en-GB", "fr-FR", "de-DE", "it-IT", "es-ES"};
        final String languageList = MiniBoardGame.game.getAppProperty("C2M-LangList");
        if (languageList != null) {
            languages = TextUtil.split(languageList, ",");
        }
        for (int i = 0; i < languages.length; ++i) {
            // Entries are trimmed, so "en-GB, fr-FR" still matches both. Both English codes map to
            // the same keys.
            if (languages[i].trim().equals("en-GB") || languages[i].trim().equals("en-US")) {
                this.languageIds[this.count] = 2452;
                this.titleIds[this.count] = 5090;
                this.helpIds[this.count] = 5095;
            }
            else if (languages[i].trim().equals("fr-FR")) {
                this.languageIds[this.count] = 2454;
                this.titleIds[this.count] = 5091;
                this.helpIds[this.count] = 5096;
            }
            else if (languages[i].trim().equals("it-IT")) {
                this.languageIds[this.count] = 2455;
                this.titleIds[this.count] = 5092;
                this.helpIds[this.count] = 5097;
            }
            else if (languages[i].trim().equals("de-DE")) {
                this.languageIds[this.count] = 2451;
                this.titleIds[this.count] = 5093;
                this.helpIds[this.count] = 5098;
            }
            else {
                if (!languages[i].trim().equals("es-ES")) {
                    // Unrecognized codes skip the increment below, so they take no slot.
                    continue;
                }
                this.languageIds[this.count] = 2453;
                this.titleIds[this.count] = 5094;
                this.helpIds[this.count] = 5099;
            }
            ++this.count;
            // Stops once all five slots are full, and later codes are ignored. A repeated code
            // takes a second slot.
            if (this.count >= this.languageIds.length) {
                break;
            }
        }
        this.init();
    }

    final void init() {
        // With one language, the message bar gets ids 0 and 0 because the list is never shown.
        if (this.count == 1) {
            MiniBoardGame.game.setMessageIds(0, 0);
            return;
        }
        MiniBoardGame.game.setMessageText(MiniBoardGame.getString(this.helpIds[this.index]), 0);
    }

    @Override
    public final void paint() {
        if (this.count == 1) {
            return;
        }
        MiniBoardGame.drawBackground();
        // Centres a block of five 26-pixel rows, one per array slot rather than one per recognized
        // language, so a shorter list sits above the middle.
        final int r = (MiniBoardGame.screenHeight - MiniBoardGame.barHeight - this.languageIds.length * 26) / 2;
        final int c = SpriteBank.get(16).getWidth();
        this.canvas.drawText(MiniBoardGame.getString(this.titleIds[this.index]), MiniBoardGame.font, 98, 9, 1, 0, 256);
        // The bar tiles sprite 16 from x 0 while a whole tile still fits before 196, then caps the
        // end with sprite 17. For example, a 20 px tile draws at 0 through 160 and puts the cap at
        // 180.
        final int py = r + this.index * 26;
        int x = 0;
        while (x < 196 - c) {
            this.canvas.drawSprite(16, x, py, 0, 256);
            x += c;
        }
        this.canvas.drawSprite(17, x, py, 0, 256);
        for (int i = 0; i < this.count; ++i) {
            final String languageName = MiniBoardGame.getString(this.languageIds[i]);
            // Each name is drawn 5 px below the top of its 26 px row.
            this.canvas.drawText(languageName, MiniBoardGame.font, 98, r + 5 + i * 26, 1, 0, 256);
        }
    }

    @Override
    public final void keyPressed(final char k) {
        boolean change = false;
        if (k == '\ue002') {
            if (this.index < this.count - 1) {
                ++this.index;
                change = true;
                MiniBoardGame.game.setMessageText(MiniBoardGame.getString(this.helpIds[this.index]), 0);
            }
        }
        else if (k == '\ue001') {
            if (this.index > 0) {
                --this.index;
                change = true;
                MiniBoardGame.game.setMessageText(MiniBoardGame.getString(this.helpIds[this.index]), 0);
            }
        }
        else if (k == '\ue006') {
            this.applyLanguage();
            this.close();
        }
        if (change) {
            MiniBoardGame.game.draw();
        }
    }

    @Override
    public final void close() {
        // Unlike Screen.close, this sends the game to state 1 and records the tick at which that
        // state began.
        MiniBoardGame.game.activeScreen = null;
        MiniBoardGame.game.state = 1;
        MiniBoardGame.game.stateStartTick = Random.ticks();
        MiniBoardGame.game.draw();
    }

    @Override
    public final void tick() {
        // Takes the single-language path on the first tick after construction.
        if (this.count == 1) {
            this.applyLanguage();
            this.close();
        }
    }

    // Applies the locale id that belongs to the selected language.
    private void applyLanguage() {
        if (this.languageIds[this.index] == 2454) {
            MiniBoardGame.resources.setLocale(1, 1036);
        }
        else if (this.languageIds[this.index] == 2455) {
            MiniBoardGame.resources.setLocale(1, 1040);
        }
        else if (this.languageIds[this.index] == 2451) {
            MiniBoardGame.resources.setLocale(1, 1031);
        }
        else if (this.languageIds[this.index] == 2453) {
            MiniBoardGame.resources.setLocale(1, 1034);
        }
        else {
            MiniBoardGame.resources.setLocale(1, 1033);
        }
    }
}
