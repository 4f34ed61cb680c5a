package com.ixdano.mathstar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.FloatMath;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Draws the HUD through a shared Canvas and Paint set by setDrawingContext, positioning items as
 * fractions of a screen rectangle offset by originX/originY.
 */
public class HudRenderer
{
	public ArrayList<MenuButton> buttons = new ArrayList<>();
	private MenuButton pressedButton = null;
	private long pressTime = 0;

	private Canvas canvas = null;
	private Paint paint = null;
	private Resources resources = null;

	private int originX = 0;
	private int originY = 0;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int unitSize = 0;

	private int reservedA = 0;
	private int reservedB = 0;

	private boolean pendingFlag = false;

	// Memory caches
	private Bitmap[] textBitmaps = new Bitmap[6];
	private String[] textCache = new String[6];
	/**
	 * Keyed by resource ID; entries are recycled in place by recycleBitmaps but stay in the map,
	 * so loadBitmap reloads any entry it finds recycled.
	 */
	private HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();
	private Object bitmapLock = new Object();

	// Reused drawing rectangles
	private Rect srcRect = new Rect();
	private RectF dstRect= new RectF();
	
	private boolean debugFlag = false;
	public String label = "";
	
	/**
	 * ビットマップ読み込み。
	 * @param resourceId リソースID
	 */
	private Bitmap loadBitmap(int resourceId)
	{		
		Bitmap bitmap = null;
		
		// キャッシュ確認
		if (bitmapCache.containsKey(resourceId))
		{
			bitmap = bitmapCache.get(resourceId);
		}
		
		// A recycled bitmap cannot be drawn, so it is treated like a cache miss and decoded again.
		if (bitmap == null || bitmap.isRecycled()) 
		{
			// Load
			Log.i("getBmp", "Decoded :" + resourceId);
			try
			{
				bitmap = BitmapFactory.decodeResource(resources, resourceId);
			}
			catch (OutOfMemoryError e)
			{
				// メモリ不足時はキャッシュを解放して再読み込み
				recycleBitmaps();
				// Second attempt after freeing every cached bitmap; an OutOfMemoryError here is
				// not caught and propagates to the caller.
				bitmap = BitmapFactory.decodeResource(resources, resourceId);
			}

			// 再利用のためキャッシュする
			bitmapCache.put(resourceId, bitmap);
		}
		return bitmap;
	}

	/**
	 * ボタンの基本サイズ単位を取得する。
	 * 画面の幅と高さの小さい方を基準にする。
	 * @return 基本サイズ単位。
	 */
	public float getUnitSize()
	{
		return unitSize;
	}

	/**
	 * タッチ座標に表示されたボタンIDを取得する。
	 * @param x X座標
	 * @param y Y座標
	 * @return 座標にあったボタンID。見つからなければnull。
	 */
	public String getPressedButtonId(float x, float y)
	{
		synchronized (buttons)
		{
			// Buttons are checked in list order and the first hit wins, so an earlier button takes
			// priority where two overlap.
			for (int i = 0; i < buttons.size(); i++)
			{
				MenuButton button = buttons.get(i);
	
				// タッチorクリック座標に合ったボタンを取得
				if (button.x * screenWidth + originX < x && x < (button.x + button.width) * screenWidth + originX)
				{
					if (button.y * screenHeight + originY < y && y < (button.y + button.height) * screenHeight + originY)
					{
						Log.i("getPressedBtnID", button.id);
						return button.id;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 数字を描画する。
	 * @param value 描画する数値。
	 * @param decimalDigits 小数部の桁数。1以上の場合、小数点の分も1桁加えて描画する。
	 * @param posX X座標（画面比率）。
	 * @param posY Y座標（画面比率）。
	 * @param scaleSiz 基本サイズ単位に対する数字の大きさ。
	 * @param alpha 透過度。
	 */
	public void drawNumber
	(
		float value,
		int decimalDigits,
		float posX,
		float posY,
		float scaleSiz,
		int alpha
	)
	{
		// Tile size in pixels, e.g. unitSize 480 and scaleSiz 0.1 give 48 px tiles.
		float numTileDW = unitSize * scaleSiz;

		// 整数部の桁数カウント
		int numRawDigits = Math.max(1, (int)Math.log10(value) + 1);

		// 小数部があれば小数点の分も一桁加える
		if (decimalDigits > 0)
		{
			decimalDigits++;
		}
		int numTotalDigits	= numRawDigits + decimalDigits;

		// 一桁づつ描画していく
		for (int digitCount = 0; digitCount < numTotalDigits; digitCount++)
		{
			// Skips the decimal-point slot when picking the power of ten, e.g. 3.5 with one
			// decimal: slot 0 gives 3, slot 1 is the point, slot 2 gives 5.
			int digit = (int)(value / Math.pow(10, numRawDigits - ((digitCount > numRawDigits ? digitCount - 1 : digitCount)) - 1)) % 10;

			// 数字描画（整数部の直後は小数点の画像）
			int digitX = 120 * (digitCount == numRawDigits ? 10 : digit);
			int digitY = 0;
			
			drawBitmapRegion(
				R.drawable.num,
				digitX,
				digitY,
				119,
				119, 
				originX + (screenWidth * posX) + digitCount * numTileDW * 0.45f, 
				originY + (screenHeight * posY), 
				numTileDW - 1, 
				numTileDW, 
				alpha,
				true
			);
		}
	}

	/**
	 * リソースIDからビットマップを描画する。
	 * 座標と大きさは画面比率で指定する。
	 * @param bitmapId リソースID。
	 * @param posX X座標。画面幅に対する比率。
	 * @param posY Y座標。画面高さに対する比率。
	 * @param scaleX 横の大きさ。画面幅に対する比率。
	 * @param scaleY 縦の大きさ。画面高さに対する比率。
	 * @param alpha 透過度。
	 * @param filter 拡大縮小時に平滑化するか。
	 */
	public void drawBitmap
	(
		int bitmapId, float posX, float posY, float scaleX, float scaleY,
		int alpha, boolean filter
	)
	{
		// ビットマップ読み込み
		Bitmap bitmap = loadBitmap(bitmapId);

		// 読み込めなければ以降の処理を無視
		if (bitmap == null)
		{
			return;
		}

		//
		// 描画対象ビットマップ位置・サイズ確定
		//

		// 縮小時に平滑化の有無指定
		paint.setFilterBitmap(filter);

		// 選択範囲
		srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());

		// 描画範囲
		dstRect.set(
			originX + screenWidth * posX,
			originY + screenHeight * posY,
			originX + screenWidth * (posX + scaleX),
			originY + screenHeight * (posY + scaleY)
		);

		// The alpha is left on the shared paint afterwards; later draws must set their own.
		paint.setAlpha(alpha);
		canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

		// 特殊効果の設定を解除
		paint.setFilterBitmap(false);
	}
	
	/**
	 * 整数を小数部なしで描画する。
	 * @param value 描画する数値。
	 * @param posX X座標（画面比率）。
	 * @param posY Y座標（画面比率）。
	 * @param scaleSiz 基本サイズ単位に対する数字の大きさ。
	 * @param alpha 透過度。
	 */
	public void drawInteger(int value, float posX, float posY, float scaleSiz, int alpha)
	{
		// Integer input goes through drawNumber, so negatives do not produce a normal digit.
		drawNumber(value, 0, posX, posY, scaleSiz, alpha);
	}

	/**
	 * 画面中心にビットマップを描画する。
	 * 大きさは画面に対する比率で指定し、中央寄せで描画する。
	 * @param bitmapId リソースID。
	 * @param scaleFactor 横の大きさ。画面幅に対する比率。
	 * @param scaleY 縦の大きさ。画面高さに対する比率。
	 * @param alpha 透過度。
	 */
	public void drawBitmapCentered(int bitmapId, float scaleFactor, float scaleY, int alpha)
	{
		// ビットマップ読み込み
		Bitmap bitmap = loadBitmap(bitmapId);

		// 読み込めなければ以降の処理を無視
		if (bitmap == null)
		{
			return;
		}

		//
		// 描画対象ビットマップ位置・サイズ確定
		//

		// 選択範囲（ビットマップ上の指定範囲）
		srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());

		// 描画範囲（画面上の描画範囲）
		dstRect.set(
			(screenWidth - screenWidth * scaleFactor) / 2 + originX,
			(screenHeight - screenHeight * scaleY) / 2 + originY,
			(screenWidth + screenWidth * scaleFactor) / 2 + originX,
			(screenHeight + screenHeight * scaleY) / 2 + originY
		);

		paint.setAlpha(alpha);
		canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
	}

	/**
	 * リソースIDからビットマップの切り取り描画を行う。
	 * 座標と大きさはピクセル単位で指定する。
	 * @param bitmapId リソースID。
	 * @param sx 切り取り元の左上X座標。
	 * @param sy 切り取り元の左上Y座標。
	 * @param sw 切り取り元の幅。
	 * @param sh 切り取り元の高さ。
	 * @param dx 描画先の左上X座標。
	 * @param dy 描画先の左上Y座標。
	 * @param dw 描画先の幅。
	 * @param dh 描画先の高さ。
	 * @param alpha 透過度。
	 * @param filter 拡大縮小時に平滑化するか。
	 */
	public void drawBitmapRegion
	(
		int bitmapId, int sx, int sy, int sw, int sh, float dx, float dy, float dw, float dh,
		int alpha, boolean filter
	)
	{
		// ビットマップ読み込み
		Bitmap bitmap = loadBitmap(bitmapId);

		// 読み込めなければ以降の処理を無視
		if (bitmap == null)
		{
			return;
		}

		// 縮小時に平滑化の有無指定
		paint.setFilterBitmap(filter);

		// 選択範囲（ビットマップ上の指定範囲）
		srcRect.set(sx, sy, sx + sw, sy + sh);

		// 描画範囲（画面上の描画範囲）
		dstRect.set(dx, dy, dx + dw, dy + dh);

		paint.setAlpha(alpha);
		canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

		// 特殊効果の設定を解除
		paint.setFilterBitmap(false);
	}

	/**
	 * 画面レイアウトを設定する。
	 * @param x 原点X
	 * @param y 原点Y
	 * @param width 画面横ピクセル数
	 * @param height 画面縦ピクセル数
	 * @param screenColCount 未使用
	 * @param screenRowCount 未使用
	 */
	public void setLayout(int x, int y, int width, int height, int screenColCount, int screenRowCount)
	{
		originX = x;
		originY = y;
		this.screenHeight = height;
		this.screenWidth = width;

		// 基本サイズ単位は幅と高さの小さい方
		unitSize = Math.min(width, height);
	}

	/**
	 * 描画先となるCanvasを設定する。
	 * @param canvas 描画先Canvas。
	 * @param paint 描画に使うPaint。
	 * @param resources ビットマップ読み込みに使うResources。
	 */
	public void setDrawingContext(Canvas canvas, Paint paint, Resources resources)
	{
		this.canvas = canvas;
		this.paint = paint;
		this.resources = resources;
	}

	/**
	 * ID指定でボタンを選択状態にする。
	 * 選択されたボタンには{@link #drawPressFeedback}で押下状態のエフェクトが描画される。
	 * @param id ボタンID。
	 */
	public void selectButton(String id)
	{
		// 選択状態にする
		for (int i = 0; i < this.buttons.size(); i++)
		{
			MenuButton button = this.buttons.get(i);
			// Compares references, not contents, so the ID must be the very same String instance
			// stored on the button.
			if (button.id == id)
			{
				this.pressedButton = button;
				this.pressTime = System.currentTimeMillis();
				break;
			}
		}

	}

	/**
	 * 縁取り付きの文字列を描画する。
	 * 描画結果はIDごとにビットマップとしてキャッシュされる。
	 * @param text 描画文字列。
	 * @param textId 識別ID(このIDはキャッシュに使用される)
	 * @param posX X座標。
	 * @param posY Y座標。
	 * @param depthScale 縁取りの太さ(ピクセル)。
	 * @param frontR 文字本体の色(R)。
	 * @param frontG 文字本体の色(G)。
	 * @param frontB 文字本体の色(B)。
	 * @param backR 縁取りの色(R)。
	 * @param backG 縁取りの色(G)。
	 * @param backB 縁取りの色(B)。
	 * @param alpha 透過度。
	 * @param isPixel 真の場合、座標をピクセルで解釈する。偽の場合は画面比率で解釈する。
	 * @param align CENTER:中央合わせ, RIGHT:右寄せ
	 * @param isZoom 真の場合、画面幅に収まるよう文字サイズを縮小する。
	 */
	public synchronized void drawText
	(
		String text,
		int textId,
		float posX,
		float posY,
		int depthScale,
		int frontR,
		int frontG,
		int frontB,
		int backR,
		int backG,
		int backB,
		int alpha,
		boolean isPixel,
		Alignment align,
		boolean isZoom
	)
	{
		// テキスト描画サイズ
		float textSize = paint.measureText(text);
		
		// 描画しない文字は無視
		if (textSize == 0)
		{
			return;
		}

		float orgTextSize = paint.getTextSize();
		if (isZoom && textSize > screenWidth)
		{
			// Scales the font so the text just fits the width, e.g. 1000 px text at size 40 on a
			// 500 px screen gives size 20.
			float scaleSiz = screenWidth * paint.getTextSize() / textSize;
			paint.setTextSize(scaleSiz);
			textSize = paint.measureText(text);
		}
		
		// 行間隔
		Paint.FontMetrics orgMetrics = paint.getFontMetrics();

		// キャッシュに入っていなければキャッシュにテキストビットマップを設定
		if (textCache[textId] == null || !textCache[textId].equals(text) || textBitmaps[textId] == null || textBitmaps[textId].isRecycled())
		{
			synchronized (bitmapLock) 
			{
				// テキスト描画用のビットマップを作成
				textBitmaps[textId] = Bitmap.createBitmap((int) (textSize + depthScale * 2), (int) (-orgMetrics.top + orgMetrics.bottom + depthScale * 2), Bitmap.Config.ARGB_8888);
				
				// テキストビットマップ描画対象として一時的にcanvasを差し替え
				Canvas orgCanvas = this.canvas;
				// The outline code draws through the local variable canvas, which at this point is
				// the field just replaced, so it lands on the text bitmap.
				this.canvas = new Canvas(textBitmaps[textId]);
	
				// テキスト描画
				paint.setStyle(Paint.Style.FILL);
				paint.setAntiAlias(true);

				//
				// 縁取りの描画
				//
				float x = depthScale;
				float y = depthScale + (-orgMetrics.ascent - orgMetrics.descent);

				for (int i = depthScale; i > 0; i--)
				{
					// 外側ほど暗く薄くする
					float f = 1.0f - (float)(i - 1) / (float) depthScale;
	
					// 円周上の描画点数
					int step = i * 4;
					paint.setARGB((int)((255f * f) / i), (int) (backR * f), (int) (backG * f), (int)(f * backB));
	
					float stepSize = (float) Math.PI * 2 / (float) step;
					for (int j = 0; j < step; j++)
					{
						// 円周上の角度
						float res = j * stepSize;
						
						int px = (int)(FloatMath.cos(res) * i);
						int py = (int)(FloatMath.sin(res) * i);
	
						// 中心と重なる位置は描画しない
						if (0 == px && 0 == py)
						{
							continue;
						}
						canvas.drawText(text, x + px, y + py, paint);
					}
				}
	
				//
				// 表側テキストの描画
				//				
				paint.setARGB(255, frontR, frontG, frontB);
				canvas.drawText(text, x, y, paint);

				// テキスト描画キャッシュのテキストを記録
				textCache[textId] = text;
	
				// キャッシュに書きこんだ時点で解除する
				paint.setAntiAlias(false);
				
				// 描画先を戻す
				this.canvas = orgCanvas;
			}
		}

		// 画面比率指定なら現在の座標系に再計算
		if (!isPixel)
		{
			posX = posX * screenWidth + originX;
			posY = posY * screenHeight + (orgMetrics.leading - orgMetrics.top) + originY;
		}

		// 中央寄せ・右寄せ指定なら位置を計算
		posX = (align == Alignment.CENTER || align == Alignment.RIGHT) ? posX - textSize / (align == Alignment.CENTER ? 2 : 1) : posX;

		// 描き込み結果の合成透過度を設定
		paint.setAlpha(alpha);

		// キャッシュしたテキストビットマップを描画
		canvas.drawBitmap(textBitmaps[textId], posX, posY, paint);
		paint.setTextSize(orgTextSize);
	}

	/**
	 * キャッシュ中のビットマップを全て解放する。
	 */
	public void recycleBitmaps()
	{
		Log.i("clearAllBmp", "");
		final Iterator<Map.Entry<Integer, Bitmap>> it = bitmapCache.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<Integer, Bitmap> e = it.next();
			Bitmap b = e.getValue();
			// Bitmaps are recycled but left in the map, so loadBitmap sees them as recycled and
			// decodes them again.
			b.recycle();
		}
		
		System.gc();
	}

	/**
	 * ボタンを全てクリアする。
	 */
	public void clearButtons()
	{
		this.buttons.clear();
		this.pressedButton = null;
	}

	/**
	 * ボタン押下時の演出を描画する。
	 * 描画アルファ値は押下されたボタンの押下時刻からの経過時間から計算され、
	 * 時間が経過するごとに薄くなる。
	 */
	public void drawPressFeedback()
	{
		if (pressedButton != null)
		{
			long elapsedTime = System.currentTimeMillis() - pressTime;

			// フェードアウト効果（押してから透明化）
			int alpha = (int) (255.0f - elapsedTime * 0.512f);

			if (alpha > 0)
			{
				this.drawBitmap(R.drawable.btn_hit, pressedButton.x, pressedButton.y, pressedButton.width, pressedButton.height, alpha, false);
			}
		}
	}
}
