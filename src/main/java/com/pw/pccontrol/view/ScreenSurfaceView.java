/*
 * Shows a remote screen on a SurfaceView and turns touches on it into control input. Frame blocks
 * arrive through receiveFrame. They are decoded tile by tile into an off-screen bitmap the size of
 * the server screen, either on the calling thread or on a polling thread in LAN model. drawScreen
 * then copies the sRect part of that bitmap into the view's dRect. Zoom and pan reshape these two
 * rects and report them over the TCP sink, while a separate overlay view tracks the server mouse.
 * Call order: startStream first (or restartStream after stopScreen) sets streamStarted, then
 * startControl may open the UDP sender, and release ends both.
 */
package com.pw.pccontrol.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.pw.pccontrol.R;
import com.pw.pccontrol.WpApplication;
import com.welsabex.support.AddressUtils;
import com.welsabex.support.ByteTransform;
import com.welsabex.support.EventHost;
import com.welsabex.support.EventSender;
import com.welsabex.support.MessageSink;
import com.welsabex.support.MouseTouchListener;
import com.welsabex.support.SafeHandlerThread;
import com.welsabex.support.ServerSession;
import com.welsabex.support.SocketSender;
import com.welsabex.support.TcpReceiver;
import com.welsabex.support.UdpSender;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * The SurfaceHolder callbacks do nothing; the surface is drawn on demand whenever a frame is
 * decoded or the view is zoomed or panned.
 */
public class ScreenSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback, EventHost {
	/** 当前的surfaceView */
	public SurfaceHolder surfaceHolder;
	/** 控制端向被控端发送通知的socket地址 */
	private ServerSession serverSession;
	/**
	 * Runs on handlerThread; it is passed to the senders and is used to run drawScreen and the
	 * delayed network check off the main thread.
	 */
	private Handler workHandler;
	/** 该控件的服务是否已经停止，在release()方法里置为true */
	private boolean released = false;

	/**
	 * 是否已经开始控制（startControl()执行完成）。 不能直接判断getSendEvent()是否为null，
	 * 因为调用close()方法后，也会被置空
	 */
	private boolean controlStarted = false;
	/** 是否已经准备好接收图像流的程序了，如果为true，则此时可以调用startControl()方法了 */
	private boolean streamStarted = false;
	/** 当前缩放比例 */
	private float scale = 1.0f;

	@Override
	public void setOnScaleChangeListener(OnScaleChangeListener listener) {
		this.onScaleChangeListener = listener;
	}

	@Override
	public void setOnMouseEventListener(OnMouseEventListener listener) {
		this.onMouseEventListener = listener;
	}

	@Override
	public EventSender getSendEvent() {
		return sendEvent;
	}

	public void setSendEvent(EventSender sendEvent) {
		this.sendEvent = sendEvent;
	}

	@Override
	public MessageSink getSendTcpEvent() {
		return sendTcpEvent;
	}

	public void setSendTcpEvent(MessageSink sendTcpEvent) {
		this.sendTcpEvent = sendTcpEvent;
	}

	/**
	 * Exists only while LAN model is on; setLanModel stops the old thread and starts a new one
	 * each time LAN model is enabled.
	 */
	private ImageCreateThread imageCreateThread;
	private TcpReceiver tcpThread;
	/** 最新接收到的数据块 */
	private byte[] img;
	/** 解码图片的参数 */
	private BitmapFactory.Options opt = new BitmapFactory.Options();
	/** 图像流在此矩形区域内截取 */
	private Rect sRect;
	/** 图像流在控件上此位置显示出来 */
	private Rect dRect;
	/** 系统分辨率 ,图像流最大范围 */
	private Rect screenRealRect;
	/** 鼠标所在的当前图像上的位置，相当于服务端坐标系 */
	private int mouseX = 0, mouseY = 0;

	/**
	 * Cursor overlay inflated in init and added to this view's parent, so its coordinates are the
	 * view's own plus getLeft()/getTop().
	 */
	private View mousePointView;

	@Override
	public Rect getsRect() {
		return sRect;
	}

	@Override
	public Rect getdRect() {
		return dRect;
	}

	@Override
	public Point getMouseLocation() {
		return new Point(mouseX, mouseY);
	}

	private EventSender sendEvent;
	/** 触键的屏幕坐标转换成监控端坐标的事件响应类 */
	private MouseTouchListener touchListener;
	/** TCP连接发送的消息接口 */
	private MessageSink sendTcpEvent;
	private boolean showMousePoint = true;
	private boolean autoMousePoint = false;
	private OnScaleChangeListener onScaleChangeListener;
	private OnMouseEventListener onMouseEventListener;
	private int controlModel;
	/**
	 * Default mouse button value, replaceable through setMouseBtn.
	 */
	private int mouseBtn = 16;
	/** 画图的画布 */
	private Canvas bitmapCanvas;

	/** 画在整个屏幕上的图片 */
	private Bitmap screenBitmap;
	private SharedPreferences settingsPrefs;
	private SharedPreferences.Editor prefsEditor;

	private HandlerThread handlerThread;
	private MouseMessageHandler mouseHandler;
	private boolean lanModel = true;
	/**
	 * Only 1, 2 or 3 are accepted by setQuality.
	 */
	private byte quality = 2;
	/**
	 * Stays true until the first drawScreen, so the first frame always adopts the server mouse
	 * position even when autoMousePoint is off.
	 */
	private boolean needRedraw = true;
	/**
	 * Id of the thread that built the view; setIsShowMousePoint compares against it to choose
	 * between a direct change and a handler message.
	 */
	private long uiThreadId;
	/**
	 * When true, drawScreen paints the frames-per-second text.
	 */
	private boolean showFrame = false;

	@Override
	public void setIsShowFrame(boolean isShowFrame) {
		this.showFrame = isShowFrame;
	}

	public ScreenSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 此方法不能删除，layout布局文件里要调用
	 */
	public ScreenSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Loads the cursor settings from the "watch_setting" preferences, prepares the paints and the
	 * cursor overlay, and starts the worker looper.
	 */
	private void init(Context context) {
		this.setBackgroundDrawable(null);
		this.setDrawingCacheEnabled(true);
		uiThreadId = Thread.currentThread().getId();
		settingsPrefs = context.getSharedPreferences("watch_setting",
				Context.MODE_PRIVATE);
		prefsEditor = settingsPrefs.edit();

		showMousePoint = settingsPrefs.getBoolean("is_show_mouse_point", true);
		autoMousePoint = settingsPrefs.getBoolean("is_auto_mouse_point", false);

		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);
		textPaint = new Paint();
		textPaint.setColor(Color.RED);
		textPaint.setTextSize(40);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				// 应用窗口类型
				WindowManager.LayoutParams.TYPE_APPLICATION,
				// 不能抢占聚焦点，不接收触摸，排版不受限制
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				// 透明
				PixelFormat.TRANSPARENT);
		lp.gravity = Gravity.LEFT | Gravity.TOP; // 调整至左上角
		mousePointView = View.inflate(context, R.layout.mouse_point_layout,
				null);

		// getParent() is null inside the constructor, so adding the overlay is posted and runs
		// once the view is attached.
		Runnable runnable = new Runnable() {
			public void run() {
				ViewGroup vp = (ViewGroup) getParent();
				if (vp != null) {
					vp.addView(mousePointView, WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT);
				}
			};
		};

		post(runnable);
		// mouse_color 1 selects the red cursor and 2 (the default) the orange one; any other value
		// passes resource id 0.
		int mouseColor = settingsPrefs.getInt("mouse_color", 2);
		int resourceID = 0;
		switch (mouseColor) {
		case 1:
			resourceID = R.drawable.cursor_red;
			break;
		case 2:
			resourceID = R.drawable.cursor_orange;
			break;
		default:
			resourceID = 0;
			break;
		}
		setMousePointDrawable(resourceID);
		// Built with no explicit looper, so it handles messages on the thread that constructs the
		// view.
		mouseHandler = new MouseMessageHandler(mousePointView);
		// The thread must be started before getLooper(), which waits until the looper exists.
		handlerThread = new SafeHandlerThread("handlerThread");
		handlerThread.start();
		workHandler = new Handler(handlerThread.getLooper());
	}

	/**
	 * what 0 moves the cursor to the bundled mouseX/mouseY, 1 hides it and 2 shows it; the view is
	 * held weakly, so a pending message does not keep it reachable.
	 */
	static class MouseMessageHandler extends Handler{

		private boolean enabled = true;
		private WeakReference<View> viewRef;

		public MouseMessageHandler(View view) {
			viewRef = new WeakReference<View>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (enabled) {
					Bundle bundle = msg.getData();
					int mouseX = bundle.getInt("mouseX");
					int mouseY = bundle.getInt("mouseY");
					View mousePointView = viewRef.get();
					if (mousePointView != null) {
						mousePointView.setX(mouseX);
						mousePointView.setY(mouseY);
					}
				}
				break;
			case 1:
				View mousePointView = viewRef.get();
				if (mousePointView != null) {
					mousePointView.setVisibility(View.INVISIBLE);
				}
				break;

			case 2:
				View pointView = viewRef.get();
				if (pointView != null) {
					pointView.setVisibility(View.VISIBLE);
				}
				break;
			}
		}

		/**
		 * Gates only the move messages; hide and show messages are still applied.
		 */
		public void setHandlerEnabled(boolean enabled){
			this.enabled = enabled;
		}
	}

	/**
	 * Zooms with source point (0,0) as the anchor.
	 */
	private void applyScale(float scale) {
		applyScaleAt(scale, 0, 0);
	}

	/**
	 * Both edges are inclusive, unlike Rect.contains, so a point on right or bottom counts as
	 * inside.
	 */
	public boolean isPointInRect(Rect r, int x, int y) {
		return (r.left <= x && x <= r.right && r.top <= y && y <= r.bottom);
	}

	/**
	 * Clamps each axis on its own into screenRealRect, edges included. For example, with a
	 * 1920x1080 screen, (2000, -5) becomes (1920, 0).
	 */
	@Override
	public Point clampToScreen(int x, int y) {
		if (!isPointInRect(screenRealRect, x, y)) {
			if (x < screenRealRect.left)
				x = screenRealRect.left;
			else if (x > screenRealRect.right)
				x = screenRealRect.right;
			if (y < screenRealRect.top)
				y = screenRealRect.top;
			else if (y > screenRealRect.bottom)
				y = screenRealRect.bottom;
		}
		return new Point(x, y);
	}

	/**
	 * Maps a view point to server coordinates: subtract dRect's origin, divide by the scale, add
	 * sRect's origin, then clamp. With dRect.left 0, sRect.left 100 and scale 2, x 50 gives 25,
	 * then 125.
	 */
	@Override
	public Point toSourcePoint(int x, int y) {
		int dx = x - dRect.left;
		int dy = y - dRect.top;

		float scale = getScale();

		int ox = Math.round(dx / scale);
		int oy = Math.round(dy / scale);

		ox += sRect.left;
		oy += sRect.top;

		return clampToScreen(ox, oy);
	}

	/**
	 * Inverse of toSourcePoint, but clamping comes first. With the same rects, server x 125 gives
	 * 25, times 2 gives 50, plus dRect.left gives 50.
	 */
	@Override
	public Point toScreenPoint(int x, int y) {
		Point p = clampToScreen(x, y);
		x = p.x;
		y = p.y;

		x -= sRect.left;
		y -= sRect.top;

		float scale = getScale();

		x = Math.round(x * scale);
		y = Math.round(y * scale);

		x += dRect.left;
		y += dRect.top;

		return new Point(x, y);
	}

	@Override
	public float getScale() {
		return scale;
	}

	@Override
	public void setControlModel(int controlModel) {
		this.controlModel = controlModel;
	}

	/**
	 * When true, receiveFrame takes the mouse position from every frame and drawScreen moves the
	 * cursor after each draw.
	 */
	@Override
	public void setIsAutoMousePoint(boolean isAutoMousePoint) {
		this.autoMousePoint = isAutoMousePoint;

	}

	@Override
	public void setIsShowMousePoint(boolean isShowMousePoint) {
		showMousePoint = isShowMousePoint;
		// Set before the cursor update below, so the move message it may send is not dropped on
		// the handler side.
		mouseHandler.setHandlerEnabled(isShowMousePoint);
		if (isShowMousePoint) {
			updateMousePoint(mouseX, mouseY);

			if (Thread.currentThread().getId() == uiThreadId)
				mousePointView.setVisibility(View.VISIBLE);
			else{
				mouseHandler.sendEmptyMessage(2);
			}
		} else {
			if (Thread.currentThread().getId() == uiThreadId)
				mousePointView.setVisibility(View.INVISIBLE);
			else{
				mouseHandler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	public void setMousePointDrawable(int resid) {
		ImageView view = (ImageView) mousePointView.findViewById(R.id.image_mouse_point);
		view.setImageResource(resid);
	}

	/**
	 * startStream waits on this flag so that getWidth()/getHeight() hold the real size when the
	 * rects are built.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		sizeChanged = true;
	}

	/**
	 * Polls every 5 ms for a new img reference and decodes it; receiveFrame interrupts the sleep
	 * so a new frame is picked up at once.
	 */
	private class ImageCreateThread extends Thread {
		private boolean isRun = true;

		public ImageCreateThread() {
			super();
			setName("CreateImageThread");
		}

		private byte[] imgData;
		private Object lock = new Object();

		@Override
		public void run() {
			while (isRun) {
				if (imgData != img && img != null) {
					imgData = img;
					decodeFrames(imgData);
				} else {
					try {
						synchronized (lock) {
							sleep(5);
						}
					} catch (InterruptedException e) {
						// An interrupt while isRun is still true just signals a new frame, so the
						// loop goes on and checks img again.
						if (!isRun) {
							break;
						}
					}
				}
			}
		}

		/**
		 * Clearing isRun alone could leave the thread in its sleep; the interrupt makes it leave
		 * at once.
		 */
		public void stopThread() {
			isRun = false;
			interrupt();
		}

	}

	@Override
	public boolean isLanModel() {
		return lanModel;
	}

	/**
	 * Always stops the current decode thread; only LAN model starts a new one and resets the
	 * frame-rate window. The toggle goes to the server only if a TCP sink exists, but the flag is
	 * stored either way.
	 */
	@Override
	public synchronized void setLanModel(boolean lanModel) {
		if (imageCreateThread != null)
			imageCreateThread.stopThread();
		if (lanModel) {
			flowFrameStartTime = System.currentTimeMillis();
			flowFrameCount = 0;
			imageCreateThread = new ImageCreateThread();
			imageCreateThread.start();
		}
		if (getSendTcpEvent() != null)
			getSendTcpEvent().sendToggle(lanModel);
		this.lanModel = lanModel;
	}

	/**
	 * Any other value is ignored, and neither the stored quality nor the server is changed.
	 */
	@Override
	public synchronized void setQuality(byte quality) {
		if (quality != 1 && quality != 2 && quality != 3)
			return;
		this.quality = quality;
		if (getSendTcpEvent() != null)
			getSendTcpEvent().sendQuality(this.quality);
	}

	/**
	 * Each tile is a 12-byte header of x, y, width, height (2 bytes each) and a 4-byte length,
	 * followed by that many bytes of encoded image, which is drawn scaled into (x, y, width,
	 * height) of frameBitmap. The frame is shown once, after all tiles.
	 */
	private void decodeFrames(byte[] imgData) {
		int totalLen = imgData.length;
		int offset = 0;
		// Stops when fewer than 6 bytes remain. For one tile with len 1000 (1012 bytes in all),
		// offset reaches 1012, which is not below 1007.
		while (offset < totalLen - 5) {
			try {
				int x = ByteTransform.readUnsigned(imgData, offset, 2);
				offset += 2;
				int y = ByteTransform.readUnsigned(imgData, offset, 2);
				offset += 2;
				int width = ByteTransform.readUnsigned(imgData, offset, 2);
				offset += 2;
				int height = ByteTransform.readUnsigned(imgData, offset, 2);
				offset += 2;
				int len = ByteTransform.readUnsigned(imgData, offset, 4);
				offset += 4;

				Bitmap bm = BitmapFactory.decodeByteArray(imgData, offset, len,
						opt);
				// The offset moves past the image before the bitmap is used, so a tile whose
				// decode fails is skipped and parsing resumes at the next header.
				offset += len;
				Rect from = new Rect(0, 0, bm.getWidth(), bm.getHeight());
				Rect to = new Rect(x, y, x + width, y + height);
				bitmapCanvas.drawBitmap(bm, from, to, null);
			} catch (Throwable e) {
			}
		}
		showBitmap(frameBitmap);
	}

	@Override
	public void receiveFrame(byte[] img, float scale, int mouseX, int mouseY) {
		// The server's mouse position is adopted only in auto mode or before the first draw;
		// otherwise the local cursor position is kept.
		if (this.autoMousePoint || needRedraw) {
			this.mouseX = mouseX;
			this.mouseY = mouseY;
		}
		this.img = img;

		frameScaleFactor = scale;

		// In LAN model the polling thread decodes the frame; otherwise decoding runs on the
		// calling thread.
		if (lanModel) {
			imageCreateThread.interrupt();
		} else {
			decodeFrames(img);
		}

		if (img != null) {
			// bytesReceived feeds the 3-second flow window in updateStats, while
			// totalBytesReceived keeps growing for the rate check in startStream.
			bytesReceived += img.length;
			totalBytesReceived += img.length;
		}

	}

	/** 绘制图像的画笔 */
	private Paint bitmapPaint;
	/**
	 * Frames counted since fpsTimestamp; updateStats turns them into fpsText.
	 */
	private int frameCount = 0;
	private String fpsText = "0";
	private long fpsTimestamp = 0;

	private Paint textPaint;
	

	@Override
	public Rect getScreenRealRect() {
		return screenRealRect;
	}

	/**
	 * Ends input only: the UDP sender is closed, touch handling stops and the TCP sink is
	 * disabled, while the image stream keeps running.
	 */
	@Override
	public void stopControl() {
		if (getSendEvent() != null) {
			getSendEvent().close();
			setSendEvent(null);
		}
		if (touchListener != null)
			touchListener.stopTouchHandling();
		if (getSendTcpEvent() != null)
			getSendTcpEvent().disable();
		controlStarted = false;
	}

	@Override
	public boolean isControlStarted() {
		return controlStarted;
	}

	/**
	 * Must follow stopControl() once started. Until the stream is ready it retries every 100 ms,
	 * and errors in the retries are dropped; a released view stops retrying.
	 */
	@Override
	public void startControl() throws Exception {
		if (controlStarted) {
			throw new Exception("调用前必须调用stopControl()方法");
		}
		if (!streamStarted) {
			if (released)
				return;
			postDelayed(new Runnable() {
				public void run() {
					try {
						startControl();
					} catch (Exception e) {
					}
				};
			}, 100);
			return;
		}

		// startControl may be running from a posted retry, so any earlier sender is closed before
		// a new one is made.
		if (getSendEvent() != null) {
			getSendEvent().close();
			setSendEvent(null);
		}
		touchListener.startTouchHandling();
		EventSender sendEvent = null;
		// If the sender cannot be built, getSendEvent() stays null while control still counts as
		// started.
		try {
			sendEvent = new UdpSender(
					AddressUtils.toAddress(serverSession.address),
					serverSession.port, workHandler, serverSession.extra);
		} catch (Exception e) {
		}
		setSendEvent(sendEvent);
		// Non-null here because streamStarted is true only while a TCP sink is set; stopScreen
		// clears both together.
		getSendTcpEvent().enable();
		setControlModel(settingsPrefs.getInt("control_model", 1));
		controlStarted = true;
	}

	/**
	 * Stops the image side only (receiver thread, decode thread, touch listener, cursor); release
	 * calls stopControl as well.
	 */
	@Override
	public void stopScreen() {
		streamStarted = false;
		setSendTcpEvent(null);
		setIsShowMousePoint(false);
		if (tcpThread != null && tcpThread.isAlive())
			tcpThread.stopReceive();
		if (imageCreateThread != null)
			imageCreateThread.stopThread();
		if (touchListener != null) {
			touchListener.stopTouchHandling();
			setOnTouchListener(null);
			touchListener = null;
		}
	}

	/**
	 * The released flag makes pending startControl retries return and makes restartStream close
	 * the socket. quitSafely lets messages already due finish but drops delayed ones, such as the
	 * 3-second network check.
	 */
	@Override
	public void release() {
		released = true;
		stopScreen();
		stopControl();
		if (null != handlerThread) {
			handlerThread.quitSafely();
		}
		System.gc();
	}

	@Override
	public boolean isReleased() {
		return released;
	}

	@Override
	public boolean isConnected() {
		return streamStarted;
	}

	/**
	 * Zooms about whatever server point is currently at the centre of dRect.
	 */
	@Override
	public void setScaleBaseCenter(float scale) {
		int cx = Math.round((dRect.left + dRect.right) / 2.0f);
		int cy = Math.round((dRect.top + dRect.bottom) / 2.0f);
		Point p = toSourcePoint(cx, cy);
		setScaleAt(scale, p.x, p.y);
	}

	/**
	 * Clamps the request to 0.5–2, reshapes the rects, then stores the clamped value, replacing
	 * the ratio that applyScaleAt computed.
	 */
	@Override
	public void setScaleAt(final float scale, int x, int y) {
		float scaleV = scale;
		if (scaleV < 0.5f)
			scaleV = 0.5f;
		if (scaleV > 2)
			scaleV = 2;
		applyScaleAt(scaleV, x, y);
		this.scale = scaleV;
		if (WpApplication.isMainThread()) {
			drawScreen();
		} else {
			workHandler.post(new Runnable() {
				@Override
				public void run() {
					drawScreen();
				}
			});
		}
		updateMousePoint(mouseX, mouseY);
	}

	/**
	 * Used off the main thread; the cursor is moved by a message to mouseHandler, and nothing is
	 * sent while the cursor is hidden.
	 */
	private void sendMousePointMessage(int x, int y){
		mouseX = x;
		mouseY = y;
		if (showMousePoint) {
			Point p = toScreenPoint(x, y);
			if(null != p){
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("mouseX", p.x + getLeft());
				bundle.putInt("mouseY", p.y + getTop());
				message.setData(bundle);
				message.what = 0;
				mouseHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Stores the server-side position, then moves the overlay to the matching view point offset by
	 * this view's position in its parent.
	 */
	@Override
	public void updateMousePoint(final int x, final int y) {
		if (WpApplication.isMainThread()) {
			mouseX = x;
			mouseY = y;
			if (showMousePoint) {
				Point p = toScreenPoint(mouseX, mouseY);
				if(null != p){
					mousePointView.setX(p.x + getLeft());
					mousePointView.setY(p.y + getTop());
				}
			}
		} else {
			sendMousePointMessage(x, y);
		}
	}

	/**
	 * Set by onSizeChanged; startStream keeps retrying until it is true.
	 */
	private boolean sizeChanged = false;
	/**
	 * Frame count and start time for the LAN frame-rate report in updateStats.
	 */
	private int flowFrameCount = 0;
	private long flowFrameStartTime = System.currentTimeMillis();
	/**
	 * Start of the current 3-second throughput window.
	 */
	private long flowStartTime = System.currentTimeMillis();
	private float frameScaleFactor = 1.0f;

	/**
	 * Reuses the rects and bitmap built by startStream, so startStream must have run first;
	 * sendScaleAndRect reads sRect. If the view is already released, the new socket is closed and
	 * nothing starts.
	 */
	@Override
	public void restartStream(ServerSession serverSession) throws Exception {
		if (streamStarted) {
			throw new Exception("调用前必须调用stopScreen()方法");
		}
		this.serverSession = serverSession;
		if (tcpThread != null && tcpThread.isAlive())
			tcpThread.stopReceive();
		if (imageCreateThread != null)
			imageCreateThread.stopThread();
		// 已释放时不再接收，直接关闭连接
		if (isReleased()) {
			try {
				serverSession.socket.close();
			} catch (IOException e) {
			}
			return;
		}

		// The new sink is set first so that setLanModel and setQuality send the current settings
		// through it.
		setSendTcpEvent(new SocketSender(serverSession.socket, workHandler, false));
		setLanModel(lanModel);
		setQuality(quality);
		tcpThread = new TcpReceiver(this, serverSession.socket);
		tcpThread.start();
		sendScaleAndRect();
		setIsShowMousePoint(settingsPrefs.getBoolean("is_show_mouse_point", true));
		if (touchListener != null)
			touchListener.stopTouchHandling();
		touchListener = new MouseTouchListener(this);
		setOnTouchListener(touchListener);
		streamStarted = true;
	}

	/**
	 * Retries every 100 ms until the view has been sized. It then builds the rects from the view
	 * size and the server size, creates the frame bitmap and starts receiving. streamStarted is
	 * set last.
	 */
	@Override
	public void startStream(final ServerSession serverSession,
			final float scaleD) {
		this.serverSession = serverSession;
		if (!sizeChanged) {
			postDelayed(new Runnable() {
				public void run() {
					startStream(serverSession, scaleD);
				};
			}, 100);
			return;
		}

		setSendTcpEvent(new SocketSender(serverSession.socket, workHandler, false));

		// sRect and dRect both start as the full view, and applyScale then reshapes them for
		// scaleD.
		sRect = new Rect(0, 0, ScreenSurfaceView.this.getWidth(),
				ScreenSurfaceView.this.getHeight());
		dRect = new Rect(0, 0, ScreenSurfaceView.this.getWidth(),
				ScreenSurfaceView.this.getHeight());
		screenRealRect = new Rect(0, 0, serverSession.width,
				serverSession.height);

		applyScale(scaleD);
		setIsShowMousePoint(showMousePoint);

		opt.inDither = false;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		// The decode target always covers the whole server screen; tiles from decodeFrames update
		// parts of it in place.
		frameBitmap = Bitmap.createBitmap(serverSession.width,
				serverSession.height, Bitmap.Config.ARGB_4444);
		bitmapCanvas = new Canvas(frameBitmap);
		// 生成该SurfaceView的holder对象
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		// The hardware surface type is set on every device except the one named in this check.
		if (!Build.DEVICE.equals("mx4"))
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
		surfaceHolder.setFormat(PixelFormat.RGB_565);

		setLanModel(lanModel);
		setQuality(quality);
		if (tcpThread != null && tcpThread.isAlive())
			tcpThread.stopReceive();
		tcpThread = new TcpReceiver(this, serverSession.socket);
		tcpThread.start();
		touchListener = new MouseTouchListener(this);
		setOnTouchListener(touchListener);

		streamStarted = true;
		// After 3 s the average rate is totalBytesReceived*1000/elapsed ms. Below 500*1024
		// bytes/s, LAN model is switched off and a toast is shown. For example, 1 MB in 3000 ms
		// gives about 349,525 B/s, which turns it off.
		workHandler.postDelayed(new Runnable() {
			long startTime = System.currentTimeMillis();
			public void run() {
				long rate = totalBytesReceived * 1000
						/ (System.currentTimeMillis() - startTime);
				String str = "newwork test:" + (rate / 1024) + "kb/s";
				if (rate < 500 * 1024) {
					setLanModel(false);
					Toast.makeText(getContext(),
							R.string.message_auto_change_lan, Toast.LENGTH_SHORT)
					.show();

				}
			}
		}, 3000);
	}

	/**
	 * Scale is the view width over the server width (a 1080 view on 1920 gives 0.5625). It is not
	 * limited to the 0.5–2 range of setScaleAt, and applyScale recomputes it from the rects.
	 */
	@Override
	public void fitWidth() {
		applyScale(scale = ScreenSurfaceView.this.getWidth()
				/ (float) screenRealRect.width());

		drawScreen();
		updateMousePoint(mouseX, mouseY);
	}

	@Override
	public void fitHeight() {
		applyScale(scale = ScreenSurfaceView.this.getHeight()
				/ (float) screenRealRect.height());
		drawScreen();
		updateMousePoint(mouseX, mouseY);
	}

	@Override
	public OnScaleChangeListener getOnScaleChangeListener() {
		return onScaleChangeListener;
	}

	/**
	 * Pans by x, y server pixels; offsetSourceRect keeps the rect inside the screen and reports it
	 * to the server when the move is non-zero.
	 */
	@Override
	public void moveSourceRect(int x, int y) {
		offsetSourceRect(x, y);
		if (WpApplication.isMainThread()) {
			drawScreen();
		} else {
			workHandler.post(new Runnable() {
				@Override
				public void run() {
					drawScreen();
				}
			});
		}
		updateMousePoint(mouseX, mouseY);
	}

	@Override
	public int getControlModel() {
		return controlModel;
	}

	public void setMouseBtn(int mouseBtn) {
		this.mouseBtn = mouseBtn;
	}

	@Override
	public int getMouseBtn() {
		return mouseBtn;
	}

	@Override
	public OnMouseEventListener getOnMouseEventListener() {
		return onMouseEventListener;
	}

	@Override
	public boolean isAutoMousePoint() {
		return autoMousePoint;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	// 重绘转化后的屏幕
	private void drawScreen() {
		if (null == screenBitmap)
			return;
		Canvas canvas = null;
		try {
			canvas = ScreenSurfaceView.this.surfaceHolder.lockCanvas();
			if (null == canvas)
				return;
			// Clears the whole surface first, so the bars around a centred dRect stay black.
			canvas.drawColor(0xFF000000);
			canvas.drawBitmap(screenBitmap, sRect, dRect, bitmapPaint);
			if (showFrame)
				canvas.drawText(fpsText, getWidth() - 80, 80, textPaint);
			ScreenSurfaceView.this.surfaceHolder
					.unlockCanvasAndPost(canvas);
			// Runs after the canvas is posted; the first draw clears needRedraw, so later frames
			// move the cursor only in auto mode.
			if (this.autoMousePoint || needRedraw) {
				needRedraw = false;
				updateMousePoint(mouseX, mouseY);
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	private Bitmap frameBitmap;

	/**
	 * 统计帧率并显示新的图像
	 * 
	 * @param bitmap 要显示的图像
	 */
	public void showBitmap(final Bitmap bitmap) {
		// Counts the call even when the bitmap is null.
		updateStats();
		screenBitmap = bitmap;
		if (null != screenBitmap) {
			drawScreen();
		}

	}

	/**
	 * Every call counts one frame. A window over 2 s sets fpsText to 1000*frames/elapsed, for
	 * example 50 frames in 2500 ms gives 20. Because fpsTimestamp starts at 0, the first call
	 * always closes a window.
	 */
	private void updateStats() {
		frameCount++;
		flowFrameCount++;
		long now = System.currentTimeMillis();
		if (now - fpsTimestamp > 2000) {
			fpsText = String.valueOf(1000 * frameCount / (now - fpsTimestamp));
			fpsTimestamp = now;
			frameCount = 0;
		}

		// In LAN model, every window over 3 s sends 1.2 times the measured frame rate; 31 frames
		// in 3100 ms give 10, so 12.0 is sent.
		if (isLanModel() && now - flowFrameStartTime > 3000) {
			float frameRate = flowFrameCount * 1000.0f
					/ (now - flowFrameStartTime);
			if (getSendTcpEvent() != null) {
				getSendTcpEvent().sendFloat(frameRate * 1.2f);
			}
			flowFrameStartTime = now;
			flowFrameCount = 0;
		}
		// 获取当前流量
		if (now - flowStartTime > 3000) {
			flowRate = bytesReceived * 1000 / (now - flowStartTime);
			flowStartTime = now;
			bytesReceived = 0;
			String fpsText = "FLOW:" + (flowRate / 1024) + "kb/s";
			if (!isLanModel()) {
				// Outside LAN model, a flow below 100*1024 bytes/s sends Float.MAX_VALUE, and
				// anything higher sends 5.0.
				float flowValue = flowRate < 100 * 1024 ? Float.MAX_VALUE
						: 5.0f;
				if (getSendTcpEvent() != null)
					getSendTcpEvent().sendFloat(flowValue);
			}
		}
	}

	/**
	 * Sends the scale as a whole percentage, rounded half-up (0.5625 becomes 56.75, sent as 56),
	 * together with sRect's origin and size in server pixels.
	 */
	public void sendScaleAndRect() {
		if (getSendTcpEvent() != null) {
			double value = 100 * scale;
			value += 0.5; // 四舍五入
			getSendTcpEvent().sendGesture((int) value, sRect.left, sRect.top,
					sRect.width(), sRect.height());
		}
	}

	/**
	 * Keeps source point (x, y) at the same view position it had before the zoom. The visible
	 * source size is the view size divided by scale; along any axis where that exceeds the server
	 * screen, dRect is shrunk and centred. For example, with a 1000x500 view, a 2000x1000 screen
	 * and scale 0.25, dRect becomes (250,125,750,375) and sRect covers the whole screen.
	 */
	private void applyScaleAt(float scale, int x, int y) {
		if (scale < 0)
			return;
		// Computed with the old rects and old scale, before anything changes.
		Point p = toScreenPoint(x, y);
		try {
			int oldW = getWidth();
			int oldH = getHeight();
			int newW = Math.round(oldW / scale);
			int newH = Math.round(oldH / scale);
			dRect.set(0, 0, getWidth(), getHeight());
			if (newW > screenRealRect.width()) {
				int offsetX = (getWidth() - Math.round(screenRealRect.width()
						* scale)) / 2;
				dRect.left += offsetX;
				dRect.right -= offsetX;
				newW = screenRealRect.width();
			}

			if (newH > screenRealRect.height()) {
				int offsetY = (getHeight() - Math.round(screenRealRect.height()
						* scale)) / 2;
				dRect.top += offsetY;
				dRect.bottom -= offsetY;
				newH = screenRealRect.height();
			}

			// The anchor's fraction across dRect is applied to the new source width, so that point
			// lands in the same spot.
			int offX = Math.round((p.x - dRect.left) * newW / (float) dRect.width());
			int offY = Math.round((p.y - dRect.top) * newH / (float) dRect.height());
			sRect.set(x - offX, y - offY, x + (newW - offX), y + (newH - offY));

			// Clamps the new rect inside the screen. It sends nothing with a zero offset, so the
			// rect is sent below, with the new scale.
			offsetSourceRect(0, 0);
			// The scale is taken from the final rects, so it matches what drawScreen will actually
			// show.
			this.scale = dRect.height() / (float) sRect.height();
			sendScaleAndRect();
		} catch (NullPointerException e) {
		}
	}

	/**
	 * 按偏移量移动原图的截取区域，并限制在图像范围内
	 * 
	 * @param left
	 *            水平偏移量
	 * @param top
	 *            垂直偏移量
	 */
	private void offsetSourceRect(int left, int top) {
		// Keeps the rect's size and shifts it back inside the screen along any edge it crosses.
		// For example, on a 2000-wide screen, a 1000-wide rect at 1500–2500 moves to 1000–2000.
		try {
			int w = sRect.width();
			int h = sRect.height();
			int x = sRect.left + left;
			int y = sRect.top + top;
			int r = sRect.right + left;
			int b = sRect.bottom + top;
			if (x < 0) {
				r = w;
				x = 0;
			}
			if (r > screenRealRect.width()) {
				x = screenRealRect.width() - w;
				r = screenRealRect.width();
			}
			if (y < 0) {
				b = h;
				y = 0;
			}
			if (b > screenRealRect.height()) {
				y = screenRealRect.height() - h;
				b = screenRealRect.height();
			}
			sRect.set(x, y, r, b);
			if ((left != 0 || top != 0)) {
				sendScaleAndRect();
			}
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Bytes in the current throughput window; updateStats resets it.
	 */
	private long bytesReceived;
	/**
	 * Never reset, so startStream's check sees every byte since the view was created.
	 */
	private long totalBytesReceived;
	private long flowRate;
}
