/*
 * Draws a scrollable map of provinces and routes on its own thread and turns touches on it into
 * game actions. The camera centre (x, y) is in map units; drags move it directly, while the
 * drawing loop clamps the centre and its destination to the map, steps the centre toward the
 * destination, then draws the map image, the routes, the province markers and names, and any
 * visible battle. Pinch gestures switch between three fixed scales and cause other touches for one
 * second to be ignored. The mode field decides what a short tap does, and the three set…Mode
 * methods set that mode and mark which provinces a tap can hit. Drag handling, focus() and the
 * drawing step share the position fields under the view's lock.
 */
package cyberix.product.amegashitashiru.gui;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;
import cyberix.product.amegashitashiru.object.Actor;
import cyberix.product.amegashitashiru.object.Man;
import cyberix.product.amegashitashiru.object.Province;
import cyberix.product.amegashitashiru.object.Route;
import cyberix.product.amegashitashiru.object.Text;
import cyberix.product.amegashitashiru.process.Action;
import cyberix.product.amegashitashiru.process.Main;
import cyberix.product.amegashitashiru.process.Tutorial;
import cyberix.product.amegashitashiru.process.clan.Enfeoff;
import cyberix.product.amegashitashiru.process.clan.OrganizeArmy;
import cyberix.product.amegashitashiru.process.military.Battle;

/**
 * The only constructor takes a Game rather than the standard (Context, AttributeSet) pair, so the
 * view is built in code, and the lint warning about this is suppressed.
 */
@SuppressLint("ViewConstructor")
public class MapView extends SurfaceView implements Runnable, SurfaceHolder.Callback, ScaleGestureDetector.OnScaleGestureListener
{
	/* 定数 */
	final public static int VIEW_MODE = 0;
	/**
	 * Values of mode, each of which gives a short tap in onTouchEvent a different meaning.
	 */
	final public static int SELECT_MODE = 1;
	final public static int ENFEOFF_MODE = 2;
	/**
	 * Map units the centre moves toward its destination on each frame of run.
	 */
	final public static float SPEED = 4;
	/**
	 * Sine and cosine at 30-degree steps, indexed by a province's nameDirection to place its
	 * label: index 0 gives sin 0 and cos 1, so the label sits straight above the marker, and index
	 * 3 puts it to the right.
	 */
	private static final float SIN[] = new float[12], COS[] = new float[12];
	static
	{
		for (int i = 0; i < 12; i++)
		{
			SIN[i] = (float) Math.sin(Math.PI * i / 6);
			COS[i] = (float) Math.cos(Math.PI * i / 6);
		}
	}
	/**
	 * Screen pixels per map unit at the three zoom levels: on an 800-pixel-wide screen they are 4,
	 * 2 and 1, and on a 1600-pixel one 8, 4 and 2. scale is only ever set to one of these, so
	 * comparing it with == is exact.
	 */
	public static final float LARGE = Game.metrics.widthPixels * 4 / 800.0f;
	public static final float MEDIUM = Game.metrics.widthPixels * 2 / 800.0f;
	public static final float SMALL = Game.metrics.widthPixels * 1 / 800.0f;
	/**
	 * Shared by every drawing method, each of which sets colour, style and width before it draws.
	 */
	private final Paint paint = new Paint();
	/**
	 * Volatile because surfaceDestroyed replaces it on the UI thread while run polls it on the
	 * drawing thread.
	 */
	private volatile Thread thread;
	private final SurfaceHolder holder;
	private final ScaleGestureDetector detector;
	private final Drawable map;
	/**
	 * Size of the map in map units; the map drawable is stretched to width*scale by height*scale
	 * pixels.
	 */
	private final int width = 1024, height = 1024;
	/* 状態 */
	int mode = VIEW_MODE;
	/**
	 * colorMode holds a view id chosen through setColorMode; key is a frame counter from 0 to 19
	 * that drives the pulsing highlight.
	 */
	private int colorMode = R.id.viewModeRelation, key = 0;
	private boolean locked = false;
	/**
	 * Event time at which the last pinch began; any touch less than 1000 ms later is ignored apart
	 * from the pinch itself.
	 */
	private long scaleTime;
	/**
	 * x, y are the map point shown at the centre of the screen, previousX/Y the last touch
	 * position in pixels, and destX/destY the point the centre glides toward.
	 */
	private float x, y, previousX, previousY, destX, destY, scale = LARGE;
	/**
	 * Set by a short tap on a ruled province in view mode; relation colours are computed against
	 * this ruler, or against the player while it is null.
	 */
	private Man focused; // 選択された領主

	/**
	 * The drawing thread is created here but not started; surfaceCreated starts it once a surface
	 * exists.
	 */
	public MapView(Game game)
	{
		super(game);
		this.setClickable(true);
		this.paint.setAntiAlias(true);
		this.paint.setDither(true);
		this.paint.setFilterBitmap(true);
		this.thread = new Thread(this);
		this.holder = this.getHolder();
		this.holder.addCallback(this);
		this.detector = new ScaleGestureDetector(game, this);
		this.map = this.getResources().getDrawable(R.drawable.map);
	}

	/**
	 * Always returns true so the view keeps receiving the rest of the gesture; the scale detector
	 * sees each event before the one-second filter below.
	 */
	@Override public boolean onTouchEvent(MotionEvent e)
	{
		// 地図を隠していれば操作を無効化
		if (Game.isHidingMap()) return true;
		// 縮尺を変えるイベントのみを先に処理
		this.detector.onTouchEvent(e);
		// それ以外で縮尺イベントと同時に発生している場合があるそれも無効化
		if (e.getEventTime() - this.scaleTime < 1000) return true;
		// getAction() is not masked, so actions from a second finger carry pointer-index bits and
		// match none of the cases.
		switch (e.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		{
			// Starting point of the drag; each move measures from the last recorded point.
			this.previousX = e.getX();
			this.previousY = e.getY();
		}
			break;
		case MotionEvent.ACTION_MOVE:
		synchronized (this) // against the drawing thread's step toward the destination
		{
			// A drag in pixels divided by scale gives map units, and the centre moves opposite to
			// the finger so the map follows it: at scale 4, a 40-pixel drag to the left moves the
			// centre 10 units right.
			this.x += (this.previousX - e.getX()) / this.scale;
			this.y += (this.previousY - e.getY()) / this.scale;
			this.previousX = e.getX();
			this.previousY = e.getY();
			// The destination follows the dragged centre so the drawing loop does not pull the
			// view back toward an earlier target.
			this.destX = this.x;
			this.destY = this.y;
		}
			break;
		case MotionEvent.ACTION_UP:
		{
			switch (this.mode)
			{
			case VIEW_MODE:
			{
				// A touch shorter than 200 ms is a tap and one from 200 to 2000 ms shows province
				// information; longer touches do nothing.
				if (e.getEventTime() - e.getDownTime() < 200)
				{
					final Province p = this.get(e.getX(), e.getY());
					if (p == null)
					{
						// A tap that hits no selectable province calls Main.set only while
						// Main.canReset allows it.
						if (Main.canReset) Main.set();
					}
					else
					{
						if (p.getBesieger() != null)
						{
							Text.map("BESIEGER", p.getBesieger());
							// Keeps the two leading digits of the strength: 12345 becomes 12340,
							// 12300 and then 12000, while 987 becomes 980.
							int str = p.getBesieger().getTotalStrength();
							for (int i = 10; i < 1000000; i *= 10)
								if (str >= i * 10) str = str / i * i;
							Text.map("STRENGTH", str);
						}
						// ナビゲーションテキストを設定
						final StringBuilder s = new StringBuilder();
						s.append(p.toString()).append(' ');
						s.append(Text.production(p.production())).append(' ');
						if (p.getRuler() != null)
						{
							// A tap on an unruled province leaves the previous focused ruler in
							// place.
							this.focused = p.getRuler();
							s.append(p.getRuler().toString()).append(' ');
						}
						if (p.getBesieger() != null)
						{
							Text.map("BESIEGER", p.getBesieger());
							s.append(Text.get(R.string.besieger));
						}
						// The navigation line lists province, production, ruler and, if besieged,
						// the besieger label.
						Game.setNavigation(s.toString());
					}
				}
				else if (e.getEventTime() - e.getDownTime() < 2000)
				{
					final Province p = this.get(e.getX(), e.getY());
					if (p != null) Game.showInformation(p);
				}
			}
				break;
			case SELECT_MODE:
			{
				if (e.getEventTime() - e.getDownTime() < 200)
				{
					final Province p = this.get(e.getX(), e.getY());
					// Unlike view mode, a miss here calls Main.set without checking Main.canReset.
					if (p == null) Main.set();
					else
					{
						((Action) this.getTag()).select(p);
						// Switching back to view mode makes every province selectable again.
						this.setViewMode();
					}
				}
			}
				break;
			case ENFEOFF_MODE:
			{
				if (e.getEventTime() - e.getDownTime() < 200)
				{
					final Province p = this.get(e.getX(), e.getY());
					// Any other tap, including one that hits nothing, calls Main.set.
					if (p != null && p.selectable) Enfeoff.enfeoff.select(p);
					else Main.set();
				}
			}
				break;
			}
		}
			break;
		}
		return true;
	}

	/**
	 * Returning false makes the detector keep measuring against the start of the pinch, so
	 * getScaleFactor in onScaleEnd covers the whole gesture.
	 */
	@Override public boolean onScale(ScaleGestureDetector detector)
	{
		return false;
	}

	@Override public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		this.scaleTime = detector.getEventTime();
		return true;
	}

	@Override public void onScaleEnd(ScaleGestureDetector detector)
	{
		// A pinch beyond 1.2 zooms in one step and one below 0.9 zooms out one step; anything in
		// between changes nothing. From MEDIUM a pinch-in gives LARGE, and at LARGE it has no
		// effect.
		if (detector.getScaleFactor() > 1.2f)
		{
			// ピッチ・インイベントを処理
			if (this.scale == MEDIUM) this.scale = LARGE;
			else if (this.scale == SMALL) this.scale = MEDIUM;
		}
		else if (detector.getScaleFactor() < 0.9f)
		{
			// ピッチ・アウトベントを処理
			if (this.scale == LARGE) this.scale = MEDIUM;
			else if (this.scale == MEDIUM) this.scale = SMALL;
		}
	}

	/**
	 * The canvas size is read again on every frame in run, so there is nothing to update here.
	 */
	@Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// Do nothing
	}

	/**
	 * 描画スレッドを開始する
	 */
	@Override public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			// A Thread can start only once, so surfaceDestroyed leaves a new one for the next
			// surface.
			this.thread.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The drawing loop runs only while its thread is the current one, so this ends it.
		this.thread = new Thread(this);
	}

	@Override public void run()
	{
		// The loop ends once surfaceDestroyed replaces the thread field.
		while (this.thread == Thread.currentThread())
		{
			// One step per frame; the highlight in drawProvinces uses sin(pi*key/20), which rises
			// from 0 at key 0 to 1 at key 10 and falls back.
			this.key = (this.key + 1) % 20;
			Canvas c = null;
			try
			{
				// lockCanvas can return null while the surface is unavailable; the frame is then
				// skipped but the sleep still runs.
				c = this.holder.lockCanvas();
				if (c != null)
				{
					// マップの有効な範囲を算出
					final float w = c.getWidth(), h = c.getHeight();
					// Range of centres that keeps the screen inside the map: an 800-pixel-wide
					// canvas at scale 4 gives minX 100 and maxX 924.
					final float minX = w / 2 / this.scale, maxX = this.width - w / 2 / this.scale;
					final float minY = h / 2 / this.scale, maxY = this.height - h / 2 / this.scale;
					if (this.x < minX) this.x = minX;
					else if (this.x > maxX) this.x = maxX;
					// The destination is clamped too, so the step never chases a point the centre
					// cannot reach.
					if (this.destX < minX) this.destX = minX;
					else if (this.destX > maxX) this.destX = maxX;
					if (this.y < minY) this.y = minY;
					else if (this.y > maxY) this.y = maxY;
					if (this.destY < minY) this.destY = minY;
					else if (this.destY > maxY) this.destY = maxY;
					// x,yをdestX,destYへ移動
					// The step holds the view's lock, so a drag or focus() is never overwritten
					// by a position computed from the values before it.
					synchronized (this)
					{
						// Moves exactly SPEED units along the line to the destination: with dx 30
						// and dy 40, d is 50, so x grows 2.4 and y 3.2. isMoving requires more
						// than 2 units of distance, so d is never zero; a step may overshoot by
						// under 2 units and then stops.
						if (!this.locked && this.isMoving())
						{
							final float dx = this.destX - this.x;
							final float dy = this.destY - this.y;
							final float d = (float) Math.sqrt(dx * dx + dy * dy);
							this.x += MapView.SPEED * dx / d;
							this.y += MapView.SPEED * dy / d;
						}
					}
					// Places the map so its point (x, y) lands at the canvas centre: left edge is
					// -x*scale + w/2.
					this.map.setBounds(//
							(int) (-this.x * this.scale + w / 2), (int) (-this.y * this.scale + h / 2),//
							(int) (-this.x * this.scale + w / 2 + this.width * this.scale),//
							(int) (-this.y * this.scale + h / 2 + this.height * this.scale));
					this.map.draw(c);
					// Routes are drawn before provinces so markers lie on top of the lines.
					this.drawRoutes(c);
					this.drawProvinces(c);
					this.holder.unlockCanvasAndPost(c);
				}
				// Gives about ten frames a second at most, and SPEED is applied once per frame.
				Thread.sleep(100);
			} catch (Exception e)
			{
				// The canvas is unlocked on any failure so later lockCanvas calls can succeed;
				// Error is caught too, so the loop keeps running.
				if (c != null) this.holder.unlockCanvasAndPost(c);
				e.printStackTrace();
			} catch (Error e)
			{
				if (c != null) this.holder.unlockCanvasAndPost(c);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the same map-to-screen transform as run; a route is skipped only when both ends are off
	 * screen.
	 */
	private void drawRoutes(Canvas canvas)
	{
		final int w = canvas.getWidth(), h = canvas.getHeight();
		final ArrayList<Route> routes = Route.routes;
		for (int size = routes.size(), i = 0; i < size; i++)
		{
			final Route r = routes.get(i);
			final float x1 = (r.end1.x - this.x) * this.scale + w / 2, y1 = (r.end1.y - this.y) * this.scale + h / 2;
			final float x2 = (r.end2.x - this.x) * this.scale + w / 2, y2 = (r.end2.y - this.y) * this.scale + h / 2;
			if ((x1 < 0 || x1 > w || y1 < 0 || y1 > h) && (x2 < 0 || x2 > w || y2 < 0 || y2 > h)) continue;
			this.paint.setColor(Color.BLACK);
			this.paint.setStrokeWidth(3);
			this.paint.setStyle(Style.STROKE);
			// A 3-pixel black line under a 2-pixel coloured one gives each route a black outline;
			// a type other than 0 to 2 keeps the paint black.
			canvas.drawLine(x1, y1, x2, y2, this.paint);
			switch (r.type)
			{
			case 0:
				this.paint.setColor(Game.resources().getColor(R.color.plain));
				break;
			case 1:
				this.paint.setColor(Game.resources().getColor(R.color.mountain));
				break;
			case 2:
				this.paint.setColor(Game.resources().getColor(R.color.sea));
				break;
			}
			this.paint.setStrokeWidth(2);
			this.paint.setStyle(Style.STROKE);
			canvas.drawLine(x1, y1, x2, y2, this.paint);
		}
	}

	/**
	 * Draws all markers first and then all names, so no marker covers a label, and finally the
	 * battle strengths.
	 */
	private void drawProvinces(Canvas canvas)
	{
		final int w = canvas.getWidth(), h = canvas.getHeight();
		/* 家紋 */
		for (Province p : Province.provinces)
		{
			final float x = (p.x - this.x) * this.scale + w / 2, y = (p.y - this.y) * this.scale + h / 2;
			if (x < 0 || x > w || y < 0 || y > h) continue;
			// Marker half-size grows with scale to the power 0.75: at scale 4 it is 4 * 2.83,
			// about 11.3 pixels.
			float r = (float) (4 * Math.pow(this.scale, 0.75));
			this.paint.setStyle(Style.FILL);
			if (p.selectable)
			{
				int color = 0;
				if (this.colorMode == R.id.viewModeRelation) color = Man.getColorOfRelation(p.getRuler(), this.focused == null ? Man.pc() : this.focused);
				else if (this.colorMode == R.id.viewModeClan) color = Man.getColorOfClan(p.getRuler());
				else color = Man.getColorOfPower(p.getRuler());
				// A province pulses when it is an enfeoff target in enfeoff mode or when its ruler
				// is the commander or a member of the army being organised.
				boolean inEnfeoff = this.mode == MapView.ENFEOFF_MODE && Enfeoff.enfeoff.contains(p); // 封土エンドポイント
				boolean inArmy = Game.isOrganizing() && (OrganizeArmy.organizeArmy.getCommander() == p.getRuler() || OrganizeArmy.organizeArmy.contains(p.getRuler())); // 軍編成エンドポイント
				if (inEnfeoff || inArmy)
				{
					final double d = Math.sin(Math.PI / 20 * this.key);
					int red = Color.red(color);
					int green = Color.green(color);
					int blue = Color.blue(color);
					// Each channel moves toward white by the factor d: a channel of 100 at d 0.5
					// becomes 177, and at key 10 the marker is white.
					red = (int) (red + (255 - red) * d);
					green = (int) (green + (255 - green) * d);
					blue = (int) (blue + (255 - blue) * d);
					color = Color.rgb(red, green, blue);
				}
				else this.paint.setAlpha(255);
				this.paint.setColor(color);
				canvas.drawRect(x - r, y - r, x + r, y + r, this.paint);
			}
			else
			{
				// Provinces that cannot be tapped are drawn grey.
				this.paint.setColor(Color.GRAY);
				canvas.drawRect(x - r, y - r, x + r, y + r, this.paint);
			}
			// A besieged province gets an outline 1.5 times the marker size, coloured by the
			// besieger's relation to the player.
			if (p.getBesieger() != null)
			{
				this.paint.setColor(Man.getColorOfRelation(p.getBesieger(), Man.pc()));
				this.paint.setStyle(Style.STROKE);
				this.paint.setStrokeWidth(1);
				r *= 1.5f;
				canvas.drawRect(x - r, y - r, x + r, y + r, this.paint);
			}
		}
		/* 名称 */
		this.paint.setStyle(Style.FILL);
		for (Province p : Province.provinces)
		{
			final float x = (p.x - this.x) * this.scale + w / 2, y = (p.y - this.y) * this.scale + h / 2;
			if (x < 0 || x > w || y < 0 || y > h) continue;
			float r = (float) (6 * Math.pow(this.scale, 0.75));
			// Every province is named at LARGE, only rulers of rank above 1 at MEDIUM and above 2
			// at SMALL; unruled provinces are named only at LARGE.
			boolean labelled = this.scale == MapView.LARGE;
			labelled |= this.scale == MapView.MEDIUM && p.getRuler() != null && p.getRuler().rank() > 1;
			labelled |= this.scale == MapView.SMALL && p.getRuler() != null && p.getRuler().rank() > 2;
			if (labelled)
			{
				this.paint.setColor(Color.BLACK);
				this.paint.setTextSize(12 * Game.metrics.density);
				final String s = Game.isDebugMode() ? p.id : p.getCastleName();
				// The text is centred horizontally on a point r pixels from the marker in the
				// nameDirection, with y as the baseline.
				canvas.drawText(s, MapView.SIN[p.nameDirection] * r + x - this.paint.measureText(s) / 2, y - MapView.COS[p.nameDirection] * r, this.paint);
			}
		}
		// 合戦
		final Province field = Battle.getField();
		final Man attacker = Battle.getAttacker();
		final Actor defender = Battle.getDefender();
		if (Battle.isVisible())
		{
			final int str1 = attacker.getVirtualStrength(), str2 = defender.getVirtualStrength();
			this.paint.setTextSize(15 * Game.metrics.density);
			this.paint.setStyle(Style.FILL_AND_STROKE);
			this.paint.setStrokeWidth(2);
			this.paint.setColor(Color.BLACK);
			// The attacker's strength sits at one third of the width and the defender's at two
			// thirds, level with the field; a thick black pass under a thin white one outlines the
			// digits.
			canvas.drawText(str1 + "", (field.x - this.x) * this.scale + w / 3, (field.y - this.y) * this.scale + h / 2, this.paint);
			canvas.drawText(str2 + "", (field.x - this.x) * this.scale + w * 2 / 3, (field.y - this.y) * this.scale + h / 2, this.paint);
			this.paint.setStrokeWidth(1);
			this.paint.setColor(Color.WHITE);
			canvas.drawText(str1 + "", (field.x - this.x) * this.scale + w / 3, (field.y - this.y) * this.scale + h / 2, this.paint);
			canvas.drawText(str2 + "", (field.x - this.x) * this.scale + w * 2 / 3, (field.y - this.y) * this.scale + h / 2, this.paint);
		}
	}

	public void setViewMode()
	{
		this.mode = VIEW_MODE;
		for (Province p : Province.provinces)
			p.selectable = true;
	}

	/**
	 * 選択モードを設定する。
	 * 
	 * @param list
	 *            対象となるProvince & Manのリスト
	 */
	public void setSelectMode(Action action, ArrayList<Object> list)
	{
		this.mode = SELECT_MODE;
		// The tag carries the Action that onTouchEvent hands the chosen province to.
		this.setTag(action);
		for (Province p : Province.provinces)
			p.selectable = list.contains(p);
	}

	public void setEnfeoffMode(Man ruler)
	{
		this.mode = ENFEOFF_MODE;
		// 封土を受け取ることのできる中小名
		final Man titular = Man.pc().getTitular();
		for (Province p : Province.provinces)
			p.selectable = p.getRuler() == ruler || p.getRuler() == titular && p != titular.getProvince(0);
	}

	public static final class MapViewTutorial extends MapView
	{
		public MapViewTutorial(Game game)
		{
			super(game);
		}

		@Override public void setSelectMode(Action action, ArrayList<Object> list)
		{
			this.mode = SELECT_MODE;
			this.setTag(action);
			for (Province p : Province.provinces)
				p.selectable = list.contains(p) && Tutorial.todo.contains(p.id);
		}
	}

	public void setColorMode(final int id)
	{
		// Read on the next frame, so the change shows within one drawing cycle.
		this.colorMode = id;
	}

	public Province get(final float x, final float y)
	{
		// Inverts the drawing transform using the view's size, not the canvas size.
		float x1 = this.x + (x - this.getWidth() / 2) / this.scale, y1 = this.y + (y - this.getHeight() / 2) / this.scale;
		for (Province p : Province.provinces)
		{
			if (!p.selectable) continue;
			final int dx = (int) (x1 - p.x), dy = (int) (y1 - p.y);
			// Offsets are truncated to ints and compared with 16 * scale: at scale 4 the limit is
			// 64, a radius of 8 map units. The first hit in Province.provinces order wins.
			if (dx * dx + dy * dy < 16 * this.scale) return p;
		}
		return null;
	}

	/**
	 * Jumps at once; the destination equals the new centre, so isMoving is false and no glide
	 * follows.
	 */
	public synchronized void focus(final int x, final int y)
	{
		this.locked = true;
		this.x = x;
		this.y = y;
		this.destX = x;
		this.destY = y;
		this.locked = false;
	}

	public void move(final int x, final int y)
	{
		// Sets only the destination; the drawing loop glides there at SPEED per frame.
		this.destX = x;
		this.destY = y;
	}

	public boolean isMoving()
	{
		final float x = this.destX - this.x, y = this.destY - this.y;
		// True while the centre is more than 2 map units from the destination.
		return x * x + y * y > 4.0f;
	}

	public Man getFocused()
	{
		return this.focused;
	}
}
