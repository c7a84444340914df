/*
 * Runs the shell of a multi-game board game application on a GameMidlet engine. It loads resources
 * and saved statistics, then moves through intro, language or splash, main menu, sub-screens and
 * outro states, and routes each key and frame to whichever layer is on top. Input and drawing
 * check the layers in the same order: a modal Dialog in popup, then queued achievement notices in
 * pendingQueue, then activeScreen, and last the built-in screens chosen by state. createScreen
 * must run before enterInitialScreen, because the latter needs the loaded resources and the screen
 * size. Statistics, achievements and variant are written by saveState and read back in the same
 * field order at start-up.
 */
package com.drarolix.AwBG;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.BitmapFont;
import unnamed.Board;
import unnamed.CalendarDate;
import unnamed.GameMidlet;
import unnamed.GameWorld;
import unnamed.Image;
import unnamed.MoveList;
import unnamed.MoveResult;
import unnamed.PdbFile;
import unnamed.Random;
import unnamed.Rect;
import unnamed.ResourceEntry;
import unnamed.Resources;
import unnamed.Scene;
import unnamed.SoundPlayer;
import unnamed.SoundSource;
import unnamed.SpriteBank;
import unnamed.Status;
import unnamed.WorldRenderer;

/**
 * Keeps per-instance menu and statistics state next to static engine handles (resources, graphics,
 * audio, font), so sub-screens can draw and play sounds through static helpers. Those static
 * handles are filled in createScreen and enterInitialScreen, so the helpers cannot work before
 * both have run.
 */
public abstract class MiniBoardGame extends GameMidlet
{
   // external engine interface
   public static Resources resources;
   /**
    * Set at the very start of enterInitialScreen; the dialog branches of handleKey act through
    * this reference rather than through this.
    */
   public static MiniBoardGame game;
   public static WorldRenderer graphics;
   public static SoundPlayer audio;

   // resources
   private static SoundSource[] sounds;
   /**
    * Stays null when the background resource is missing or fails to load.
    */
   private static GameWorld background;
   public static BitmapFont font;

   // general screen state
   private String messages[] = { null, null };
   /**
    * Holds the string ids of the main menu rows in display order. drawStats also uses the leading
    * entries as game names, indexed by selectedColumn - 1.
    */
   private int[] menuItems;
   private int itemCount;
   /**
    * Shared by several states: the highlighted row in the menu, the grid row and column on the
    * achievement screen, and, for selectedColumn alone, the page on the statistics screen. Code
    * entering each state resets the fields it uses.
    */
   private int selectedIndex = 0, selectedColumn = 0;
   /**
    * Index of the first visible menu row; the menu keys move it so that selectedIndex stays
    * between scrollOffset and scrollOffset + visibleRows - 1.
    */
   private int scrollOffset = 0;
   /**
    * Both are computed once in enterInitialScreen; listHeight is visibleRows times ITEM_HEIGHT and
    * also sets the scrollbar length.
    */
   private int visibleRows, listHeight;

   // screen stack
   Screen activeScreen = null;
   /**
    * While non-null, the dialog receives every key, is drawn in place of all other content, and
    * stops activeScreen from ticking in onResume.
    */
   Dialog popup = null;

   // system states
   static final int STATE_INTRO      = 0;
   static final int STATE_SPLASH     = 1;
   static final int STATE_LANGUAGE   = 3;
   static final int STATE_MENU       = 5;
   static final int STATE_STATISTICS = 6;
   static final int STATE_ABOUT      = 7;
   static final int STATE_HOWTOPLAY  = 8;
   static final int STATE_PUZZLE     = 9;
   static final int STATE_GAME       = 10;
   static final int STATE_OTHELLO    = 11;
   static final int STATE_SENET      = 12;
   static final int STATE_OUTRO      = 13;
   static final int STATE_ACHIEV     = 14;
   static final int STATE_SETTINGS   = 15;

   // initially, display only the intro screen
   public int state = STATE_INTRO;

   // time when splash screen or menu was shown
   int stateStartTick;

   // time offset for tracking demo limits
   int timeOffset = 0;

   // menu items (string ids of their labels)
   static final int MENU_PUZZLE = 2313;
   static final int MENU_GAME = 2319;
   static final int MENU_OTHELLO = 2317;
   static final int MENU_SENET = 2315;
   static final int MENU_SETTINGS = 1103;
   static final int MENU_HOWTOPLAY = 1112;
   static final int MENU_ACHIEVEMENT = 4930;
   static final int MENU_STATISTICS = 2311;
   static final int MENU_ABOUT = 1108;
   static final int MENU_BUY = 2357;
   static final int MENU_EXIT = 1011;

   // scrollable menu dimensions
   static final int ITEM_HEIGHT = 26;

   // used to calculate FPS
   private static int lastFrameTime = 0, frameDelta = 0;
   private static int lastSecond = 0, secondDelta = 0;

   // list of pending achievement messages
   private static MoveList pendingQueue = new MoveList();

   // indices for achievements (as displayed in the grid)
   static final int ACHV_GAME1 = 0;
   static final int ACHV_1HOUR = 6;

   // game statistics
   public int gamesPlayed[] = new int[com.drarolix.AwBG.Config.minSize];
   /**
    * Indexed by game slot, 0 to Config.minSize - 1; saveState writes timePlayed, gamesWon,
    * gamesPlayed and finished for each slot in that order.
    */
   public int timePlayed[] = new int[com.drarolix.AwBG.Config.minSize];
   public int gamesWon[] = new int[com.drarolix.AwBG.Config.minSize];
   /**
    * Nine flags, matching the 3 by 3 grid used when Config.alwaysTrue holds, so the index row *
    * cols + column covers 0 to 8.
    */
   public boolean achievements[] = new boolean[9];

   // per game flag stored with the statistics
   public boolean finished[] = new boolean[com.drarolix.AwBG.Config.minSize];

   public int variant = 0; // difficulty level

   // system-related constants
   public static int screenWidth;
   public static int screenHeight;
   /**
    * Height of the bottom button bar: 9 on screens under 128 pixels tall, otherwise the height of
    * sprite 5.
    */
   public static int barHeight;

   // size of the information badge
   public static int infoWidth = 0;
   /**
    * Together with infoWidth, places the information badge flush with the bottom-right corner in
    * drawBackground.
    */
   private static int iconHeight = 0;

   // selected theme
   private static int themeIndex;

   // light vs dark theme
   private static boolean lightTheme;

   // inform whether the game is in demo mode
   private int demoState = -1;

   /**
    * Season maps to a theme index: the month is shifted back two and taken mod 12, so March to May
    * give 0 and December to February give 3. For example, January gives (0 + 10) % 12 = 10, and 10
    * / 3 = 3.
    */
   static
   {
      // determine theme by season
      themeIndex = (((CalendarDate.now().month - 1) + (12 - 2)) % 12) / 3;

      // determine theme by time of day
      CalendarDate now = CalendarDate.now();
      // True only when the hour is 7 through 20.
      lightTheme = now.hour > 6 && now.hour < 21;
   }
   /**
    * Reads the viewport size into the static screen dimensions and loads the resource database
    * before any state runs; the scene argument is not used.
    */
   protected final MoveResult createScreen(final Scene parent)
   {
      // scene passed in is unused
      Rect r = getViewport();
      screenWidth = r.size.width;
      screenHeight = r.size.height;
      resources = Resources.get();
      PdbFile f = new PdbFile("/365BoardGames.pdb");
      resources.load(f);
      state = STATE_INTRO;
      return MoveResult.SUCCESS;
   }

   public final MoveResult enterInitialScreen()
   {
      // Must come first, because the menu setup below calls getAppProperty through game.
      game = this;
      // game engine variables
      InputStream is = null;
      MoveResult result = MoveResult.SUCCESS;
      super.enterInitialScreen();

      // load system state
      MiniBoardGame self = this;
      // Reads the saved record in exactly the order saveState writes it. With no stored record the
      // fields keep their defaults; an IOException partway keeps the values read so far and
      // defaults for the rest.
      try
      {
         is = Status.openInput("miniboardgames");
         if (is != null)
         {
            DataInputStream dis = new DataInputStream(is);

            // load statistics for each game
            for (int i = 0; i < self.gamesPlayed.length; i++)
            {
               self.timePlayed[i] = dis.readInt();
               self.gamesWon[i] = dis.readInt();
               self.gamesPlayed[i] = dis.readInt();
               self.finished[i] = dis.readBoolean();
            }

            // load achievements
            for (int i = 0; i < self.achievements.length; i++)
            {
               self.achievements[i] = dis.readBoolean();
            }
            // variant is stored last, after the achievement flags.
            self.variant = dis.readInt();
         }

         // close access to data
         Status.closeInput(is);
      } catch (IOException e)
      {
      }

      // create the renderer
      createWorld(screenWidth, screenHeight);
      // The renderer is only available after createWorld, and the static drawing helpers depend on
      // graphics.
      graphics = getRenderer();

      // create the sound player
      audio = new SoundPlayer();
      // The player is created and started before loadSounds, which hands each loaded sound to
      // audio.
      audio.setRunning(true);
      audio.setDelay(512);
      loadSounds();

      // string will include all supported languages in the release build
      String lang = "en_fr_it_de_es";

      // set locale according to platform default
      if (lang.equals("fr"))
         resources.setLocale(1, 0x040C);
      else if (lang.equals("it"))
         resources.setLocale(1, 0x0410);
      else if (lang.equals("de"))
         resources.setLocale(1, 0x0407);
      else if (lang.equals("es"))
         resources.setLocale(1, 0x040A);
      else
         resources.setLocale(1, 0x0409);

      // load the background
      ResourceEntry re = resources.findResource("aPLN", 0);
      GameWorld world = null;
      if (re != null)
      {
         // An unreadable world resource is dropped, leaving background null.
         world = new GameWorld();
         if (world.load(re.data) != MoveResult.SUCCESS)
            world = null;
      }
      background = world;

      // preload sprite banks
      loadSpriteBank(2);
      // The returned banks are not kept here; the screens reach sprites through SpriteBank.get.
      loadSpriteBank(1);

      // height of the bottom button bar
      if (screenHeight < 128)
         barHeight = 9;
      else
         // infer bar height from sprite bank art
         barHeight = SpriteBank.get(5).getHeight();

      // Sprite 9 sizes the information badge; drawBackground draws it only when infoWidth is above
      // zero.
      Image bmpInfo = SpriteBank.get(9);
      infoWidth = bmpInfo.getWidth();
      iconHeight = bmpInfo.getHeight();
      // The bitmap font is loaded from the first font resource and used by all text drawing.
      re = resources.findResource("aFNT", 0);
      font = new BitmapFont();
      font.load(re.data);

      // initialise menu screen
      itemCount = 9;
      // construct menu based on defined features
      String buy = null;
      // The buy row is counted only when the buy setup property contains "menu" and a localized
      // URL exists. The same test is repeated at the fill step, so the count and the rows written
      // agree.
      if ((buy = game.getAppProperty("C2M-BuySetup")) != null)
         if (buy.indexOf("menu") != -1 && self.getLocalizedUrl() != null)
            self.itemCount++;

      // Counts the Senet row, which is added under the same condition below.
      if (com.drarolix.AwBG.Config.alwaysTrue)
         self.itemCount++;

      // fill the menu rows
      self.menuItems = new int[self.itemCount];
      // The first entries are the games in slot order, which drawStats depends on for game names.
      int i = 0;
      self.menuItems[i++] = MiniBoardGame.MENU_PUZZLE;
      self.menuItems[i++] = MiniBoardGame.MENU_GAME;
      self.menuItems[i++] = MiniBoardGame.MENU_OTHELLO;

      if (com.drarolix.AwBG.Config.alwaysTrue)
      {
         self.menuItems[i++] = MiniBoardGame.MENU_SENET;
      }
      self.menuItems[i++] = MiniBoardGame.MENU_SETTINGS;
      self.menuItems[i++] = MiniBoardGame.MENU_HOWTOPLAY;
      self.menuItems[i++] = MiniBoardGame.MENU_ACHIEVEMENT;
      self.menuItems[i++] = MiniBoardGame.MENU_STATISTICS;
      self.menuItems[i++] = MiniBoardGame.MENU_ABOUT;
      // add buy option before exit if enabled in configuration
      if (buy != null)
         if (buy.indexOf("menu") != -1 && self.getLocalizedUrl() != null)
            self.menuItems[i++] = MiniBoardGame.MENU_BUY;
      // Exit is always the last row, so the array is filled exactly to itemCount.
      self.menuItems[i++] = MiniBoardGame.MENU_EXIT;

      // calculate scrolling area dimensions
      // A tall screen shows no more rows than there are items.
      self.visibleRows = Math.min((screenHeight - 105 - barHeight - 2) / ITEM_HEIGHT, self.itemCount);
      // With 7 visible rows this gives 182 pixels.
      self.listHeight = ITEM_HEIGHT * self.visibleRows;

      // Starts with the top row selected and sets the bar labels.
      resetMenu();

      // display initial screen
      stateStartTick = Random.ticks();
      // stateStartTick marks the start of the intro, which onResume times against 200 ticks.
      draw();
      setFrameInterval(10);
      resetTimers();
      return result;
   }

   public final MoveResult exit()
   {
      // Frames are stopped before saving, so no tick runs while the state is being written.
      setFrameInterval(0);
      saveState();
      super.exit();
      return MoveResult.SUCCESS;
   }

   // save system state
   public final void saveState()
   {
      // A demo build never writes statistics.
      if (isDemo())
         return;
      try
      {
         // store system state
         OutputStream os = Status.openOutput("miniboardgames");
         // When no output stream is available nothing is written, and the close call still
         // receives the null stream.
         if (os != null)
         {
            DataOutputStream dos = new DataOutputStream(os);

            // save statistics for each game
            for (int i = 0; i < gamesPlayed.length; i++)
            {
               dos.writeInt(timePlayed[i]);
               dos.writeInt(gamesWon[i]);
               dos.writeInt(gamesPlayed[i]);
               dos.writeBoolean(finished[i]);
            }

            // save achievements
            for (int i = 0; i < achievements.length; i++)
            {
               dos.writeBoolean(achievements[i]);
            }
            dos.writeInt(variant);
         }

         // close stream
         Status.closeOutput(os, false);
      } catch (IOException ioex)
      {
      }
   }
   // load and activate all sound effects
   private static void loadSounds()
   {
      // Slot i holds sound resource 4000 + i, so playSound(4001) uses slot 1; a sound that fails
      // to load leaves its slot null, and playSound skips it.
      sounds = new SoundSource[5];
      for (int i = 0; i < 5; i++)
      {
         Board sound = new Board();
         if (sound.load(4000 + i).failed())
            sounds[i] = null;
         else
         {
            sounds[i] = sound;
            audio.playSound(sounds[i]);
         }
      }
   }
   public final synchronized MoveResult onResume()
   {
      // game engine variables
      MoveResult result = MoveResult.CONTINUE;

      // elapsed ticks and seconds
      long now = System.currentTimeMillis();
      // Both counters come from the milliseconds since Random.startTime; the ticks are hundredths
      // of a second. The mask keeps the values non-negative after the int cast.
      int ticks = (int) (((now - Random.startTime()) / 10) & 0x7FFFFFFF);
      int seconds = (int) (((now - Random.startTime()) / 1000) & 0x7FFFFFFF);

      // frameDelta is the tick gap since the previous frame, read later through clampFrameDelta.
      frameDelta = ticks - lastFrameTime;
      lastFrameTime = ticks;
      secondDelta = seconds - lastSecond;
      // lastSecond moves only when a new second has begun, so secondDelta is zero on most frames.
      if (secondDelta != 0)
         lastSecond = seconds;

      // Intro and splash are timed against stateStartTick and advance without any key press.
      if (state == STATE_INTRO || state == STATE_SPLASH)
      {
         // ticks since the screen was shown
         int t = Random.ticks();
         int elapsed = t - stateStartTick;

         // loading progress bar
         if (state == STATE_INTRO)
         {
            // Progress scales 200 ticks to 100 percent; for example, 100 elapsed ticks give 50,
            // and values outside 0 to 100 are clamped.
            int progress = (elapsed * 100 / 200);
            if (progress < 0)
               progress = 0;
            if (progress > 100)
               progress = 100;
            int filled, dx = MiniBoardGame.screenWidth - 20;
            // Example: screenWidth 240 gives dx 220 and 218 * 100 / 100 = 218 px at full progress.
            filled = (dx - 2) * progress / 100;
            // Draws the bar outline, then the filled part inset by one pixel, then pushes the
            // bottom 10-pixel strip to the screen.
            graphics.fillRect(0x007B, 10, MiniBoardGame.screenHeight - 10, dx, 5, 255);
            graphics.fillRect(0xFFFF, 10 + 1, MiniBoardGame.screenHeight - 10 + 1, filled, 3, 255);
            graphics.fillBar(0, MiniBoardGame.screenHeight - 10, MiniBoardGame.screenWidth, 10);
         }

         // screen is shown for 200 ticks
         if (elapsed > 200)
         {
            // after intro
            if (state == STATE_INTRO)
            {
               // choose language or show splash
               if ("en_fr_it_de_es".equals("en_fr_it_de_es"))
               {
                  // After the intro the language screen becomes the active screen, and input goes
                  // to it.
                  state = STATE_LANGUAGE;
                  activeScreen = new LanguageScreen();
               }
               else
               {
                  state = STATE_SPLASH;
                  stateStartTick = Random.ticks();
               }
            }
            // after splash, start menu
            else
            {
               // switch to menu state
               state = STATE_MENU;
               // Leaving the splash opens dialog type 1, the sound prompt, which handleKey answers
               // by turning audio on or off and resetting the menu.
               popup = new Dialog(1);
            }

            // refresh
            draw();
            // Returns at once, so the screen change is drawn without ticking any screen in the
            // same frame.
            return result;
         }
      }

      if (state == STATE_OUTRO)
      {
         // show outro screen for 500 ticks
         int t = Random.ticks();
         int elapsed = t - stateStartTick;
         // The outro ends by itself after 500 ticks, even if no key is pressed.
         if (elapsed > 500)
            requestQuit();
         return result;
      }

      // The active screen advances only when no dialog is open and no achievement notice is
      // queued, so game time pauses behind them.
      if (activeScreen != null && pendingQueue.size() == 0 && popup == null)
      {
         activeScreen.tick();
         // demo timeout logic
         if (isDemo() && (state == STATE_PUZZLE || state == STATE_GAME || state == STATE_OTHELLO || state == STATE_SENET))
         {
            int t = Random.ticks();
            // timeOffset carries demo play time from earlier games. For example, 5000 ticks in a
            // first game plus 7001 in the current one exceed 12000 and open dialog 5.
            int elapsed = t - stateStartTick + timeOffset;
            if (elapsed > 12000)
            {
               popup = new Dialog(5);
               draw();
            }
         }
      }
      return result;
   }

   protected final MoveResult handleKey(char key)
   {
      // redraw needed
      boolean update = false;
      switch (key)
      {
      // map numeric keys to navigation codes
      case '\r':
      case '5':
         key = '\ue006';
         break;
      case '2':
         key = '\ue001';
         break;
      case '4':
         key = '\ue003';
         break;
      case '6':
         key = '\ue004';
         break;
      case '8':
         key = '\ue002';
         break;
      }

      // handle active dialog or action
      if (popup != null)
      {
         Dialog dialog = popup;
         // Dialog types: 1 sound prompt, 2 buy, 3 confirm exit, 4 leave game, 5 demo limit, 6, 7
         // and 10 restart or leave, 8 switch player, 9 leave, 12 notice, 14 board state, 15 reset
         // statistics, 16 achievement update.
         switch (dialog.type)
         {
         case 1:
            // choose whether sound is enabled
            if (key == '\ue006')
            {
               audio.setRunning(true);
               game.state = STATE_MENU;
               game.resetMenu();
               // Branches that only close the dialog call Dialog.dismiss; branches that set popup
               // to null directly go on to change state or screen.
               Dialog.dismiss();
            }
            else if (key == '\ue007')
            {
               audio.setRunning(false);
               game.state = STATE_MENU;
               game.resetMenu();
               Dialog.dismiss();
            }
            break;
         case 2:
            // buy the full version
            if (key == '\ue006')
            {
               game.popup = null;
               game.state = STATE_MENU;
               // openUrl requests a quit and then passes the localized URL to checkFlag.
               game.openUrl();
               game.draw();
            }
            else if (key == '\ue007')
               Dialog.dismiss();
            break;
         case 3:
            // confirm exit
            if (key == '\ue006')
            {
               game.popup = null;
               game.showEndScreen();
               game.draw();
            }
            else if (key == '\ue007')
               Dialog.dismiss();
            break;
         case 4:
            if (key == '\ue006')
            {
               game.popup = null;
               // Closes the running game. In a demo, the time spent is added to timeOffset, so the
               // 12000-tick limit counts play across all games.
               game.activeScreen.close();
               if (game.isDemo())
               {
                  int elapsed = Random.ticks() - game.stateStartTick;
                  game.timeOffset += elapsed;
               }
            }
            else if (key == '\ue007')
               Dialog.dismiss();
            break;
         case 5:
            // demo time limit reached
            if (key == '\ue006')
            {
               // Without a localized URL, select does nothing and the demo-limit dialog stays
               // open.
               if (game.getLocalizedUrl() != null)
               {
                  game.popup = null;
                  game.state = STATE_MENU;
                  game.openUrl();
                  game.draw();
               }
            }
            else if (key == '\ue007')
            {
               // Declining at the demo limit drops the game screen and goes straight to the outro.
               game.activeScreen = null;
               game.popup = null;
               game.showEndScreen();
               game.draw();
            }
            break;
         case 6:
         case 7:
         case 10:
            if (key == '\ue006')
            {
               ((MenuScreen) game.activeScreen).reset();
               Dialog.dismiss();
            }
            else if (key == '\ue007')
            {
               game.popup = null;
               game.activeScreen.close();
            }
            break;
         case 8:
            if (key == '\ue006')
            {
               ((OthelloGame) game.activeScreen).switchPlayer();
               Dialog.dismiss();
            }
            break;
         case 9:
            if (key == '\ue006')
            {
               game.popup = null;
               game.activeScreen.close();
            }
            break;
         case 12:
            if (key == '\ue006')
               Dialog.dismiss();
            break;
         case 14:
            if (key == '\ue006')
            {
               ((GameBoard) game.activeScreen).setState(2);
               Dialog.dismiss();
            }
            break;
         case 15:
            // reset statistics and achievements
            if (key == '\ue006')
            {
               // Clears play counts, times and wins for every slot and every achievement flag.
               // finished and variant are left as they are, and the change reaches storage at the
               // next saveState.
               for (int i = 0; i < Config.minSize; i++)
               {
                  game.gamesPlayed[i] = 0;
                  game.timePlayed[i] = 0;
                  game.gamesWon[i] = 0;
               }
               for (int i = 0; i < Config.maxSize; i++)
               {
                  game.achievements[i] = false;
               }
               Dialog.dismiss();
            }
            else if (key == '\ue007')
               Dialog.dismiss();
            break;
         case 16:
            if (key == '\ue006')
            {
               ((GameBoard) game.activeScreen).updateAchievements();
               Dialog.dismiss();
            }
            else if (key == '\ue007')
            {
               game.popup = null;
               GameBoard board = (GameBoard) game.activeScreen;
               board.updateAchievements();
               board.close();
            }
            break;
         }
      }
      else if (pendingQueue.size() > 0)
      {
         // Only select removes the front notice; draw then shows the next one or the screen
         // underneath.
         if (key == '\ue006')
         {
            playSound(4001);
            pendingQueue.removeElement(pendingQueue.firstElement());
            draw();
         }
      }
      else if (activeScreen != null)
      {
         // forward the event if a screen is active
         activeScreen.keyPressed(key);
      }
      else if (state == STATE_MENU)
      {
         // handle menu
         if (key == '\ue002')
         {
            // Moving down past the last visible row scrolls by one; for example, with 7 visible
            // rows and scrollOffset 0, selecting row 7 sets scrollOffset to 1.
            playSound(4000);
            if (selectedIndex < menuItems.length - 1)
            {
               selectedIndex++;
               if (selectedIndex > scrollOffset + (visibleRows - 1))
                  scrollOffset = selectedIndex - (visibleRows - 1);
               update = true;
            }
         }
         else if (key == '\ue001')
         {
            playSound(4000);
            // Moving up above the first visible row pulls scrollOffset down to the new row.
            if (selectedIndex > 0)
            {
               selectedIndex--;
               if (selectedIndex < scrollOffset)
                  scrollOffset = selectedIndex;
               update = true;
            }
         }
         else if (key == '\ue006')
         {
            // switch to selected option
            if (menuItems[selectedIndex] == MENU_GAME)
            {
               // Each game records its start tick, which the demo time limit in onResume is
               // measured from.
               stateStartTick = Random.ticks();
               state = STATE_GAME;
               activeScreen = new GameScreen();
               update = true;
            }
            else if (menuItems[selectedIndex] == MENU_OTHELLO)
            {
               stateStartTick = Random.ticks();
               state = STATE_OTHELLO;
               activeScreen = new OthelloGame();
               update = true;
            }
            else if (menuItems[selectedIndex] == MENU_PUZZLE)
            {
               stateStartTick = Random.ticks();
               state = STATE_PUZZLE;
               activeScreen = new PuzzleGame();
               update = true;
            }
            else if (Config.alwaysTrue && menuItems[selectedIndex] == MENU_SENET)
            {
               stateStartTick = Random.ticks();
               state = STATE_SENET;
               activeScreen = new GameBoard();
               update = true;
            }
            else if (menuItems[selectedIndex] == MENU_ACHIEVEMENT)
            {
               // The grid selection starts at the top-left trophy, and the bar shows labels 2135
               // and 1014.
               state = STATE_ACHIEV;
               selectedIndex = 0;
               selectedColumn = 0;
               setMessageIds(2135, 1014);
               update = true;
            }
            else if (menuItems[selectedIndex] == MENU_STATISTICS)
            {
               state = STATE_STATISTICS;
               selectedColumn = 0;
               setMessageIds(2202, 1014);
               update = true;
            }
            else if (menuItems[selectedIndex] == MENU_HOWTOPLAY)
            {
               state = STATE_HOWTOPLAY;
               activeScreen = new TextScreen();
               update = true;
            }
            else if (menuItems[selectedIndex] == MENU_SETTINGS)
            {
               state = STATE_SETTINGS;
               activeScreen = new OptionsScreen();
               update = true;
            }
            else if (menuItems[selectedIndex] == MENU_ABOUT)
            {
               state = STATE_ABOUT;
               activeScreen = new TextScreen();
               update = true;
            }
            else if (menuItems[selectedIndex] == MENU_BUY)
            {
               popup = new Dialog(2);
               update = true;
            }
            else if (menuItems[selectedIndex] == MENU_EXIT)
            {
               popup = new Dialog(3);
               update = true;
            }
            // The select sound plays for any chosen row, including rows that only open a dialog.
            playSound(4001);
         }
      }
      else if (state == STATE_ACHIEV)
      {
         // grid size of the achievements
         final int cols = Config.alwaysTrue ? 3 : 4, rows = Config.alwaysTrue ? 3 : 2;
         // dx and dy stay zero unless an arrow key was pressed.
         int dx = 0, dy = 0;

         // show the selected achievement
         if (key == '\ue006')
         {
            playSound(4001);
            // Trophy index is column + cols * row; for example, row 1, column 2 in a 3-wide grid
            // gives 5. The index is queued even when it is locked, so its description can be
            // shown.
            int trophy = selectedColumn + cols * selectedIndex;
            pendingQueue.addElement(new Integer(trophy));
            update = true;
         }
         else if (key == '\ue007')
         {
            // return to main menu
            state = STATE_MENU;
            playSound(4002);
            resetMenu();
            update = true;
         }
         // move selection
         else if (key == '\ue004')
         {
            playSound(4000);
            dx = +1;
         }
         else if (key == '\ue003')
         {
            playSound(4000);
            dx = -1;
         }
         else if (key == '\ue001')
         {
            playSound(4000);
            dy = -1;
         }
         else if (key == '\ue002')
         {
            playSound(4000);
            dy = +1;
         }

         // keep selection inside the grid
         if (dx != 0 || dy != 0)
         {
            // A move that would leave the grid is ignored; the selection does not wrap.
            int col = selectedColumn + dx, row = selectedIndex + dy;
            if (col >= 0 && col < cols && row >= 0 && row < rows)
            {
               selectedColumn = col;
               selectedIndex = row;
               update = true;
            }
         }
      }
      else if (state == STATE_STATISTICS)
      {
         // statistics screen
         if (key == '\ue006')
         {
            playSound(4001);
            // Cycles the statistics page from 0 (all games) to Config.minSize; for example, with 4
            // slots the pages go 0, 1, 2, 3, 4 and back to 0.
            selectedColumn = (selectedColumn + 1) % (Config.minSize + 1);

            update = true;
         }
         else
            if (key == '\ue007')
            {
               playSound(4002);
               state = STATE_MENU;
               resetMenu();
               update = true;
            }
      }
      else
         if (state == STATE_ABOUT || state == STATE_HOWTOPLAY)
         {
            if (key == '\ue007')
            {
               playSound(4002);
               state = STATE_MENU;
               resetMenu();
               update = true;
            }
         }
         else
            if (state == STATE_OUTRO)
            {
               // buttons of the end screen
               if (key == '\ue006' && messages[0] != null)
                  openUrl();
               // On the outro, each button acts only when its label is set by showEndScreen.
               if (key == '\ue007' && messages[1] != null)
                  requestQuit();
            }
      // A queued notice forces a redraw, so an achievement unlocked during input appears at once.
      if (update || pendingQueue.size() > 0)
         draw();
      return MoveResult.HANDLED;
   }
   protected final MoveResult onUpdate()
   {
      return MoveResult.HANDLED;
   }
   public static SpriteBank loadSpriteBank(int num)
   {
      // load a sprite bank from the pdb file
      ResourceEntry re = resources.findResource("aBST", num);
      if (re == null)
         return null;
      SpriteBank bank = new SpriteBank();
      // Returns null when the resource is missing or the bank fails to load.
      return (bank.load(num, re.data) == MoveResult.SUCCESS) ? bank : null;
   }
   public final void draw()
   {
      // message dialog
      if (popup != null)
      {
         // common screen layout for a dialog
         Dialog dialog = popup;
         MiniBoardGame.drawBackground();
         // Dialog text wraps to the screen width minus 36, leaving 18-pixel margins that match the
         // x offset of 18.
         final int dw = screenWidth - 36;
         final Rect rc = new Rect();
         font.layout(dialog.text, dw, rc);
         final int dh = rc.size.height;
         // Centres the text above the bar; for example, a screen 320 pixels tall, a bar 20 tall
         // and text 100 tall give (320 - 20 - 100) / 2 = 100.
         final int dy = (screenHeight - barHeight - dh) / 2;
         dialog.canvas.drawText(dialog.title, MiniBoardGame.font, 18, 9, dw, 1, 0, 256);
         MiniBoardGame.drawWrappedText(dialog.text, 18, dy, dw, 1);
      }
      // just show messages on the screen
      else
         if (pendingQueue.size() > 0)
         {
            // first queued message
            drawBackground();
            int achv = ((Integer) pendingQueue.elementAt(0)).intValue();
            // Each achievement uses two consecutive string ids: the title at 4900 + 2 × id and the
            // text at 4901 + 2 × id, so id 6 uses 4912 and 4913.
            String title = resources.getString(4900 + (achv << 1)).value();
            String text = resources.getString(4901 + (achv << 1)).value();

            // draw achievement title
            MiniBoardGame.graphics.drawText(title, MiniBoardGame.font, 120, 9, 1, 0, 256);
            // drawMessages runs here and again at the end of draw.
            drawWrappedText(text, 18, 40, 182, 0);
            drawMessages();
         }
         else
            if (activeScreen != null)
               // screen is active? draw and forget
               activeScreen.paint();
            else
            {
               if (state == STATE_INTRO)
               {
                  // intro screen with loading progress
                  int x = (MiniBoardGame.screenWidth - SpriteBank.get(1).getWidth()) / 2, y = MiniBoardGame.screenHeight
                        / 3 - SpriteBank.get(1).getHeight() / 2;
                  // Centres the logo horizontally and places it around one third of the height,
                  // then flushes and returns before the bar is drawn.
                  MiniBoardGame.graphics.drawSprite(1, x, y, 0, 256);
                  MiniBoardGame.graphics.flush(null);
                  return;
               }
               else
                  if (state == STATE_SPLASH)
                  {
                     // Fills the 120-pixel band at the top, draws the background image below it,
                     // and fills any remaining rows beneath.
                     int width = MiniBoardGame.background.width(), height = MiniBoardGame.background.height();
                     MiniBoardGame.graphics.fillRect(0xFFFF, 0, 0, MiniBoardGame.screenWidth, 120, 255);
                     MiniBoardGame.graphics.drawImage(MiniBoardGame.background, 0, 0, 0, 120, width, height);
                     if (MiniBoardGame.screenHeight > height + 120)
                        MiniBoardGame.graphics.fillRect(0xFFFF, 0, 120 + height, MiniBoardGame.screenWidth,
                              MiniBoardGame.screenHeight - height - 120, 255);
                     // The badge sprite is 2 in the light theme and 3 in the dark one.
                     int dark = lightTheme ? 0 : 1;
                     MiniBoardGame.graphics.drawSprite(2 + dark, 5, 2, 0, 256);
                     MiniBoardGame.graphics.drawSprite(4, 5, 56, 0, 256);
                     MiniBoardGame.graphics.flush(null);
                     return;
                  }
               else
                  if (state == STATE_MENU)
                  {
                     // common screen layout for menu
                     MiniBoardGame.drawBackground();

                     // draw badge for menu screen
                     int dark = lightTheme ? 0 : 1;
                     MiniBoardGame.graphics.drawSprite(2 + dark, 5, 2, 0, 256);
                     MiniBoardGame.graphics.drawSprite(4, 5, 56, 0, 256);

                     // draw item highlight
                     int y = 105 + (selectedIndex - scrollOffset) * ITEM_HEIGHT;
                     int skinWidth = SpriteBank.get(16).getWidth();
                     int x = 0;
                     // Tiles sprite 16 across and caps with sprite 17; for example, a tile width
                     // of 40 draws tiles at 0, 40, 80 and 120, and the cap at 160.
                     for (; x < (196 - skinWidth); x += skinWidth)
                        MiniBoardGame.graphics.drawSprite(16, x, y, 0, 256);
                     MiniBoardGame.graphics.drawSprite(17, x, y, 0, 256);

                     // compose item buffer
                     for (int i = 0; i < visibleRows; i++)
                     {
                        String label = null;
                        // Most rows show their string id as a label; id 2111 gets an on or off
                        // suffix from the audio state, and id 2281 gets the difficulty string 2282
                        // + variant.
                        switch (menuItems[scrollOffset + i])
                        {
                        // add sound state
                        case 2111:
                           // sound setting
                           String text = getString(menuItems[scrollOffset + i]);
                           if (audio.isRunning())
                              label = text + ": " + getString(5001);
                           else
                              label = text + ": " + getString(5002);
                           break;
                        // add difficulty
                        case 2281:
                           text = getString(menuItems[scrollOffset + i]);
                           label = text + " " + getString(2282 + variant);
                           break;
                        default:
                           label = getString(menuItems[scrollOffset + i]);
                           break;
                        // A configured localized label comes first; otherwise a demo build shows
                        // string 5003 and a full build the buy text.
                        case MENU_BUY:
                           // configured label, else default buy text
                           if ((label = getLocalizedLabel()) == null)
                           {
                              if (isDemo())
                                 label = getString(5003);
                              else
                                 label = getString(MENU_BUY);
                           }
                           break;
                        }
                        // Labels sit 5 pixels below the top of their 26-pixel row.
                        MiniBoardGame.graphics.drawText(label, MiniBoardGame.font, 98, 110 + i * ITEM_HEIGHT, 1, 0, 256);
                     }

                     // draw scrollbar
                     MiniBoardGame.graphics.fillRect(0xFFFF, 208, 104, 5, listHeight + 2, 255);
                     // Thumb position and length scale with the visible share of the list; for
                     // example, scrollOffset 1, listHeight 182 and 11 items give y 105 + 16 = 121
                     // and length 182 × 7 / 11 = 115.
                     MiniBoardGame.graphics.fillRect(0xF80F, 209,
                           105 + (scrollOffset * listHeight) / itemCount, 3,
                           listHeight * visibleRows / itemCount, 255);

                     // draw demo notice
                     if (isDemo())
                     {
                        String demo = getString(5000);
                        MiniBoardGame.graphics.drawText(demo, MiniBoardGame.font, MiniBoardGame.screenWidth - 2, 2, 2, 0, 255);
                     }
                  }
               else
               if (state == STATE_ACHIEV)
               {
                  // achievement grid
                  drawGrid();
               }
               else
                  if (state == STATE_STATISTICS)
                     drawStats();
                  else
                     if (state == STATE_OUTRO)
                     {
                        MiniBoardGame.graphics.fillRect(0xFFFF, 0, 0, MiniBoardGame.screenWidth, MiniBoardGame.screenHeight, 255);

                        // outro screen
                        Image logo = SpriteBank.get(1);
                        // Centres the logo horizontally at one third of the screen height; the two
                        // text lines follow below it, each one font line apart.
                        int dx = MiniBoardGame.screenWidth / 2 - logo.getWidth() / 2, dy = MiniBoardGame.screenHeight / 3 - logo.getHeight() / 2;
                        MiniBoardGame.graphics.drawImage(logo, dx, dy);
                        String outroText = "{2010 Sample Studio";
                        dy += logo.getHeight() + MiniBoardGame.font.getHeight();
                        MiniBoardGame.graphics.drawText(outroText, MiniBoardGame.font, MiniBoardGame.screenWidth / 2, dy, 1, 0, 255);
                        dy += MiniBoardGame.font.getHeight();
                        outroText = "www.samplestudio.example";
                        MiniBoardGame.graphics.drawText(outroText, MiniBoardGame.font, MiniBoardGame.screenWidth / 2, dy, 1, 0, 255);
                     }
            }

      // draw message bar
      drawMessages();
      graphics.flush(null);
   }
   /**
    * Set both bar labels from string ids
    */
   final void setMessageIds(int leftId, int rightId)
   {
      // An id of zero or below hides that label, and drawMessages skips null labels.
      if (leftId > 0)
         messages[0] = getString(leftId);
      else
         messages[0] = null;
      if (rightId > 0)
         messages[1] = getString(rightId);
      else
         messages[1] = null;
   }
   /**
    * Set left label as text and right label from a string id
    */
   final void setMessageText(String text, int rightId)
   {
      // A null or empty-literal text hides the left label.
      if (text == null || text == "")
         messages[0] = null;
      else
         messages[0] = text;
      if (rightId > 0)
         messages[1] = getString(rightId);
      else
         messages[1] = null;
   }
   // draw left and right labels in the bottom bar
   private void drawMessages()
   {
      // check for overriding of default messages
      String[] msgs = messages;
      // The labels come from the first layer that applies: an open dialog's buttons, a top-level
      // active screen with its menu open, a queued notice (select only), and otherwise messages.
      // The bar sprite is drawn only outside the outro and when at least one label is set.
      if (popup != null)
         // external dialog message
         msgs = popup.buttons;
      else
         if (activeScreen != null && activeScreen.parent == null && activeScreen.menuOpen)
         {
            msgs = new String[] { getString(2135), getString(2103) };
         }
         else
            if (pendingQueue.size() > 0)
               // press select to dismiss
               msgs = new String[] { getString(1012), null };

      // render button bar
      if (state != STATE_OUTRO && (msgs[0] != null || msgs[1] != null))
         graphics.drawSprite(5 + themeIndex, 0, screenHeight - barHeight, 0, 256);

      // vertically centered label
      int dy = font.getHeight();
      // A bar no taller than the font puts the text baseline one pixel inside the bar. Otherwise
      // the text is centred: for example, a bar 20 tall and a font 12 tall on a 320-pixel screen
      // give 320 - 16 = 304.
      dy = (screenHeight - (barHeight <= dy ? barHeight - 1 : (barHeight + font.getHeight()) / 2));

      // left and right labels
      for (int i = 0; i < 2; i++)
      {
         // On a 240-pixel screen the left label sits at x 24 with anchor 0 and the right label at
         // x 216 with anchor 2.
         int dx = i == 0 ? screenWidth / 10 : (screenWidth * 9) / 10;
         int anchor = i == 0 ? 0 : 2;
         if (msgs[i] != null)
            graphics.drawText(msgs[i], font, dx, dy, anchor, 0, 256);
      }

      // draw bottom bar
      graphics.fillBar(0, screenHeight - barHeight, screenWidth, barHeight);
   }
   // draw general background
   static void drawBackground()
   {
      // draw background image
      int width = MiniBoardGame.background.width(), height = MiniBoardGame.background.height();
      // Same layout as the splash: a 120-pixel band at the top, the image below it, and filler
      // under the image when the screen is taller.
      MiniBoardGame.graphics.fillRect(0xFFFF, 0, 0, MiniBoardGame.screenWidth, 120, 255);
      MiniBoardGame.graphics.drawImage(MiniBoardGame.background, 0, 0, 0, 120, width, height);

      // fill rest of background
      if (MiniBoardGame.screenHeight > height + 120)
         MiniBoardGame.graphics.fillRect(0xFFFF, 0, 120 + height, MiniBoardGame.screenWidth,
               MiniBoardGame.screenHeight - height - 120, 255);

      // draw information badge, if enabled
      if (infoWidth > 0)
         graphics.drawSprite(9 + themeIndex, screenWidth - infoWidth, screenHeight - iconHeight, 0, 256);
   }
   // reset scrolling menu and message bar
   void resetMenu()
   {
      // Returns the highlight to the first row and scrolls to the top; only the left bar label is
      // set.
      selectedIndex = 0;
      scrollOffset = 0;
      setMessageIds(2135, 0);
   }
   // draw trophy grid
   private void drawGrid()
   {
      // grid size of the achievements
      final int cols = Config.alwaysTrue ? 3 : 4, rows = Config.alwaysTrue ? 3 : 2;

      // Trophies sit on a 60-pixel pitch starting at x 35 and y 65.
      drawBackground();

      // draw trophy icons
      for (int i = 0, y = 65; i < rows; i++, y += 60)
      {
         for (int j = 0, x = 35; j < cols; j++, x += 60)
         {
            // Sprite 13 marks an unlocked trophy and 14 a locked one; for example, row 1, column 2
            // reads achievements[5] and draws at (155, 125).
            graphics.drawSprite(13 + (achievements[i * cols + j] ? 0 : 1), x, y, 0, 256);
         }
      }
      // draw highlight around currently selected trophy
      graphics.drawSprite(15, 35 + selectedColumn * 60, 65 + selectedIndex * 60, 0, 256);

      // display title for currently selected achievement
      int trophy = selectedColumn + cols * selectedIndex;
      // Shows the title string of the highlighted trophy, using the same 4900 + 2 × id scheme as
      // the notices.
      String text = resources.getString(4900 + (trophy << 1)).value();
      graphics.drawText(text, MiniBoardGame.font, 120, 9, 1, 0, 256);
   }
   // unlock achievement
   final void unlockAchievement(int id)
   {
      // An achievement already unlocked is neither queued nor saved again.
      if (achievements[id])
         return;

      // mark achievement
      achievements[id] = true;
      // Queues the notice that draw and handleKey show until it is dismissed, then saves at once,
      // so the unlock survives even without a clean exit.
      pendingQueue.addElement(new Integer(id));
      saveState();
   }
   public final void checkAchievements()
   {
      // count games played and total time
      int played = 0, time = 0;
      // played counts distinct games with at least one play, not total plays; time adds up the
      // times of all slots.
      for (int i = 0; i < gamesPlayed.length; i++)
      {
         if (gamesPlayed[i] > 0)
            played++;
         time += timePlayed[i];
      }

      // check for first hour of game play
      if (!achievements[ACHV_1HOUR] && time >= 3600)
         unlockAchievement(ACHV_1HOUR);
      // For example, games with play counts 2, 0, 1 and 5 give played 3, which unlocks ACHV_GAME1;
      // a total time of 3600 or more unlocks ACHV_1HOUR.
      if (!achievements[ACHV_GAME1] && played >= 3)
         unlockAchievement(ACHV_GAME1);
   }
   // show statistics screen
   private void drawStats()
   {
      drawBackground();

      // title for statistics screen
      int dx = screenWidth - infoWidth;
      // Titles are centred over the area left of the information badge.
      String text = getString(MENU_STATISTICS);
      graphics.drawText(text, font, dx / 2, 9, 1, 0, 256);

      // name of the selected game or of all games
      text = getString((selectedColumn == 0) ? 5006 : menuItems[selectedColumn - 1]);
      graphics.drawText(text, font, dx / 2, 40, 1, 0, 256);

      // sum up the values
      int valueDx = screenWidth - infoWidth - 18;
      int played = 0, won = 0, totalTime = 0;
      // Page 0 adds up all slots; any other page shows slot selectedColumn - 1.
      if (selectedColumn == 0)
      {
         for (int i = 0; i < com.drarolix.AwBG.Config.minSize; i++)
         {
            played += gamesPlayed[i];
            won += gamesWon[i];
            totalTime += timePlayed[i];
         }
      }
      else
      {
         played = gamesPlayed[selectedColumn - 1];
         won = gamesWon[selectedColumn - 1];
         totalTime = timePlayed[selectedColumn - 1];
      }

      // draw label and value for played games
      dx = 18;
      // The first row starts at y 71, and each later row moves down by one and a half font
      // heights.
      int dy = 32 + 9 + 30;
      text = getString(2320);
      graphics.drawText(text, font, dx, dy, 0, 0, 256);
      graphics.drawText(Integer.toString(played), font, valueDx + 10, dy, 2, 0, 256);

      // draw label and value for games won
      dy += font.getHeight() * 3 / 2;
      text = getString(2351);
      graphics.drawText(text, font, dx, dy, 0, 0, 256);
      graphics.drawText(Integer.toString(won), font, valueDx + 10, dy, 2, 0, 256);
      // draw label and value for time spent in game
      dy += font.getHeight() * 3 / 2;
      text = getString(2321);
      graphics.drawText(text, font, dx, dy, 0, 0, 256);
      // Time is shown in whole minutes; for example, 3725 becomes 62m.
      graphics.drawText(Integer.toString(totalTime / 60) + "m", font, valueDx + 10, dy, 2, 0, 256);
   }
   // show last screen of the game for custom actions
   public final void showEndScreen()
   {
      // stateStartTick restarts here, and onResume ends the outro 500 ticks later.
      state = STATE_OUTRO;
      stateStartTick = Random.ticks();

      if (isDemo())
      {
         String url = getLocalizedUrl();
         if (url == null)
         {
            // A demo without a localized URL shows no buttons, so neither outro key does anything.
            setMessageIds(0, 0);
            return;
         }
         String purchase = getLocalizedLabel();
         if (purchase == null)
            setMessageIds(5004, 1011);
         else
            setMessageText(purchase, 1011);
      }
      else
      {
         // show buy button if configured
         String text = getAppProperty("C2M-BuySetup");
         // A full build offers the buy button only when the buy setup property contains "exit" and
         // a localized URL exists.
         if (text != null && text.indexOf("exit") != -1 && getLocalizedUrl() != null)
         {
            String purchase = getLocalizedLabel();
            if (purchase == null)
               setMessageIds(2357, 1011);
            else
               setMessageText(purchase, 1011);
         }
         else
            setMessageIds(0, 0);
      }
   }
   /**
    * Sound ids 4000 and up map to slots 0 and up; empty slots are skipped silently.
    */
   public static void playSound(int sfx)
   {
      // play selected sound effect
      if (sfx >= 4000 && sounds[sfx - 4000] != null)
         audio.queueSound(sounds[sfx - 4000], 1, 1);
   }
   // fixed point conversion functions
   public static final int toFixed(int val)
   {
      // 8.8 fixed point: 3 becomes 768.
      return val << 8;
   }
   public static final int fromFixed(int val)
   {
      // Division rounds toward zero, so -1 gives 0, whereas a right shift by 8 would give -1.
      return val / 256;
   }
   public static final int toFixedShift(int val)
   {
      return val << 8;
   }
   public static final int fromFixedShift(int val)
   {
      return val / 256;
   }
   // draw text broken into lines of the given width
   public static void drawWrappedText(String text, int xo, int yo, int dx, int anchor)
   {
      // exclude simple cases
      if (text == null || text.length() <= 0)
         return;

      // divide string into lines
      int y = yo, c = 0, length = text.length(), nc;
      // breakLine returns how many characters fit in width dx starting at c; a negative result or
      // reaching the end stops the loop.
      while (c < length && (nc = font.breakLine(text, c, dx, false)) >= 0)
      {
         // draw this portion on the screen
         String line = text.substring(c, c + nc);
         graphics.drawText(line, font, xo, y, dx, anchor, 0, 256);
         y += font.getHeight();
         c += nc;

         // skip white space between lines
         while (c < length && (text.charAt(c) == ' ' || text.charAt(c) == '\t'))
            c++;
         // After the spaces and tabs, one newline at the break point is consumed, so a hard line
         // break does not add an empty line.
         if (c < length && text.charAt(c) == '\n')
            c++;
      }
   }
   // color for selected theme
   public static int getThemeColor()
   {
      // Gives the colour for theme indexes 0 to 3; any other value falls back to the theme 0
      // colour.
      switch (themeIndex)
      {
      case 0:
         return 0x0CB2;
      case 1:
         return 0xF501;
      case 2:
         return 0x9266;
      case 3:
         return 0xEF9F;
      }

      // default colour
      return 0x0CB2;
   }

   /**
    * Caches the answer in demoState: -1 not yet checked, 0 full version, 1 demo. Only a demo
    * property equal to the expected signature gives the full version; a missing or different value
    * means demo.
    */
   public final boolean isDemo()
   {
      // cached result
      if (demoState != -1)
         return (demoState == 1) ? true : false;

      // check signature from application properties
      String signature = getAppProperty("C2M-Demo");
      if (signature != null && signature.equals("I2CiLdQ2"))
      {
         demoState = 0;
         return false;
      }
      else
      {
         demoState = 1;
         return true;
      }
   }
   /**
    * Implemented by subclasses; openUrl passes the localized purchase URL to checkFlag.
    */
   public abstract boolean checkFlag(String flag);
   public abstract String getUserName();
   public abstract String getStoreItem();
   public final String getLocalizedUrl()
   {
      // retrieve from application properties per current language
      String key = null;
      // Both English language ids share the English key; the other supported languages each have
      // their own key.
      int language = Resources.get().language();
      if (language == 0x0809 || language == 0x0409)
         key = "C2M-URL-en-GB";
      else
         if (language == 0x040C)
            key = "C2M-URL-fr-FR";
         else
            if (language == 0x0410)
               key = "C2M-URL-it-IT";
            else
               if (language == 0x0407)
                  key = "C2M-URL-de-DE";
               else
                  if (language == 0x040A)
                     key = "C2M-URL-es-ES";
      String val = null;
      // Returns the property value for the language key, or null when the property is not set.
      if ((val = getAppProperty(key)) != null)
         return val;
      else
         return null;
   }
   public final String getLocalizedLabel()
   {
      // retrieve from application properties name of button per language
      String key = null;
      int language = Resources.get().language();
      if (language == 0x0809 || language == 0x0409)
         key = "C2M-Label-en-GB";
      else
         if (language == 0x040C)
            key = "C2M-Label-fr-FR";
         else
            if (language == 0x0410)
               key = "C2M-Label-it-IT";
            else
               if (language == 0x0407)
                  key = "C2M-Label-de-DE";
               else
                  if (language == 0x040A)
                     key = "C2M-Label-es-ES";
      String val = null;
      // An empty property value counts as not set and returns null. A longer value is cut to its
      // first 16 characters after escapes are replaced.
      if ((val = getAppProperty(key)) != null && val.length() > 0)
      {
         // replace unicode escape sequences with single characters
         if (val.indexOf("\\u") >= 0)
         {
            StringBuffer buff = new StringBuffer(val);
            int i = 0;
            char[] ch = new char[4];
            do
            {
               if (buff.charAt(i++) == '\\' && buff.charAt(i) == 'u')
               {
                  buff.getChars(i + 1, i + 5, ch, 0);
                  buff.setCharAt(i - 1, (char) Integer.parseInt(new String(ch), 16));
                  buff.delete(i, i + 5);
               }
            }
            while (i < buff.length());
            val = buff.toString();
         }

         // limit length to 16 characters
         if (val.length() > 16)
            val = val.substring(0, 16);
         return val;
      }
      else
         return null;
   }
   public final void openUrl()
   {
      // quit and open the purchase URL
      requestQuit();
      // The quit is requested before checkFlag receives the localized URL.
      checkFlag(getLocalizedUrl());
   }
   // get string from resources
   public static String getString(int id)
   {
      // Looks up the string id in the current locale's resources.
      return resources.getString(id).value();
   }

   /**
    * Draws left, right, top and bottom bars of the given colour, border pixels thick, from row y
    * over h rows, across a 240-pixel span.
    */
   public static void drawFrame(int x, int y, int w, int h, int border, int alpha, int color)
   {
      // draw a frame as four filled bars
      graphics.fillRect(color, 0, y, border, h, 256); // left
      graphics.fillRect(color, 240 - border, y, border, h, 256); // right
      graphics.fillRect(color, 0, y, 240, border, 256); // top
      graphics.fillRect(color, 0, y + h - border, 240, border, 256); // bottom
   }

   // set default prior ticks count
   public final void resetTimers()
   {
      // Sets the timing baselines to the present, so the deltas start from zero.
      lastFrameTime = Random.ticks();
      frameDelta = 0;
      lastSecond = Random.seconds();
      secondDelta = 0;
   }
   // get frame delta clamped as animation limit
   public static int clampFrameDelta(int prevTicks, int frameTicks)
   {
      // Keeps the frame step between 1 and 20 ticks; for example, a 35-tick pause after a stall
      // yields 20, and a zero or negative gap yields 1.
      if (frameDelta <= 0)
         return 1;
      else
         if (frameDelta > 20)
            return 20;
         else
            return frameDelta;
   }
   // get second delta clamped as animation limit
   public static int clampSecondDelta(int prevSeconds, int frameSeconds)
   {
      // Keeps the second step between 0 and 15.
      if (secondDelta < 0)
         return 0;
      else
         if (secondDelta > 15)
            return 15;
         else
            return secondDelta;
   }
}
