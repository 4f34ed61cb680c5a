/*
 * Runs the whole game on a SurfaceView. A dedicated thread repeats update() and then drawFrame()
 * about every 50 ms, while touch, key and surface callbacks on the UI thread change the same
 * fields under the holder's monitor. One int mode drives a state machine: changeMode() runs
 * leaveMode() for the old mode and enterMode() for the new one and resets frame and modeTime, and
 * update() moves on when timers or board conditions are met. The static StarRenderer draws the
 * playfield and the HudRenderer draws bitmaps, text and buttons; surfaceChanged() lays both out.
 * Play counts, clear counts and best times per level and stage are loaded from and saved to the
 * default SharedPreferences, and the loop thread is started by loadState() and ended by pause().
 */
package com.ixdano.mathstar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.FloatMath;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Registers itself as touch, long-click and surface callback, as the receiver of dialog results,
 * and as the Runnable of its own render thread.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback, View.OnLongClickListener, View.OnTouchListener, DialogCallback, Runnable {

    /**
     * Static, so both renderers and whatever state they hold are shared by every GameView instance
     * and outlive any single view.
     */
    private static final StarRenderer board = new StarRenderer();
    private static final HudRenderer sprites = new HudRenderer();
    /**
     * run() keeps looping only while it executes on the thread stored here; pause() clears it and
     * loadState() replaces it, and either change makes the running loop exit at its next check.
     */
    private Thread mainThread ;
    private SurfaceHolder holder;
    private SoundManager sound = null ;
    private Random random = new Random();
    private Handler handler = null ;
    private boolean surfaceReady = false;
    /**
     * Current screen mode, one of the M_ constants. It stays -1 until run() first switches to
     * M_MENU, and run() makes that switch only while the value is still -1.
     */
    private int mode = -1 ;
    /**
     * Counts update() calls since the last changeMode(). Drawing uses frame%2 for flicker and
     * small values for per-mode start effects.
     */
    private int frame = 0 ;
    /**
     * Whole 50 ms ticks since the mode began. update() computes it from modeStartTime with long
     * division, so 20 ticks are one second.
     */
    private float modeTime = 0 ;
    private long modeStartTime = 0;
    /**
     * sleepTotal, frameCounter and cpuUsage feed the debug overlay. Every 20 frames the summed
     * sleep time becomes an estimated busy percentage.
     */
    private int sleepTotal = 0 ;
    private int frameCounter = 0 ;
    private long cpuUsage = 0 ;
    /**
     * Counts frames whose remaining budget was at or below the minimum sleep. changeMode() resets
     * it, so the debug ratio covers only the current mode.
     */
    private int badFrames = 0 ;
    private boolean japanese = Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage());
    private boolean english = Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage());
    /**
     * Read by the posted KeepScreenOnRunnable. It is false while a game or demo runs and true
     * after leaving either mode.
     */
    boolean sleeping = false ;
    private boolean debugMode = false ;
    /**
     * Taps on the Logo button; the sixth tap toggles debugMode. Entering a game resets the count.
     */
    private int titleTapCount = 0 ;
	/**
	 * Bottom margin in pixels, applied on the UI thread by the posted AdjustLayoutRunnable.
	 */
	int adMargin = 0;
    private boolean clearHintShown = false;
    private boolean reviewChecked = false;

    // 背景
    private Object bitmapLock = new Object();
    /**
     * Decoded source picture. drawBackground() holds it only while copying it into backBuffer,
     * then recycles and nulls it, so every rebuild decodes it again.
     */
    private Bitmap backgroundImage = null ;
    /**
     * Screen-sized RGB_565 copy of the background. It is guarded by bitmapLock because
     * surfaceChanged() can rebuild it on the UI thread while the loop thread is drawing it.
     */
    private Bitmap backBuffer = null ; // 背景画像
    /**
     * Set when the last rebuild included stars, which forces the next drawBackground() call to
     * redraw even without stars.
     */
    private boolean backDirty = false ;

    // サイズ
    private int width = 0;
    private int height = 0;
    /**
     * Width divided by height. Above 1 the surface is landscape, and the square board is then
     * sized from the height.
     */
    private float aspect = 1.0f ;
    /**
     * offsetX, offsetY, boardWidth and boardHeight place a square board inside the surface;
     * touches are mapped through them into -1..1 board space.
     */
    private int offsetX = 0 ;
    private int offsetY = 0 ;
    private int boardWidth = 0;
    private int boardHeight = 0;
    /**
     * Top margin is 50 dp in pixels. The bottom margin is 16 dp, but only in portrait.
     */
    private int topMargin = 0 ;
    private int bottomMargin = 0 ;

    private int textColor = Color.WHITE ;
    private int backColor = Color.BLACK ;
    /**
     * Background opacity for each frame. Below 0xff drawFrame paints the back buffer translucently
     * over what the canvas holds; M_FAILED lowers it over time and M_ENDROLL sets 0x90.
     */
    private int alpha = 0xff ;
    /**
     * Forces one opaque background draw, after which translucent drawing may start.
     */
    private boolean freshBack = true ;

    /**
     * Selects the first index of the progress arrays. Nothing shown here changes it from 0.
     */
    private int levelIndex = 0 ;
    /**
     * Zero-based stage. It is -1 before the menu clamps it and during the end roll, which selects
     * the ending effect.
     */
    private int stageIndex = -1 ;
    /**
     * Highest stage the menu lets the player choose: the first stage not yet cleared, or 49.
     */
    private int maxStage = 0 ;
    /**
     * Result of the last clear in seconds, rounded to one decimal place.
     */
    private float clearTime = 0 ;
    /**
     * Counts consecutive updates in which the board reports a finished, active state. 17 of them
     * end the stage.
     */
    private int clearedFrames = 0 ;
    /**
     * Refreshed by every touch down and move. It drives the menu's 15 second idle timer and the
     * one second fade of touch effects.
     */
    private long lastTouchTime = 0 ;
    /**
     * Sum of all 50 best times of the level, shown on the title and ending screens.
     */
    private float totalTime = 0 ;
    private float spinX = 0 ;
    private float spinY = 0 ;
    /**
     * Horizontal pan passed to the menu and help effects, set from the touch position as a
     * fraction of the board width.
     */
    private float panOffset = 0 ;
	
	/**
	 * Each array is indexed [level][stage] for 2 levels × 50 stages, and each cell maps to a
	 * preference key such as PlayCnt0_12.
	 */
	private int playCounts[][] = new int[2][50];
	private int clearCounts[][] = new int[2][50];
	/**
	 * A value of -1 means the stage has no recorded time; any value of 0 or more is the best clear
	 * in seconds.
	 */
	private float bestTimes[][] = new float[2][50];


    /**
     * Sets up listeners, the surface callback, sound and a UI Handler. Saved progress is read
     * later, in loadState(), because that only runs once the surface exists.
     */
    public GameView(Context context) {
        super(context);

        // 有効期限チェック
        if(EXPIRE_DATE != null && EXPIRE_DATE.length()==10
				&& System.currentTimeMillis()>new Date(EXPIRE_DATE).getTime()){
			// Reached only when EXPIRE_DATE is 10 characters long and its moment has passed; the
			// Toast is shown and the hosting Activity is finished.
			Toast.makeText(getContext(), "Sorry, this app is expired!", Toast.LENGTH_LONG).show();
			((Activity)getContext()).finish();
		}

		// Marks every stage as untimed with zero counts. loadState() overwrites these from
		// preferences.
		for(int level=0; level<2; level++){
			for(int stage=0; stage<50; stage++){
				bestTimes[level][stage] = -1 ;
                playCounts[level][stage] = 0 ;
				clearCounts[level][stage] = 0 ;
			}
		}

        // Touches go through onTouch(). onLongClick() consumes long presses so they trigger
        // nothing else.
        setOnTouchListener(this) ;
        setOnLongClickListener(this) ;

        // サーフェイスホルダ
        holder = getHolder();
        // Makes surfaceCreated, surfaceChanged and surfaceDestroyed drive the thread life cycle
        // and the layout.
        holder.addCallback(this);

        // サウンド
        sound = new SoundManager(context);

        // A no-argument Handler binds to the Looper of the constructing thread. The loop thread
        // posts ads, keep-screen-on, layout and review work through it.
        handler = new Handler() ;
    }

    /**
     * Renders one frame on the loop thread, which already holds the holder's monitor. Both
     * renderers are pointed at this canvas and paint, the back buffer is drawn, then a branch per
     * mode overlays the effect and HUD.
     */
    private void drawFrame(Canvas canvas, Paint paint) {

        int i ;

        // 描画先を設定
        board.setTarget(canvas, paint);
        sprites.setDrawingContext(canvas, paint, getContext().getResources());
        paint.setColor(textColor);

        // 背景を描画
        synchronized(bitmapLock){
            // The bitmapLock check prevents drawing a buffer that drawBackground() has recycled or
            // is replacing.
            if(backBuffer != null && !backBuffer.isRecycled()){
                // A translucent draw leaves earlier drawing partly visible. The first draw after
                // freshBack is set is opaque, and it clears the flag.
                if(!freshBack && alpha != 0xff) {
                    paint.setAlpha(alpha);
                    canvas.drawBitmap(backBuffer, 0, 0, paint);
                } else {
                    canvas.drawBitmap(backBuffer, 0, 0, null);
                    freshBack = false;
                }
            }
        }

        // Shows the CPU estimate and the share of bad frames since the mode began, e.g. 3 bad of
        // 600 frames gives 0.500%.
        if(debugMode){
            paint.setTextSize(boardHeight * 0.03f);
            // CPU使用率を表示
            canvas.drawText("CPU:" + cpuUsage + "%" + " BadFrame:"
							+ String.format("%d(%5.3f%%)", badFrames, 100f * badFrames / (float) frame),
                    offsetX, offsetY + boardHeight - 2, paint);
            // デバッグ
            canvas.drawText(board.debugText, offsetX, offsetY + boardHeight * 0.03f, paint);
        }

        long now = System.currentTimeMillis();

        // ボード描画
        boolean isLowRes = sprites.getUnitSize() <= 720f ;
        // Drawn in every mode, before the mode-specific layers.
        sprites.drawPressFeedback();
        int blink;
        // Each case group sets palette, rotation and zoom on the board before drawing it, because
        // these settings stay on the shared renderer between frames.
        switch(mode){
            case M_MENU:   // タイトル画面
            case M_DEMO: // デモ表示
            case M_TR_MENU_GAME: // ゲーム開始へ遷移中
            case M_TR_MENU_HELP: // ヘルプ画面へ遷移中
            	// フェイド
            	int fadeAlpha = M_TR_MENU_HELP == mode ? 240-(int)(modeTime*24)
            			: M_DEMO == mode ? 240-(int)(modeTime*3) : M_TR_MENU_GAME == mode ? 240 : (int)(modeTime*24) ;
            	// Title opacity per mode. M_MENU rises 24 per tick up to the 231 cap.
            	// M_TR_MENU_HELP falls from 240 and reaches 0 after 10 ticks. M_DEMO falls 3 per
            	// tick and reaches 0 after 80 ticks. M_TR_MENU_GAME stays at the cap.
            	fadeAlpha = AppUtils.clampInt(fadeAlpha, 0, 231);
            	// 回転
                board.setRotation(0) ;

                // エフェクト描画
                board.setPaletteIndex(M_DEMO == mode ? 2 : 3);
                // Draws the background effect panned by panOffset with the fixed arguments used
                // for the menu screens.
                board.drawFrame(panOffset, 1.0f, 0.5f, true, false);

                // タイトル
                if(fadeAlpha > 0){
                    // Adds 24 on odd frames to make the title flicker; the drawing routines
                    // receive the sum as their alpha.
                    blink = (fadeAlpha + frame%2*24) ;

                    // メインタイトル
                    sprites.drawBitmapCentered(R.drawable.title, 1.0f, 1.0f, blink);

					// +ボタン、-ボタン
					if(maxStage > 0){
						// The enabled plus and minus images appear only when more than one stage
						// can be chosen; otherwise the disabled images are drawn unflickered.
						sprites.drawBitmap(R.drawable.plus, 0.38f, 0.39f, 0.24f, 0.24f, blink, true);
						sprites.drawBitmap(R.drawable.minus, 0.54f, 0.39f, 0.24f, 0.24f, blink, true);
					}else{
						sprites.drawBitmap(R.drawable.plus_dis, 0.38f, 0.39f, 0.24f, 0.24f, fadeAlpha, true);
						sprites.drawBitmap(R.drawable.minus_dis, 0.54f, 0.39f, 0.24f, 0.24f, fadeAlpha, true);
					}
					// Shows the stage as a 1-based number, so index 0 is drawn as 1.
					sprites.drawInteger(1 + stageIndex, 0.23f, 0.46f, 0.12f, blink);
					// 合計タイム
					if(clearCounts[levelIndex][49]>0){
						// The total time is shown only once the last stage, index 49, has been
						// cleared at least once.
						sprites.drawBitmap(R.drawable.totaltime, 0.68f, 0.88f, 0.12f, 0.05f, blink, true);
						sprites.drawNumber(totalTime, 1, 0.78f, 0.88f, 0.05f, blink);
					}

                    // サウンドOFF表示
                    if(!sound.isSoundEnabled()) {
                        sprites.drawBitmap(R.drawable.ng, 0.8f, 0.45f, 0.13f, 0.13f, blink, true);
                    }

                    // This break skips the demo caption, so the caption appears only after
                    // fadeAlpha reaches 0, which takes 80 ticks of M_DEMO.
                    break ;
                }else if(mode == M_DEMO) {
					// ゲーム名
					paint.setTextSize(boardHeight * 0.048f);
					// Caption in the top-left corner naming the effect, pushed down by both
					// margins.
					String text = "Fig." + (1 + stageIndex) + " " + board.getEffect().name;
					sprites.drawText(text, 1, width * 0.02f, height * 0.02f + bottomMargin + topMargin, 1, 255, 255, 255, 48, 48, 48,
							240 + frame % 2 * 15, true, Alignment.LEFT, true);
                }

                break ;

            case M_GAME: // ゲーム中
            case M_FAILED: // ゲームオーバ
            case M_TR_FAILED_MENU: // ゲームオーバからタイトルへ遷移中
            case M_OUTRO: // アウトロ
                // ボード更新
                if(board.shouldShow() && mode != M_OUTRO){
                    // Palette 4 is used while the board reports that it should show and the stage
                    // is not in its outro; palette 2 is used otherwise.
                    board.setPaletteIndex(4) ;
                }else{
                    board.setPaletteIndex(2) ;
                }
                if(mode == M_OUTRO) {
                    // Rotation grows with the square of frame, so the figure spins faster and
                    // faster through the outro.
                    board.setRotation(frame * frame / 6.2831855f) ;
                    if(modeTime < 70) {
                        board.setZoom(1);
                    }else if(modeTime < 84) {
                        // Between ticks 70 and 83 the zoom is 1 minus 1.41421^(t−69)/64. At t=70
                        // that is about 0.978, and at t=83 it is 1−128/64 = −1.
                        board.setZoom(1f+(float)Math.pow(1.41421f, modeTime-69)*-0.015625f);
                    }else{
                        // From tick 84 the exponent grows with the square of (t−85). At t=85 the
                        // zoom is 1−1/64, and it falls steeply on either side.
                        board.setZoom(1f + (float)Math.pow(1.41421f, (modeTime-85)*(modeTime-85)*20f)*-0.015625f);
                    }
                } else if(mode == M_TR_FAILED_MENU){
                    board.setRotation(0) ;
                    // Shrinks by 0.02 per tick and reaches 0 after the 50-tick transition.
                    board.setZoom(1-0.02f*modeTime);
                } else {
                    board.setRotation(0) ;
                    board.setZoom(1);
                }
                board.drawStep();
                // Starts at 255 on a touch and falls linearly to 0 one second later. After that it
                // goes negative, e.g. −255 after two seconds.
                blink = 255 - (int)((now-lastTouchTime)/1000.0f*255.0f) ;
                board.spawnTouchFx(blink) ;

                // The stage title card covers the first 72 ticks (3.6 s) of a game.
                if(mode == M_GAME && modeTime < 72){
                    if(frame < 2){
                        // Draws both bitmaps at alpha 1 during the first two frames of the stage.
                        sprites.drawBitmap(R.drawable.clear, 0, 0, 1f, 1f, 1, false);
                        sprites.drawBitmap(R.drawable.shadow, 0, 0, 1f, 1f, 1, false);
                    }
                    blink = 0xff ;
                    float texOffset = 0 ;
                    // Fades in over 12 ticks at 21.3 per tick, while the text slides from 0.16
                    // above its place with a cubic ease. Ticks 61 to 72 mirror this as a fade out.
                    if(modeTime < 12){
                        blink = (int)(modeTime*21.3f) ;
                        float v = 1-modeTime/12 ;
                        texOffset = -v*v*v*0.16f ;
                    }else if(modeTime > 60){
                        blink = (int)(255-(modeTime-60)*21.3f) ;
                        float v = (modeTime-60)/10 ;
                        texOffset = +v*v*v*0.16f ;
                    }
                    paint.setTextSize(boardHeight*0.0875f);
                    // The card sits higher when a best time exists, to leave room for the
                    // best-time line below it.
                    float textY = bestTimes[levelIndex][stageIndex]>=0 ? (0.22f+texOffset) : (0.29f+texOffset) ;
                    sprites.drawText("Fig." + (1+stageIndex) , 0, 0.5f, textY, (int)(sprites.getUnitSize()/100f), 255, 255, 208, 32, 160, 255, blink, false, Alignment.CENTER, true);
                    paint.setTextSize(boardHeight*0.075f);
                    sprites.drawText("\"" + board.getEffect().name + "\"", 1, 0.5f, textY+0.16f, (int)(sprites.getUnitSize()/100f), 255, 255, 208, 32, 160, 255, blink, false, Alignment.CENTER, true);
                    paint.setTextSize(boardHeight*0.035f);
                    if(japanese){
                        sprites.drawText("\uff5e\u3000" + board.getEffect().subtitle + "\u3000\uff5e", 2, 0.5f, textY+0.3f, (int)(sprites.getUnitSize()/200f), 255, 255, 208, 32, 160, 255, blink, false, Alignment.CENTER, true);
                    }
                    paint.setTextSize(boardHeight * 0.04f);
                    if (bestTimes[levelIndex][stageIndex] >= 0) {
                        sprites.drawText("Best time: " + bestTimes[levelIndex][stageIndex], 3, 0.5f, textY + 0.45f, 5, 255, 255, 208, 32, 160, 255, blink, false, Alignment.CENTER, true);
                    }
                }
                // Alternates 230 and 255 to flicker the result and failure overlays.
                int opacity = frame%2*25+230 ;


                if(mode == M_OUTRO){
                    int effFrame, effCnt, effAlpha ;
                    float effRatio ;
                    // Burst at outro start. At frame 0 the logo is drawn 10 times at 4.5× size; at
                    // frame 4 it is drawn twice at 1.14×. From frame 5 one copy is drawn,
                    // shrinking by 0.002 per frame.
                    if(frame < 5){
                        effFrame = 5 - frame ;
                        effCnt = 2 * effFrame ;
                        effRatio = 1 + effCnt * effCnt * 0.035f ;
                    }else{
                        effFrame = frame - 5 ;
                        effCnt = 1 ;
                        effRatio = 1 - effFrame*0.002f ;
                    }
                    effAlpha = frame < 5 ? 255 : 225 + frame%2*30 ;
                    // ロゴ
					float logoW = 0.85f*effRatio, logoH = 0.425f*effRatio ;
					for(i=0; i<effCnt; i++){
                        sprites.drawBitmap(R.drawable.clear, (1-logoW)*0.5f, (1-logoH)*0.5f-0.06f, logoW, logoH, effAlpha, isLowRes);
                    }
                    if(frame > 4) {
                        // ベスト更新、スコア、シャドウ
                        sprites.drawBitmap(R.drawable.shadow, 0.18f, 0.635f, 0.64f, 0.12f, opacity, false);
                        // Exact float equality holds when this clear set or matched the stored
                        // record, since enterMode copies clearTime into bestTimes on a new record.
                        if (bestTimes[levelIndex][stageIndex] == clearTime) {
                            for(i=0; i<frame%2+1; i++){
                                sprites.drawBitmap(R.drawable.besttime, 0.26f, 0.65f, 0.27f, 0.09f, opacity, true);
                            }
                            sprites.drawNumber(clearTime, 1, 0.5f, 0.65f, 0.09f, opacity);
                        } else {
                            sprites.drawBitmap(R.drawable.time, 0.27f, 0.65f, 0.27f, 0.09f, opacity, true);
                            sprites.drawNumber(clearTime, 1, 0.48f, 0.65f, 0.09f, opacity);
                        }
                    }
                }

                // 失敗画面
                if(mode == M_FAILED || mode == M_TR_FAILED_MENU){
					// Opacity scales with alpha: at 255 it is about the full flicker value, and at
					// the floor of 32 it is about 56% of it.
					sprites.drawBitmap(R.drawable.failed, 0.05f, 0.375f, 0.9f, 0.45f,
							(int)(opacity * (alpha/512f + 0.5f)), isLowRes) ;
					// The trail alpha cycles 64..244 in steps of 12.
					board.drawTrail(frame*12 % 192 + 64);
                }

                // フェイド
                if(mode == M_TR_FAILED_MENU) {
                    // Black overlay at modeTime×5.1, fully opaque at tick 50, which is the tick at
                    // which update() leaves this mode.
                    paint.setARGB(AppUtils.clampInt((int) (modeTime * 255 * 0.02f), 0, 255), 0, 0, 0);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(0, 0, width, height, paint);
                }

                if(debugMode){
                    paint.setTextSize(boardHeight * 0.03f);
                    canvas.drawText(board.getEffect().debugInfo, offsetX, offsetY, paint);
                }

                break ;

            case M_ENDROLL: // エンドロール
            case M_EPILOG: // エピログ
            case M_TR_ENDROLL: // エピログからタイトルへの遷移中
                // エフェクト描画
                board.setPaletteIndex(2);
            	// Rotation grows linearly with frame at 18/π per frame.
            	board.setRotation((float)(frame*18f/Math.PI));
                // Board opacity grows over 10000 time units of the board clock, capped below full
                // by the effect's fade level.
                float boardAlpha = AppUtils.clampFloat(board.getTime()/10000f, 0, 1-board.getEffect().getFadeLevel());
                board.drawFrame(1.0f, boardAlpha, 1.0f, true, false);

                // エンディング画面
                if(mode == M_TR_ENDROLL){
                    // The ending image stays fully visible while the black overlay fades in over
                    // it.
                    blink = 255 ;
                }else if(mode == M_EPILOG){
                    // The epilog fades in at 4 per tick up to 240, plus a 15 flicker.
                    blink = AppUtils.clampInt((int)(modeTime*4), 0, 240) + frame %2*15 ;
                }else{
                    blink = 0 ;
                }
                sprites.drawBitmapCentered(R.drawable.ending, 1.1f, 1.1f, blink);
                sprites.drawBitmap(R.drawable.totaltime, 0.3f, 0.6f, 0.192f, 0.08f, blink, true);
                sprites.drawNumber(totalTime, 1, 0.48f, 0.6f, 0.08f, blink);

                // フェイド
                if(mode == M_TR_ENDROLL) {
					paint.setARGB(AppUtils.clampInt((int) (modeTime * 255 * 0.02f), 0, 255), 0, 0, 0);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(0, 0, width, height, paint);
				}

                break ;

            case M_HELP: // ヘルプ画面
            case M_TR_HELP_MENU: // ヘルプ画面からタイトルへの遷移中
            	// フェイド
                blink = frame%2*15 + 240 ;
                if(M_HELP == mode && modeTime < 10){
                	blink -= (int)((10-modeTime)*24);
                }else if(M_TR_HELP_MENU == mode){
                	blink = Math.max(blink - (int)(modeTime*24), 0) ;
                }

                // 背景を更新
                board.setPaletteIndex(3);
            	board.drawFrame(panOffset, 1.0f, 0.5f, true, false);

            	// ヘルプ画像
            	sprites.drawBitmapCentered(R.drawable.help, 1.0f, 1.0f, blink);
				if(!japanese && !english){
					// The help bitmap holds only the Japanese and English text; for other
					// languages the string resources are drawn over it, line by line.
					paint.setTextSize(boardHeight * 0.0285f);
					sprites.drawText(getContext().getString(R.string.help_head), 0, 0.02f, 0.04f, (int) (sprites.getUnitSize() / 500f), 255, 255, 208, 32, 160, 255, blink, false, Alignment.LEFT, true);
					sprites.drawText(getContext().getString(R.string.help_body_1), 1, 0.04f, 0.12f, (int) (sprites.getUnitSize() / 500f), 255, 255, 208, 32, 160, 255, blink, false, Alignment.LEFT, true);
					sprites.drawText(getContext().getString(R.string.help_body_2), 2, 0.04f, 0.21f, (int) (sprites.getUnitSize() / 500f), 255, 255, 208, 32, 160, 255, blink, false, Alignment.LEFT, true);
					sprites.drawText(getContext().getString(R.string.help_body_3), 3, 0.04f, 0.30f, (int) (sprites.getUnitSize() / 500f), 255, 255, 208, 32, 160, 255, blink, false, Alignment.LEFT, true);
					sprites.drawText(getContext().getString(R.string.help_body_4), 4, 0.04f, 0.39f, (int) (sprites.getUnitSize() / 500f), 255, 255, 208, 32, 160, 255, blink, false, Alignment.LEFT, true);
					sprites.drawText(getContext().getString(R.string.help_body_5), 5, 0.04f, 0.48f, (int) (sprites.getUnitSize() / 500f), 255, 255, 208, 32, 160, 255, blink, false, Alignment.LEFT, true);
					sprites.drawText(getContext().getString(R.string.hint), 5, 0.02f, 0.58f, (int) (sprites.getUnitSize() / 500f), 255, 255, 208, 32, 160, 255, blink, false, Alignment.LEFT, true);
					sprites.drawText(getContext().getString(R.string.help_body_hint_1), 5, 0.04f, 0.66f, (int) (sprites.getUnitSize() / 500f), 255, 255, 208, 32, 160, 255, blink, false, Alignment.LEFT, true);
					sprites.drawText(getContext().getString(R.string.help_body_hint_2), 5, 0.04f, 0.75f, (int) (sprites.getUnitSize() / 500f), 255, 255, 208, 32, 160, 255, blink, false, Alignment.LEFT, true);
				}

                break ;
        }

    }

    /**
     * Rebuilds backBuffer when it is missing, recycled or the wrong size, when stars are
     * requested, or when the previous build had stars. Otherwise it keeps the existing buffer.
     */
    private void drawBackground(boolean withStars){
        if(null == backBuffer || backBuffer.isRecycled() || backBuffer.getWidth() != width || backBuffer.getHeight() != height
				|| withStars || backDirty){
            synchronized(bitmapLock) {
				Log.d("drawBack", "Start!");
				Paint paint = new Paint();
				paint.setAntiAlias(false);

				// The portrait or landscape source image is chosen when the image is decoded, from
				// the current width and height.
				if (null == backgroundImage) {
					int resId;
					if (width <= height) {
						resId = R.drawable.back_v;
					} else {
						resId = R.drawable.back;
					}

					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inScaled = false;
					// inScaled=false keeps the resource at its pixel size. On OutOfMemoryError the
					// sprite bitmaps are released and the decode is tried once more.
					try {
						backgroundImage = BitmapFactory.decodeResource(getContext().getResources(), resId, opts);
					} catch (OutOfMemoryError e) {
						sprites.recycleBitmaps();
						backgroundImage = BitmapFactory.decodeResource(getContext().getResources(), resId, opts);
					}
				}

				// A buffer is reallocated only on a size change or after it has been recycled;
				// otherwise the existing one is painted over.
				if (null == backBuffer || backBuffer.isRecycled() || backBuffer.getWidth() != width || backBuffer.getHeight() != height) {
					Log.i("drawBack", "Create bmpBack");
					if (null != backBuffer) {
						backBuffer.recycle();
						backBuffer = null;
						System.gc();
					}
					// RGB_565 has no alpha channel, so the buffer is fully opaque.
					backBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				}
				Canvas canvas = new Canvas(backBuffer);

				paint.setColor(backColor);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(0, 0, width, height, paint);

				if (backgroundImage != null) {
					// 画面の縦横比に合わせて中央部分を切り出す
					float rAspectOrg = (float) backgroundImage.getWidth() / (float) backgroundImage.getHeight();
					// Center-crops the source to the screen aspect. For a 1920x1080 image on a
					// 1080x1920 screen, srcWidth = 1080×0.5625 = 607 and srcLeft = (1920−607)/2 =
					// 656.
					float rAspectDst = (float) width / (float) height;
					Log.i("drawBack", backgroundImage.getWidth() + "," + backgroundImage.getHeight() + "," + width + "," + height);

					if (rAspectOrg > rAspectDst) {
						int srcWidth = (int) (backgroundImage.getHeight() * rAspectDst);
						int srcLeft = (backgroundImage.getWidth() - srcWidth) / 2;
						Rect rcOrg = new Rect(srcLeft, 0, srcWidth + srcLeft, backgroundImage.getHeight());
						Rect rcDst = new Rect(0, 0, width, height);
						canvas.drawBitmap(backgroundImage, rcOrg, rcDst, paint);
					} else {
						int srcHeight = (int) (backgroundImage.getWidth() / rAspectDst);
						int srcTop = (backgroundImage.getHeight() - srcHeight) / 2;
						Rect rcOrg = new Rect(0, srcTop, backgroundImage.getWidth(), srcHeight + srcTop);
						Rect rcDst = new Rect(0, 0, width, height);
						canvas.drawBitmap(backgroundImage, rcOrg, rcDst, paint);
					}

					// Recycle background image
					backgroundImage.recycle();
					// Freed right after use, so the next rebuild decodes the image again and can
					// pick the other orientation.
					backgroundImage = null;
					System.gc();
				}

				// Paint stars
				if (withStars) {
					// The shared board is pointed at the buffer's canvas for a static star frame,
					// then given back its previous canvas and paint so the render loop draws where
					// it did before.
					paint.setStyle(Paint.Style.STROKE);
					Canvas oldCanvas = board.getCanvas();
					Paint oldPaint = board.getPaint();
					board.setTarget(canvas, paint);
					board.setPaletteIndex(5);
					board.drawFrame(0, 1, 1, false, true);
					board.setTarget(oldCanvas, oldPaint);
				}
			}
			// Remembers whether this build had stars, so a later call without stars redraws once
			// to remove them.
			backDirty = withStars ;
        }
    }

    /**
     * Returns the index of the first stage with no clear. For example, with stages 0 to 2 cleared
     * it returns 3; with all 50 cleared it returns 49.
     */
    private int firstUnclearedStage(int level) {
        int i ;
        for(i=0; i<50; i++) {
            if(clearCounts[level][i] < 1) {
                return i  ;
            }
        }
        return 49 ;
    }

    /**
     * Adds all 50 stored entries of the level, the -1 values of untimed stages included.
     */
    private float totalBestTime(int level){
        float result = 0 ;
        for(int i=0; i<50; i++) {
            result += bestTimes[level][i];
        }
    	return result ;
    }

    /**
     * The interstitial runnable is posted to the Handler, so it runs on the Handler's thread
     * rather than the loop thread.
     */
    private void showInterstitial(){
        handler.post(new ShowInterstitialRunnable(this));
    }

    /**
     * Called from update() on the loop thread and from touch and key handlers on the UI thread;
     * the holder's monitor keeps the swap atomic for drawing.
     */
    private void changeMode(int newMode){
    	synchronized(holder){
            Log.i("changeMode", newMode+"");
	    	leaveMode() ;
	    	int fromMode = mode ;
            mode = newMode ;
	    	frame = 0 ;
	    	modeTime = 0 ;
	    	badFrames = 0 ;
	    	// enterMode() reads the new mode, whereas leaveMode() above still saw the old one.
	    	enterMode() ;
	    	// The start time is taken after enterMode(), so time spent there, such as decoding
	    	// bitmaps, is not counted in modeTime.
	    	modeStartTime = System.currentTimeMillis() ;
    	}
    }

    private void reset(){
    }

	/**
	 * Flags the screen as allowed to sleep when a demo or game ends; the other modes need no
	 * clean-up.
	 */
	private void leaveMode(){
		switch (mode){
			case M_DEMO:
                setSleep(true);
				break;
            case M_GAME:
                setSleep(true);
                break;
		}
	}

    /**
     * Per-mode setup: buttons, stage selection, effect, background, music and statistics. It runs
     * under the holder's monitor from changeMode().
     */
    private void enterMode(){
        switch(mode) {
            case M_MENU:
            	// ボタン作成
				sprites.recycleBitmaps();
				// Buttons are given as fractions of the board; getPressedButtonId() in
				// handleTouchDown() matches touches against this list.
				sprites.clearButtons() ;
                sprites.buttons.add(new MenuButton("Start", "", 0.08f, 0.6f, 0.84f, 0.13f, false));
                sprites.buttons.add(new MenuButton("Help", "", 0.08f, 0.75f, 0.4f, 0.13f, false));
                sprites.buttons.add(new MenuButton("App", "", 0.49f, 0.75f, 0.4f, 0.13f, false));
                sprites.buttons.add(new MenuButton("+", "", 0.44f, 0.45f, 0.13f, 0.13f, false));
                sprites.buttons.add(new MenuButton("-", "", 0.6f, 0.45f, 0.13f, 0.13f, false));
				sprites.buttons.add(new MenuButton("Sound", "", 0.8f, 0.45f, 0.13f, 0.13f, false));
				sprites.buttons.add(new MenuButton("Logo", "", 0.28f, 0.92f, 0.44f, 0.06f, false));

				// ステージ情報を更新
				maxStage = firstUnclearedStage(levelIndex);
				// Puts a missing or out-of-range stage on the newest unlocked one, so index -1
				// after the ending becomes maxStage.
				if(stageIndex < 0 || stageIndex > maxStage) {
					stageIndex = maxStage;
				}
				// Refreshed from the progress arrays each time the menu opens, so it reflects any
				// record set in the last game.
				totalTime = totalBestTime(levelIndex) ;

				// カメラ初期化
				spinX = random.nextFloat() ;
				spinY = random.nextFloat() ;
				// Loads the selected stage's effect so that the menu and the demo show it.
				board.setEffect(levelIndex, stageIndex);

				lastTouchTime = System.currentTimeMillis() ;
				panOffset = 0 ;

				// A background without stars; any stars from a game are cleared because backDirty
				// forces the redraw.
				drawBackground(false);
				alpha = 0xff ;

				// Plays the menu music track with the flag set to true.
				sound.playMusic(R.raw.bgm065, true);
				break ;
            case M_DEMO:
                setSleep(false);
                break;
            case M_GAME:
				setSleep(false);
				// プレイ回数を更新
				playCounts[levelIndex][stageIndex]++ ;
				// The debug tap sequence must be entered again after each game.
				titleTapCount = 0 ;
            	alpha = 0xff ;
				// Frees the sprite bitmaps before the background rebuild; stages 0 to 48 get a
				// star background and stage 49 does not.
				sprites.recycleBitmaps();
                board.setEffect(levelIndex, stageIndex);
                drawBackground(stageIndex < 49);
				// The board is deactivated at the start of each stage; the clear check in update()
				// requires it to be active.
				board.deactivate() ;

				// One music track per group of nine stages: 0–8, 9–17, 18–26, 27–35, 36–44, and
				// 45–49 for the last one.
				if(stageIndex < 9) {
					sound.playMusic(R.raw.bluenoise, true);
				} else if(stageIndex < 18) {
					sound.playMusic(R.raw.bird, true);
				} else if(stageIndex < 27) {
					sound.playMusic(R.raw.moon, true);
				} else if(stageIndex < 36) {
					sound.playMusic(R.raw.tsukitoiruka, true);
				} else if(stageIndex < 45){
					sound.playMusic(R.raw.oo39_ys014, true);
				} else{
					sound.playMusic(R.raw.transparence, true);
				}
                break;
            // Only sends a game-over event with the play count; the failure visuals are driven by
            // update() and drawFrame().
            case M_FAILED:
            	// ログ
				EasyTracker.getTracker().sendEvent("gameover", "level" + levelIndex, "stage" + stageIndex, Long.valueOf(playCounts[levelIndex][stageIndex]));
            	break ;
            case M_OUTRO:
                // クリア回数を更新
                clearCounts[levelIndex][stageIndex]++ ;
                // Rounds the board time to tenths. For example 12345 becomes 123.45, which rounds
                // to 123, then 12.3.
                clearTime = Math.round(board.getTime()/100f) / 10f ;

                // スコア更新
                if(bestTimes[levelIndex][stageIndex] < 0 || bestTimes[levelIndex][stageIndex] > clearTime) {
                    // A new record is taken when no time exists (-1) or the clear is faster. Only
                    // this stage is then saved.
                    bestTimes[levelIndex][stageIndex] = clearTime;
                }

                // 保存
                saveProgress(stageIndex);

                // ログ
				EasyTracker.getTracker().sendEvent("clear", "level" + levelIndex, "stage" + stageIndex, Long.valueOf((long) (clearTime * 10)));

                // アウトロのエフェクトを開始
            	board.startOutro() ;

            	// SE発動
            	sound.playSound(R.raw.qed);

                break;
            // stageIndex -1 selects the ending effect, and the menu later clamps it back to
            // maxStage.
            case M_ENDROLL:
                sprites.recycleBitmaps();
                sound.playMusic(R.raw.bgm_maoudamashii_healing01, true);
                stageIndex = -1 ;
                board.setEffect(levelIndex, stageIndex);
                totalTime = totalBestTime(levelIndex);
                drawBackground(false);
                // A translucent background at 0x90 after one opaque draw, because freshBack is
                // set.
                alpha = 0x90 ;
                freshBack = true ;
                break ;
            case M_EPILOG:
                sprites.clearButtons();
                // The whole screen is one Title button, so any tap in the epilog returns to the
                // title.
                sprites.buttons.add(new MenuButton("Title", "", 0.f, 0.f, 1.f, 1.f, false));
                break;
			case M_HELP:
				sprites.clearButtons() ;
                sprites.buttons.add(new MenuButton("Title", "", 0.3f, 0.82f, 0.4f, 0.13f, true));
				break ;
		}
    }

    /**
     * Advances the current mode by one step and makes the timed transitions. It runs under the
     * holder's monitor, so it cannot overlap a touch handler or drawFrame().
     */
    private void update(){
        float theta, x, y ;
        int i ;

        synchronized(holder) {
            switch (mode){
                case M_MENU:
				case M_DEMO:
				case M_TR_MENU_HELP:
				case M_HELP:
				case M_TR_HELP_MENU:
                    // カメラの設定
					long millis = System.currentTimeMillis() % 3600000 ;
                    // The camera angles come from the wall clock modulo one hour, so the motion
                    // continues across mode changes instead of restarting.
                    spinX = millis/4000f*(float)Math.PI ;
                    spinY = millis/15000f*(float)Math.PI ;
                    // theta times cos and sin of spinX gives a point strictly inside the unit
                    // disk, which is fed to the board as a synthetic touch.
                    theta = FloatMath.sin(spinY)*0.9999f ;
                    x = FloatMath.cos(spinX)*theta;
                    y = theta*FloatMath.sin(spinX);
                    board.addTouch(x, y) ;
					if(mode == M_TR_MENU_HELP && modeTime >= 10){
						// Each help transition lasts 10 ticks (0.5 s) before the target mode
						// begins.
						changeMode(M_HELP);
					}else if(M_TR_HELP_MENU == mode && modeTime >= 10){
						changeMode(M_MENU);
					}else if(M_MENU == mode && (System.currentTimeMillis()-lastTouchTime) > 15000){
						changeMode(M_DEMO);
					} else if(M_DEMO == mode){
						// Every 160 frames, about 8 s, the demo moves to the next unlocked stage
						// and wraps after maxStage: with maxStage 3 the order is 0, 1, 2, 3, 0.
						if(frame%160 == 159) {
							stageIndex = (stageIndex + 1) % (maxStage + 1);
							board.setEffect(levelIndex, stageIndex);
						}
						if(panOffset < 1.0f) {
							// Pans right by 0.007 per frame and stops once the pan reaches 1.
							panOffset += 0.007f;
						}
					}
                    break;
                case M_TR_MENU_GAME:
					// Five ticks (250 ms) after Start the game begins.
					if(modeTime >= 5){
						changeMode(M_GAME);
					}
                    break;
                case M_GAME:
                    // The clear must hold for 17 consecutive updates; one update without it resets
                    // the count.
                    if(board.hasFinished() && board.isActive()) {
                        clearedFrames++ ;
                        if(clearedFrames >= 17){
                            changeMode(M_OUTRO);
                        }
                    }else{
                        clearedFrames = 0 ;
                    }
                    // A failure is checked after the clear check, and changes mode even within the
                    // same update.
                    if(board.isFinished()){
                        changeMode(M_FAILED);
                    }
                    break ;
                case M_FAILED:
                    // Falls 4 per tick and is floored at 0x20: for example it is 55 after 50 ticks
                    // and 32 from tick 56 on.
                    alpha = 0xff - (int)(modeTime*4) ;
                    if(alpha < 0x20) alpha = 0x20 ;
                    break ;
                case M_TR_FAILED_MENU:
                    // A near-zero background alpha during the failed-to-menu fade.
                    alpha = 2 ;
                    // After 50 ticks (2.5 s) an interstitial is posted and the menu opens.
                    if(modeTime >= 50){
                        showInterstitial() ;
                        reset() ;
                        changeMode(M_MENU);
                    }
                    break ;
                case M_OUTRO:
                    // The intensity ramps from 0 to 1 over the first 69 ticks of the outro.
                    board.setIntensity(modeTime/69);
                    for(i=0; i<board.getEffect().shape; i++){
                    	// Each figure point moves 15% of the way toward its starting position
                    	// every tick, and the result is fed back as a touch.
                    	x = board.getEffect().points[i][0]+(board.getEffect().initialPoints[i][0]-board.getEffect().points[i][0])*0.15f ;
                    	y = board.getEffect().points[i][1]+(board.getEffect().initialPoints[i][1]-board.getEffect().points[i][1])*0.15f ;
                        board.addTouch(x, y);
                    }
                    // The second sound starts once, after tick 70, because the condition checks
                    // which sound was played last.
                    if(modeTime > 70 && sound.getLastSound() != R.raw.qed2){
                    	sound.playSound(R.raw.qed2);
                    }
                    // After 110 ticks (5.5 s) the next stage begins; after stage 50 (index 49) the
                    // end roll begins.
                    if(modeTime > 110){
                    	stageIndex++ ;
                    	if(stageIndex > 49){
                    		changeMode(M_ENDROLL);
                    	}else{
                            changeMode(M_GAME);
                    	}
                    }
                    break ;
                case M_ENDROLL:
                	// The end roll lasts 260 ticks, 13 s, before the epilog.
                	if(modeTime >= 260){
                		changeMode(M_EPILOG);
                	}
                    break ;
                case M_TR_ENDROLL:
                	if(modeTime >= 50){
						// The review prompt is posted only while no review answer has been stored.
						if(!reviewChecked) {
							handler.post(new ReviewPromptRunnable(this));
						}
                		changeMode(M_MENU);
                	}
                    break ;
            }
            frame++ ;
			// Recomputed after frame++ so the next drawFrame() sees the new time.
			modeTime = (System.currentTimeMillis()-modeStartTime)/FRAME_TIME ;
		}
    }

    /**
     * Stores the margin and lets the UI thread apply it through the posted AdjustLayoutRunnable.
     */
    private void setAdMargin(int margin){
		this.adMargin = margin ;
		handler.post(new AdjustLayoutRunnable(this));
    }

    /**
     * The flag is written before the post so the runnable sees the new value.
     */
    private void setSleep(boolean sleep){
        sleeping = sleep ;
        handler.post(new KeepScreenOnRunnable(this));
    }

    /**
     * Reads the saved progress, then starts a fresh loop thread; both steps happen only while
     * surfaceReady is set, and nothing is done otherwise.
     */
    public void loadState(){
    	if(surfaceReady){
    		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
    		for(int level=0; level<2; level++) {
                for (int i = 0; i < 50; i++) {
					// Missing keys give the constructor's defaults: -1 for best times and 0 for
					// counts.
					bestTimes[level][i] = pref.getFloat("BestTime" + level + "_" + i, -1);
					clearCounts[level][i] = pref.getInt("ClearCnt" + level + "_" + i, 0);
					playCounts[level][i] = pref.getInt("PlayCnt" + level + "_" + i, 0);
				}
			}
			sound.setSoundEnabled(pref.getBoolean("Sound", true));
			reviewChecked = pref.getBoolean("CheckReview", false);
			clearHintShown = pref.getBoolean("HasShownClearHint", false);
    	}

		if(surfaceReady){
        	// Storing the new thread in mainThread makes any older loop exit at its next identity
        	// check.
        	mainThread = new Thread(this) ;
        	mainThread.start() ;
        	sound.resumeMusic() ;
		}
    }


    /**
     * stage ≥ 0 writes only that stage's keys, for both levels; a negative stage, as pause() uses,
     * writes all 50 stages.
     */
    public void saveProgress(int stage){
		int from = 0, to = 50 ;
		if(stage >= 0) {
			from = stage ;
			to = stage + 1 ;
		}

    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
		for(int level=0; level<2; level++) {
			for (int i = from; i < to; i++) {
				// Each stage is committed on its own, so one full save performs 100 commits plus
				// the settings commit.
				pref.edit().putFloat("BestTime" + level + "_" + i, bestTimes[level][i]).
						putInt("ClearCnt" + level + "_" + i, clearCounts[level][i]).
						putInt("PlayCnt" + level + "_" + i, playCounts[level][i]).commit();
			}
		}
		// The sound, review and hint flags are saved on every call, whatever the stage argument.
		pref.edit().putBoolean("Sound", sound.isSoundEnabled()).
                putBoolean("CheckReview", reviewChecked).
                putBoolean("HasShownClearHint", clearHintShown).commit();
    }

    /**
     * Runs under the holder's monitor from onTouch(). The button hit test is done first; each mode
     * then reads it or uses the raw position.
     */
    public void handleTouchDown(View view, MotionEvent event){
        float x, y ;
        String button = sprites.getPressedButtonId(event.getX(), event.getY());

        switch(mode) {
            case M_MENU:
                if(null != button) {
                    if (button.equals("Start")) {
                        sprites.selectButton(button);
                        sound.playSound(R.raw.btn8);
                        changeMode(M_TR_MENU_GAME);
                        break;
                    }
                    if (button.equals("Help")) {
                        sprites.selectButton(button);
                        sound.playSound(R.raw.btn8);
                        changeMode(M_TR_MENU_HELP);
                        break;
                    }
					if (button.equals("App")) {
						sprites.selectButton(button);
						sound.stopMusic();
						sound.playSound(R.raw.btn8);
						EasyTracker.getTracker().sendEvent("ui", "title", "other_apps", Long.valueOf(0));
                        AppUtils.openDeveloperPage(getContext());
						break;
					}
                    if (button.equals("+")) {
						if(maxStage > 0) {
							sprites.selectButton(button);
							sound.playSound(R.raw.btn8);
							// Wraps through 0..maxStage. With maxStage 3, pressing + on stage 3
							// gives 0, and pressing − on stage 0 gives (0−1+4)%4 = 3.
							stageIndex = (stageIndex + 1) % (maxStage + 1);
							board.setEffect(levelIndex, stageIndex);
						}
                        break ;
                    }
                    if (button.equals("-")) {
						if(maxStage > 0) {
							sprites.selectButton(button);
							sound.playSound(R.raw.btn8);
							stageIndex = (stageIndex - 1 + (maxStage + 1)) % (maxStage + 1);
							board.setEffect(levelIndex, stageIndex);
						}
                        break ;
                    }
					if (button.equals("Sound")) {
						sprites.selectButton(button);
						// Turning sound back on restarts the menu music and plays the click sound.
						sound.setSoundEnabled(!sound.isSoundEnabled());
						if(sound.isSoundEnabled()){
							sound.playMusic(R.raw.bgm065, true);
							sound.playSound(R.raw.btn8);
						}
						break;
					}
					if(button.equals("Logo")){
						// 6回タップでデバッグ表示を切り替え
						titleTapCount++ ;
						// The sixth tap toggles debug on the board as well, then the count
						// restarts.
						if(titleTapCount > 5){
							debugMode = !debugMode ;
							board.setDebug(debugMode);
							titleTapCount = 0;
							EasyTracker.getTracker().sendEvent("ui", "title", "debug", Long.valueOf(0));
						}
						break ;
					}
                } else {
					// A touch outside every button pans the effect to the touched column.
					panOffset = (event.getX() - offsetX) / boardWidth;
				}
                break ;
            case M_DEMO:
                changeMode(M_MENU);
                break ;
            case M_GAME:
                // Touches are ignored in the first four updates of a stage. The screen is mapped
                // to −1..1: with boardWidth 1000, a touch 499.5 px from the left edge gives
                // 500/1000×2−1 = 0.
                if(frame > 3){
                    x = (event.getX()-offsetX+0.5f)/boardWidth*2-1 ;
                    y = (event.getY()-offsetY+0.5f)/boardHeight*2-1 ;
                    board.addTouch(x, y);
                }
                break ;
            case M_FAILED:
            	// Any tap on the failure screen starts the fade back to the menu.
            	changeMode(M_TR_FAILED_MENU);
                break ;
            case M_EPILOG:
                if(null != button) {
                    if (button.equals("Title")) {
                        sprites.selectButton(button);
                        changeMode(M_TR_ENDROLL);
                        break;
                    }
					if (button.equals("App")) {
						sound.stopMusic() ;
						EasyTracker.getTracker().sendEvent("ui", "ending", "other_apps", Long.valueOf(0));
                        AppUtils.openDeveloperPage(getContext());
					}
                }
                break;
            case M_HELP:
                if(null != button){
                    if (button.equals("Title")) {
                        sprites.selectButton(button);
                        changeMode(M_TR_HELP_MENU);
						sound.playSound(R.raw.btn8);
						break ;
                    }
                }else{
					panOffset = (event.getX() - offsetX) / boardWidth;
				}
                break ;
        }
        // Every touch down, button or not, restarts the idle timer and the touch fade.
        lastTouchTime = System.currentTimeMillis() ;
    }

    /**
     * Handles the three dialogs this view opens. For return_to_title, loadState() restarts the
     * loop thread that the Back key stopped through pause().
     */
    @Override
    public void onDialogResult(String dialogId, DialogResult result) {
        if(dialogId.equals("return_to_title"))
        {
            switch(result)
            {
                // Yes and Cancel both return to the menu; No only resumes the game where it
                // stopped.
                case Yes:
                case Cancel:
                    loadState();
                    reset();
                    showInterstitial();
                    changeMode(M_MENU);
                    break;
                case No:
                    loadState();
                    break;
            }
        }else if(dialogId.equals("go_to_review")) {
            switch (result) {
                case Yes:
                    sound.stopMusic();
                    EasyTracker.getTracker().sendEvent("ui", "review", "yes", Long.valueOf(0));
                    AppUtils.openStoreListing(getContext());
                    // Either answer is kept in reviewChecked, so the prompt is not posted again;
                    // it is saved at the next saveProgress().
                    reviewChecked = true;
                    break;
                case No:
                case Cancel:
                    EasyTracker.getTracker().sendEvent("ui", "review", "no", Long.valueOf(0));
                    reviewChecked = true;
                    break;
            }
        } else if(dialogId.equals("hint_skip")) {
            // Records that the clear hint has been shown, so later saves store it.
            clearHintShown = true ;
        }
    }

	/**
	 * Saves all progress, pauses the music, tells the board to reset its timing, and stops the
	 * loop by clearing mainThread.
	 */
	public void pause(){
		saveProgress(-1);
        sound.pauseMusic() ;
		board.markTimeReset();
        mainThread = null ;
	}

    /**
     * Drags feed the board the same −1..1 mapping as a touch down, and they also refresh the idle
     * timer.
     */
    public void handleTouchMove(View view, MotionEvent event){
        float x, y ;
        switch(mode){
            case M_GAME:
                if(frame > 3){
                    x = (event.getX()-offsetX+0.5f)/boardWidth*2-1 ;
                    y = (event.getY()-offsetY+0.5f)/boardHeight*2-1 ;
                    board.addTouch(x, y);
                }
                break ;
        }
        lastTouchTime = System.currentTimeMillis() ;
    }

    /**
     * Lifting the finger clears the board's touch state during a game.
     */
    public void handleTouchUp(View view, MotionEvent event){
        switch(mode){
            case M_GAME:
                board.resetTouch();
                break ;
        }
    }

    /**
     * Handled under the holder's monitor. Back in a game or outro pauses the game and asks whether
     * to return; in the failed, help and epilog modes it starts the matching transition. Other
     * keys, and Back in other modes, are not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        synchronized(holder){
            if(keyCode == KeyEvent.KEYCODE_BACK){
                if(mode == M_GAME || mode == M_OUTRO){
                    pause();
                    AppUtils.showDialog("return_to_title", getContext().getString(R.string.confirm), getContext().getString(R.string.return_to_title), getContext(), DialogType.YesNo, this);
                    return true;
                }else if(mode == M_FAILED){
                	changeMode(M_TR_FAILED_MENU);
                	return true;
                }else if(mode == M_HELP){
                    changeMode(M_TR_HELP_MENU);
                    return true;
                }else if(mode == M_EPILOG){
                    changeMode(M_TR_ENDROLL);
                    return true;
                }
            }
            return false ;
        }
    }

    /**
     * Returns true to consume every long press.
     */
    @Override
    public boolean onLongClick(View view) {
        return true;
    }


    /**
     * Returns false after handling so the view's other listeners still receive the event;
     * invalidate() requests a redraw.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        synchronized(holder){
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    handleTouchDown(view, event) ;
                    break ;
                case MotionEvent.ACTION_UP:
                    handleTouchUp(view, event) ;
                    break ;
                case MotionEvent.ACTION_MOVE:
                    handleTouchMove(view, event) ;
                    break ;
                default:
                    Log.d("", "" + event.getAction());
                    break ;
            }
            invalidate();
            return false ;
        }
    }


    /**
     * Loads sounds, waits for the first layout, then loops: update, lock and draw, post, and sleep
     * for the rest of the 50 ms frame. It exits once mainThread no longer refers to this thread.
     */
    @Override
    public void run() {
        long begin = 0;
        long waitTime = 0 ;
        long minSleep = 30 ;
        // For the first 100 frames the minimum sleep is 30 ms; after that it drops to 3 ms.
        int warmupFrames = 100 ;

        sound.loadSounds();

        Canvas canvas = null ;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(false);
        paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));

        // アクティビティの起動待ち
        try {
            // surfaceChanged() sets width, and layout values must exist before any update or
            // drawing.
            while(width == 0){
                Thread.sleep(50);
            }
        }catch(Exception ex){
            Log.e("run", ex.toString());
        }

        // Only the first run enters the menu; later threads resume whatever mode was active.
        if(mode == -1) {
            changeMode(M_MENU) ;
        }

        // 繰り返し
        while(true){
            // pause() sets mainThread to null, or loadState replaces it, and that ends this loop.
            // loadState creates a new thread on the next surfaceCreated.
            if(Thread.currentThread() != mainThread){ break ; }
            begin = System.currentTimeMillis();

            try{
                update();
                // The canvas is locked and drawn under the same monitor as update() and the touch
                // handlers, so a frame never shows a half-changed mode.
                synchronized(holder){
                    canvas = holder.lockCanvas();
                    if(null != canvas){
                        drawFrame(canvas, paint);
                    }
                }
                // The wait added here is the one computed after the previous frame.
                sleepTotal += waitTime ;
                frameCounter = frameCounter+1 ;
                if(frameCounter >= 20){
                    // 100 minus the percentage of the budget spent sleeping. For example, 600 ms
                    // of sleep over 20 frames gives 100 − 600×100/20/50 = 40.
                    cpuUsage = 100 - sleepTotal*100/frameCounter/FRAME_TIME ;
                    sleepTotal = 0 ;
                    frameCounter = 0 ;
                }
                Log.v("","wait : " + waitTime);
            }finally{
                // Always posts, even after a drawing exception. An exception from a null canvas is
                // caught and ignored.
                try{ holder.unlockCanvasAndPost(canvas); }catch(Exception ex){}
            }
            if(--warmupFrames == 0) {
                minSleep = 3 ;
            }
            try{
                // When the frame has used up its budget, the minimum sleep is taken instead and
                // the frame counts as bad.
                waitTime = FRAME_TIME-(System.currentTimeMillis() - begin) ;
                if(waitTime > minSleep) {
                    Thread.sleep(waitTime);
                }else {
                    Thread.sleep(minSleep);
                    badFrames++ ;
                }
            }catch (Exception e) {
            }
        }
    }

    /**
     * Fits a square board below the top margin. At 1080x1920 with density 3: board 1080, topMargin
     * 150, bottomMargin 48, offsetY (1920−1080+150)/2 = 495. At 1920x1080 with density 2: board
     * 1080 shrinks to 980, offsetX 470, offsetY 100.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.i("event", "surfaceChanged");
        width = w;
        height = h ;
        aspect = (float)w/(float)h ;
        boardWidth = w ;
        if(aspect > 1){
            boardWidth = (int)(boardWidth/aspect) ;
        }
        boardHeight = boardWidth ;
        float density = getContext().getResources().getDisplayMetrics().density ;
        topMargin = (int)(50*density) ;
        bottomMargin = aspect < 1 ? (int)(16 * density) : 0 ;
        // If the board and the margin do not fit, the board shrinks to the height left over.
        if(topMargin+boardHeight > height){
            boardHeight = height-topMargin ;
            boardWidth = boardHeight;
        }
        offsetX = (width-boardWidth)/2 ;
        offsetY = (height-boardHeight+topMargin)/2 ;
        board.setSize(offsetX, offsetY, boardWidth, boardHeight, width, height) ;
        sprites.setLayout(offsetX, offsetY, boardWidth, boardHeight, width, height) ;
        Log.i("surfaceChanged", "left="+offsetX+",top="+offsetY+",width="+boardWidth+",height="+boardHeight) ;
        setAdMargin(bottomMargin);

        // Games and outros keep their star background across layout changes; every other mode
        // rebuilds a plain one.
        synchronized(this.holder){
            if(mode != M_GAME && mode != M_OUTRO){
                drawBackground(false);
            }else{
                drawBackground(true);
            }
        }
    }

    /**
     * Sets surfaceReady before calling loadState(), because loadState() does nothing unless the
     * flag is set.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("event", "surfaceCreated");
    	surfaceReady = true ;
        loadState() ;
    }

    /**
     * Clears surfaceReady and pauses, which saves progress and ends the loop thread.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("event", "surfaceDestroyed");
        surfaceReady = false ;
        pause();
    }

	// 画面モード
	static final int M_MENU = 0 ;
	/**
	 * Mode values are only compared for equality; no mode uses the value 4.
	 */
	static final int M_DEMO = 1 ;
	static final int M_TR_MENU_GAME = 2 ;
	static final int M_GAME = 3 ;
	static final int M_FAILED = 5 ;
	static final int M_TR_FAILED_MENU = 6 ;
	static final int M_OUTRO = 7 ;
	static final int M_ENDROLL = 8 ;
	static final int M_EPILOG = 9 ;
	static final int M_TR_ENDROLL = 10 ;
	static final int M_TR_MENU_HELP = 11 ;
	static final int M_HELP = 12 ;
	static final int M_TR_HELP_MENU = 13 ;

	/**
	 * Frame budget in milliseconds, and the length of one modeTime tick.
	 */
	private static final int FRAME_TIME = 50 ;

	// 有効期限 (空なら無期限)
	private static final String EXPIRE_DATE = "" ;

}
