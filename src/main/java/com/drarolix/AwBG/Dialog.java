/*
 * Builds the title, body text and two soft-button labels of a popup from the dialog type. Most
 * types choose resource keys that are looked up after the switch. Other types cast the active
 * screen to the game class they expect and compose the text directly. A button label is null when
 * its key is 0 or the supplied name is empty, and the static dismiss clears the game's popup and
 * redraws.
 */
package com.drarolix.AwBG;

import unnamed.TextUtil;
import unnamed.WorldRenderer;

public final class Dialog
{
    WorldRenderer canvas;
    int type;
    String title;
    String text;
    /**
     * Index 0 holds the first button label and index 1 the second; either may be null.
     */
    String[] buttons;

    public Dialog(final int type) {
        this.buttons = new String[] { null, null };
        this.canvas = MiniBoardGame.graphics;
        this.type = type;
        // A key left at 0 means no lookup, so text composed inside a case survives the lookups
        // after the switch.
        int titleKey = 0;
        int textKey = 0;
        switch (this.type) {
            case 1: {
                titleKey = 1104;
                textKey = 5007;
                this.setButtons(2248, 2249);
                break;
            }
            case 2: {
                titleKey = 5008;
                textKey = 5009;
                // In demo mode the first button shows the user name if one is known, and otherwise
                // the string at key 5004.
                if (MiniBoardGame.game.isDemo()) {
                    final String authUser = MiniBoardGame.game.getUserName();
                    if (authUser != null) {
                        this.setButtonsText(authUser, 1014);
                        break;
                    }
                    this.setButtons(5004, 1014);
                    break;
                }
                else {
                    this.setButtons(2248, 2249);
                    break;
                }
            }
            case 3: {
                titleKey = 5008;
                textKey = 5009;
                this.setButtons(2248, 2249);
                break;
            }
            case 4: {
                titleKey = 2246;
                textKey = 2247;
                this.setButtons(2248, 2249);
                break;
            }
            case 5: {
                titleKey = 5003;
                final String storeItem = MiniBoardGame.game.getStoreItem();
                // Without a store item the dialog shows different text and has no first button.
                if (storeItem == null) {
                    textKey = 5014;
                    this.setButtons(0, 1011);
                    break;
                }
                textKey = 5005;
                final String user = MiniBoardGame.game.getUserName();
                if (user != null) {
                    this.setButtonsText(user, 1011);
                    break;
                }
                this.setButtons(5004, 1011);
                break;
            }
            case 6: {
                titleKey = 2274;
                // Needs the active screen to be a GameScreen. Winner -1 selects the draw text; any
                // other value puts that player's name in place of #a.
                final GameScreen game = (GameScreen)MiniBoardGame.game.activeScreen;
                final int winner = game.winner;
                if (winner == -1) {
                    textKey = 2700;
                }
                else {
                    final String winnerName = game.getPlayerName(winner);
                    this.text = TextUtil.replace(MiniBoardGame.getString(2701), "#a", winnerName);
                }
                this.setButtons(2248, 2249);
                break;
            }
            case 7: {
                titleKey = 2274;
                // Same as type 6, but it reads an OthelloGame.
                final OthelloGame game = (OthelloGame)MiniBoardGame.game.activeScreen;
                final int winner = game.winner;
                if (winner == -1) {
                    textKey = 2700;
                }
                else {
                    final String winnerName = game.getPlayerName(winner);
                    this.text = TextUtil.replace(MiniBoardGame.getString(2701), "#a", winnerName);
                }
                this.setButtons(2248, 2249);
                break;
            }
            case 8: {
                titleKey = 4502;
                final OthelloGame game = (OthelloGame)MiniBoardGame.game.activeScreen;
                final String playerName = game.currentItem.label;
                this.text = TextUtil.replace(MiniBoardGame.getString(4503), "#a", playerName);
                // The second key is 0, so this dialog has a single button.
                this.setButtons(1012, 0);
                break;
            }
            case 9: {
                titleKey = 2274;
                final GameBoard game = (GameBoard)MiniBoardGame.game.activeScreen;
                this.text = game.buildRankingText();
                this.setButtons(1012, 0);
                break;
            }
            case 10: {
                titleKey = 2274;
                final PuzzleGame game = (PuzzleGame)MiniBoardGame.game.activeScreen;
                // A result of 2 names player 1 and a result of 1 names player 0; any other result
                // shows the draw text.
                final int winner = game.getResult();
                if (winner == 2) {
                    final String winnerName = game.getPlayerName(1);
                    this.text = TextUtil.replace(MiniBoardGame.getString(2701), "#a", winnerName);
                }
                else if (winner == 1) {
                    final String winnerName = game.getPlayerName(0);
                    this.text = TextUtil.replace(MiniBoardGame.getString(2701), "#a", winnerName);
                }
                else {
                    textKey = 2700;
                }
                this.setButtons(2248, 2249);
                break;
            }
            case 12: {
                titleKey = 2500;
                textKey = 2501;
                this.setButtons(1012, 0);
                break;
            }
            case 14: {
                final GameBoard game = (GameBoard)MiniBoardGame.game.activeScreen;
                titleKey = 2524;
                // rollForStart runs on the active GameBoard each time this dialog is built.
                this.text = game.rollForStart();
                this.setButtons(1012, 0);
                break;
            }
            case 15: {
                titleKey = 5012;
                textKey = 5013;
                this.setButtons(2248, 2249);
                break;
            }
            case 16: {
                titleKey = 2315;
                final GameBoard game = (GameBoard)MiniBoardGame.game.activeScreen;
                this.text = game.buildWinnerText();
                this.setButtons(2248, 2249);
                break;
            }
            default: {
                // Unknown types keep these placeholder strings because both keys stay at 0.
                this.title = "title!?";
                this.text = "question text?";
                this.setButtons(2248, 2249);
                break;
            }
        }
        if (titleKey > 0) {
            this.title = MiniBoardGame.resources.getString(titleKey).value();
        }
        if (textKey > 0) {
            this.text = MiniBoardGame.resources.getString(textKey).value();
        }
    }

    /**
     * Looks up each positive key in the resource table; a key of 0 or below clears that button.
     */
    private void setButtons(final int keyOk, final int keyCancel) {
        if (keyOk > 0) {
            this.buttons[0] = MiniBoardGame.resources.getString(keyOk).value();
        }
        else {
            this.buttons[0] = null;
        }
        if (keyCancel > 0) {
            this.buttons[1] = MiniBoardGame.resources.getString(keyCancel).value();
        }
        else {
            this.buttons[1] = null;
        }
    }

    /**
     * Like setButtons, but the first label is given as text; null or empty text leaves no first
     * button.
     */
    private void setButtonsText(final String nameOk, final int keyCancel) {
        if (nameOk == null || nameOk.length() == 0) {
            this.buttons[0] = null;
        }
        else {
            this.buttons[0] = nameOk;
        }
        if (keyCancel > 0) {
            this.buttons[1] = MiniBoardGame.resources.getString(keyCancel).value();
        }
        else {
            this.buttons[1] = null;
        }
    }

    /**
     * Static, so it acts on the shared game rather than on a particular Dialog.
     */
    static void dismiss() {
        MiniBoardGame.game.popup = null;
        MiniBoardGame.game.draw();
    }
}
