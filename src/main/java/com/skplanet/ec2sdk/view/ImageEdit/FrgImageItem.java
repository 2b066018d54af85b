/*
 * Shows one image inside an editing fragment and lets the user drag a crop frame over it, then
 * cuts that region out of the bitmap. initCutViewPosition finds where the bitmap sits on screen
 * from the parent layout size, the ratioPair scale and the rotation. On first use it attaches a
 * CuttingView overlay to the activity and places the frame there, either over the whole image or
 * as a centred box of the fixed ratio. onTouch turns overlay touches into updates of the shared
 * cutView* fields, and CuttingView.onDraw reads those same fields. crop asks computeCropArea to
 * map the frame back into bitmap pixels through WorkReport, then builds, saves and reports the
 * cropped bitmap, so setTargetImage, initMatrix and setTargetImageName should come before it.
 */
package com.skplanet.ec2sdk.view.ImageEdit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.activity.ImageEditActivity;
import com.skplanet.ec2sdk.utils.FileUtils;
import com.skplanet.ec2sdk.utils.ViewUtil;
import com.skplanet.ec2sdk.view.PhotoViewer.TransactionListener;
import com.skplanet.ec2sdk.view.gallery.file.FileData;
import com.skplanet.ec2sdk.view.gallery.file.FileManager;
import com.skplanet.ec2sdk.view.gallery.galleryData.MediaManager;

public class FrgImageItem extends Fragment implements View.OnTouchListener {

	/**
	 * Height-to-width ratio of the frame when useRatio is on: frame height always equals frame
	 * width times ratio, so 1 gives a square and 2 a frame twice as tall as wide.
	 */
	float ratio;
	/**
	 * Top padding of img, applied to all four sides when lyPhotoWidth and lyPhotoHeight are
	 * derived.
	 */
	float padding;
	Paint paintBoard;
	Paint paintBackground;
	CuttingView cuttingView;

	/**
	 * 17dp in pixels, used in onDraw to offset the edge handle bitmaps from the frame midpoints.
	 */
	private int dp17;

	private ImageView img;
	/**
	 * Holds the rotation plus the display size and offsets that computeCropArea fills in and crop
	 * reads to convert screen coordinates to bitmap pixels.
	 */
	private WorkReport report;
	private boolean forcedCrop;
	private boolean taskCanceled;

	private View rootView;
	private Context mContext;
	private Bitmap mBmpOriginal;
	private String filePathOriginal;

	float bitmapWidth;
	float bitmapHeight;

	// bit flags for the crop frame edges being dragged
	private final int LINE_LEFT = 0x01;
	/**
	 * The edge bits combine in holdingLine, for example LINE_TOP | LINE_RIGHT while the top-right
	 * corner handle is dragged.
	 */
	private final int LINE_RIGHT = 0x02;
	private final int LINE_TOP = 0x04;
	private final int LINE_BOTTOM = 0x08;
	/**
	 * Not an edge: marks a touch inside the frame that moves the whole frame; setPointbyTouch must
	 * never receive this bit.
	 */
	private final int LINE_CENTER = 0x10;

	/**
	 * Inner size of img, with the padding removed on both sides, used to fit the bitmap.
	 */
	int lyPhotoWidth;
	int lyPhotoHeight;

	/**
	 * First holds the fitted bitmap size; initCutViewPosition then overwrites both with the extent
	 * of the displayed image rectangle, which the drag code uses as a limit.
	 */
	float imgWidth, imgHeight;
	/**
	 * Screen bounds of the displayed image in the parent's coordinates; the crop frame is kept
	 * inside them.
	 */
	float imgleft, imgRight, imgTop, imgBottom;

	/**
	 * cutView* is the crop frame in the same coordinates; dx/dy are the offsets from the touch
	 * point to the frame edges, captured on ACTION_DOWN so a centre drag keeps the frame size.
	 */
	float cutViewBottom, cutViewTop, cutViewRight, cutViewLeft, dx_1, dx_2,
			dy_1, dy_2;

	/**
	 * Non-null once the overlay has been added to the activity, which guards against adding it
	 * twice; onDestroy clears it.
	 */
	RelativeLayout.LayoutParams layoutParam;

	boolean isCutting = false;
	private onViewCreateListener mOnViewCreateListener;
	private objectDeliver mObjectDeliver;
	private onBitmapChangeListener mOnBitmapChangeListener;
	Thread thread = null;
	FileData data = new FileData();
	private FragmentActivity mActivity;
	/**
	 * Bitmask of what the current gesture holds, set by cuttingBar on ACTION_DOWN and extended
	 * with corner bits during a move.
	 */
	int holdingLine = 0;
	/**
	 * Scale from bitmap pixels to screen pixels on x and y; starts at 1,1 and is replaced by
	 * initMatrix.
	 */
	private Pair<Float, Float> ratioPair;
	String fileName;
	String filePath;
	private int position;
	/**
	 * Smallest frame edge length in screen pixels that edge dragging allows.
	 */
	int minSize = 0;

	long rotateButtonTimeStamp = 0;
	/**
	 * Set in ratio mode once the corner handle is grabbed, so resizing continues when the finger
	 * slides off the handle; cleared on ACTION_UP.
	 */
	private boolean moving;
	private Bitmap mBmpViewer;
	boolean useRatio = false;
	/**
	 * Hit areas of the three handles, rewritten on every onDraw, so touches are tested against the
	 * last drawn frame.
	 */
	private Rect strechRect;
	private Rect verticalMoverRect;
	private Rect horizontalMoverRect;
	boolean finished = false;
	/**
	 * Handler on the main looper; initCutViewPosition posts its work here so view sizes are read
	 * on the UI thread.
	 */
	private UiHandler uiWorker = new UiHandler();
	private Rect delRect;
	
	public void setOnViewCreateListener(onViewCreateListener l) {
		this.mOnViewCreateListener = l;
	}

	public void setObjectDeliver(objectDeliver l) {
		this.mObjectDeliver = l;
	}

	public void setOnBitmapChangeListener(onBitmapChangeListener l) {
		this.mOnBitmapChangeListener = l;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.imageitem, null);
		img = (ImageView) rootView.findViewById(R.id.img_edit_main);
		img.post(new Runnable() {

			@Override
			public void run() {

			}
		});
		ratioPair = Pair.create(1f, 1f);
		Bundle args = getArguments();
		// The key must match the spelling used in newInstance, or useRatio silently reads false.
		useRatio = args.getBoolean("uewRatio");
		ratio = args.getFloat("ratio");
		position = args.getInt("position");
		forcedCrop = args.getBoolean("forcedCrop");
		filePathOriginal = args.getString("filePathOriginal");

		mActivity = getActivity();
		dp17 = ViewUtil.dip2px(mActivity, 17);
		paintBoard = new Paint();
		paintBoard.setStyle(Paint.Style.STROKE);
		paintBoard.setColor(ContextCompat
				.getColor(getContext(), R.color.imageedit_paintboard_color));
		paintBoard.setStrokeWidth(ViewUtil.dip2px(getActivity(), 4));

		// The cast requires the host activity to be an ImageEditActivity.
		uiWorker.setActivity((ImageEditActivity) mActivity);
		this.paintBackground = new Paint();
		this.paintBackground.setColor(ContextCompat.getColor(getContext(),
				R.color.imageedit_paint_background));
		// Created hidden here but attached to the activity only in initCutViewPosition.
		this.cuttingView = new CuttingView(mActivity);
		this.cuttingView.setVisibility(View.GONE);
		this.delRect = new Rect();
		strechRect = new Rect();
		verticalMoverRect = new Rect();
		horizontalMoverRect = new Rect();
		// Touches on the overlay are handled by this fragment's onTouch.
		cuttingView.setOnTouchListener(this);
		this.report = new WorkReport();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The listener must be set before the view is created; mBmpOriginal is still null if
		// setTargetImage has not run yet.
		mOnViewCreateListener.onViewCreated(view, mBmpOriginal, this.position);
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Packs the settings into the arguments bundle under the keys that onCreateView reads back.
	 */
	public static FrgImageItem newInstance(int position, String filePath,
			String fileName, String filePathOriginal, boolean useRatio,
			float ratio, boolean forcedCrop) {
		FrgImageItem f = new FrgImageItem();
		Bundle args = new Bundle();
		args.putBoolean("uewRatio", useRatio);
		args.putFloat("ratio", ratio);
		args.putString("filePath", filePath);
		args.putString("filePathOriginal", filePathOriginal);
		args.putString("fileName", fileName);
		args.putInt("position", position);
		args.putBoolean("forcedCrop", forcedCrop);
		f.setArguments(args);
		return f;
	}

	public WorkReport getReport() {
		return report;
	}

	/**
	 * Does nothing for a null bitmap; otherwise posts the layout work to the main looper. With
	 * afterBehavior 1 the overlay is redrawn and shown; any other value only recomputes the frame
	 * and leaves visibility as it was.
	 */
	public void initCutViewPosition(final Bitmap bitmap, final int afterBehavior) {
		if (bitmap != null) {
			uiWorker.post(new Runnable() {
				@Override
				public void run() {
					if (img == null)
						return;
					try {
						if (bitmap != null) {
							bitmapWidth = bitmap.getWidth();
							bitmapHeight = bitmap.getHeight();
						}

						padding = img.getPaddingTop();
						lyPhotoWidth = img.getWidth() - (int) (padding * 2);
						lyPhotoHeight = img.getHeight() - (int) (padding * 2);
						int[] xy = new int[2];
						img.getLocationOnScreen(xy);
						imgWidth = (float) lyPhotoWidth;
						imgHeight = (float) lyPhotoHeight;

						{
							// With forcedCrop the overlay is only as tall as img's parent;
							// otherwise it spans the display height. Either branch runs only while
							// layoutParam is still null.
							if (forcedCrop) {
								if (layoutParam == null) {
									layoutParam = new RelativeLayout.LayoutParams(
											((WindowManager) mActivity
													.getSystemService("window"))
													.getDefaultDisplay()
													.getWidth(),
											((RelativeLayout) img.getParent())
													.getHeight());
									mActivity.addContentView(cuttingView,
											layoutParam);
								}
							}
							if (layoutParam == null) {

								layoutParam = new RelativeLayout.LayoutParams(
										((WindowManager) mActivity
												.getSystemService("window"))
												.getDefaultDisplay().getWidth(),
										((WindowManager) mActivity
												.getSystemService("window"))
												.getDefaultDisplay()
												.getHeight());
								mActivity.addContentView(cuttingView,
										layoutParam);
							}
						}

						// Fits the bitmap to the inner box along the tighter axis. Example: bitmap
						// 2000x1000 in a 1000x800 box gives 1.25 < 2, so width becomes 1000 and
						// height 1000 * 1000/2000 = 500. The else binds to the outer size test, so
						// smaller bitmaps are scaled up the same way.
						if (bitmap != null)
							if (bitmapHeight > lyPhotoHeight
									|| bitmapWidth > lyPhotoWidth)

								if (bitmapHeight / lyPhotoHeight >= bitmapWidth
										/ lyPhotoWidth) {
									imgWidth = bitmapWidth
											* ((float) lyPhotoHeight / bitmapHeight);
									imgHeight = (float) lyPhotoHeight;
								} else {
									imgHeight = bitmapHeight
											* ((float) lyPhotoWidth / bitmapWidth);
									imgWidth = (float) lyPhotoWidth;
								}
							else {
								if (bitmapHeight < lyPhotoHeight
										|| bitmapWidth < lyPhotoWidth)
									if (bitmapHeight / lyPhotoHeight >= bitmapWidth
											/ lyPhotoWidth) {
										imgWidth = bitmapWidth
												* ((float) lyPhotoHeight / bitmapHeight);
										imgHeight = (float) lyPhotoHeight;
									} else {
										imgHeight = bitmapHeight
												* ((float) lyPhotoWidth / bitmapWidth);
										imgWidth = (float) lyPhotoWidth;
									}
							}
						// minSize is the on-screen length of 100 bitmap pixels along the longer
						// side. Example: a 2000-wide bitmap shown 1000 wide gives
						// ceil(1000/2000*100) = 50; it is then capped by the displayed size.
						if (bitmapWidth > bitmapHeight) {
							minSize = (int) Math.ceil(imgWidth / bitmapWidth
									* 100);
						} else {
							minSize = (int) Math.ceil(imgHeight / bitmapHeight
									* 100);
						}
						if (minSize > imgHeight) {
							minSize = (int) imgHeight;
						}
						if (minSize > imgWidth) {
							minSize = (int) imgWidth;
						}
						View p = (View) img.getParent();

						// Centres the bitmap, scaled by ratioPair, in the parent; at 90 and 270
						// degrees the bitmap's width and height swap. Example: parent 1080 wide,
						// scale 0.5, width 2000 gives imgleft (1080-1000)/2 = 40 and imgRight
						// 1040.
						if (report.getRotate() == 90
								|| report.getRotate() == 270) {

							imgleft = (((RelativeLayout) img.getParent())
									.getWidth() - ratioPair.first
									* mBmpOriginal.getHeight()) / 2;
							imgRight = (((RelativeLayout) img.getParent())
									.getWidth() + ratioPair.first
									* mBmpOriginal.getHeight()) / 2;

							imgTop = (((RelativeLayout) img.getParent())
									.getHeight() - ratioPair.second
									* mBmpOriginal.getWidth()) / 2;
							imgBottom = (((RelativeLayout) img.getParent())
									.getHeight() + ratioPair.second
									* mBmpOriginal.getWidth()) / 2;

						} else {

							imgleft = (((RelativeLayout) img.getParent())
									.getWidth() - ratioPair.first
									* mBmpOriginal.getWidth()) / 2;
							imgRight = (((RelativeLayout) img.getParent())
									.getWidth() + ratioPair.first
									* mBmpOriginal.getWidth()) / 2;

							imgTop = (((RelativeLayout) img.getParent())
									.getHeight() - ratioPair.second
									* mBmpOriginal.getHeight()) / 2;
							imgBottom = (((RelativeLayout) img.getParent())
									.getHeight() + ratioPair.second
									* mBmpOriginal.getHeight()) / 2;
						}
						// The frame starts as the whole image; ratio mode narrows it below.
						cutViewLeft = imgleft;
						cutViewRight = imgRight;
						cutViewTop = imgTop;
						cutViewBottom = imgBottom;

						imgWidth = imgRight - imgleft;
						imgHeight = imgBottom - imgTop;
						// Fits the largest centred box of the ratio. Example: image 40..1040 by
						// 500 high, ratio 1: 1000 >= 500, so the frame keeps full height and is
						// 500 wide, spanning 290..790.
						if (useRatio) {
							if (imgWidth * ratio >= imgHeight) {
								cutViewTop = imgTop;
								cutViewBottom = imgBottom;
								cutViewLeft = ((imgleft + imgRight) / 2)
										- imgHeight / (ratio * 2);
								cutViewRight = ((imgleft + imgRight) / 2)
										+ imgHeight / (ratio * 2);
							} else {
								cutViewLeft = imgleft;
								cutViewRight = imgRight;
								cutViewTop = ((imgTop + imgBottom) / 2)
										- imgWidth * ratio / 2;
								cutViewBottom = ((imgTop + imgBottom) / 2)
										+ imgWidth * ratio / 2;
							}
						}
						if (cuttingView != null)
							if (afterBehavior == 1) {
								cuttingView.invalidate();
								cuttingView.setVisibility(View.VISIBLE);
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Stores the context and path, then recomputes the frame from the current bitmap and shows the
	 * overlay.
	 */
	public void selectCropArea(Context context, String filePath,
							   TransactionListener l) {

		this.mContext = context;
		this.filePath = filePath;
		initCutViewPosition(mBmpOriginal, 1);
	}

	/**
	 * Overlay that dims the image outside the frame, outlines the frame and draws the handles; it
	 * also writes the handle hit rectangles into the fragment's fields.
	 */
	private class CuttingView extends View {

		private BitmapFactory.Options options;
		private Bitmap vertical;
		private Bitmap horizontal;
		private Bitmap strecher;
		private Rect rect;

		public CuttingView(Context context) {
			super(context);
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);
			options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			vertical = BitmapFactory.decodeResource(getResources(),
					R.drawable.tp_btn_height_picture_n);
			horizontal = BitmapFactory.decodeResource(getResources(),
					R.drawable.tp_btn_width_picture_n);
			strecher = BitmapFactory.decodeResource(getResources(),
					R.drawable.tp_btn_sides_picture_n);
		}

		/**
		 * Code 100 is the bottom handle, 200 the left handle and 300 the corner handle; flag picks
		 * the pressed or normal drawable, which is decoded again on each call. Other codes do
		 * nothing.
		 */
		public void setPressed(int atlas, boolean flag) {
			if (atlas == 100) {
				vertical = BitmapFactory.decodeResource(
						getResources(),
						flag ? R.drawable.tp_btn_height_picture_p
								: R.drawable.tp_btn_height_picture_n);

			} else if (atlas == 200) {
				horizontal = BitmapFactory.decodeResource(
						getResources(),
						flag ? R.drawable.tp_btn_width_picture_p
								: R.drawable.tp_btn_width_picture_n);
			} else if (atlas == 300) {
				strecher = BitmapFactory.decodeResource(
						getResources(),
						flag ? R.drawable.tp_btn_sides_picture_p
								: R.drawable.tp_btn_sides_picture_n);
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {

			rect = new Rect();
			rect.set((int) cutViewLeft, (int) cutViewTop, (int) cutViewRight,
					(int) cutViewBottom);
			// Four strips dim the image outside the frame: left and right at full image height,
			// then top and bottom between the frame's sides.
			canvas.drawRect(imgleft, imgTop, cutViewLeft, imgBottom,
					paintBackground);
			canvas.drawRect(cutViewRight, imgTop, imgRight, imgBottom,
					paintBackground);
			canvas.drawRect(cutViewLeft, imgTop, cutViewRight, cutViewTop,
					paintBackground);
			canvas.drawRect(cutViewLeft, cutViewBottom, cutViewRight,
					imgBottom, paintBackground);
			canvas.drawRect(rect, paintBoard);

			// The corner handle is centred on the frame's top-right corner.
			canvas.drawBitmap(strecher, cutViewRight - strecher.getWidth() / 2,
					cutViewTop - strecher.getHeight() / 2, null);

			// Hit areas get 5 pixels of slack on each side. They are updated in ratio mode too,
			// where these handles are not drawn; onTouch's ratio branch only acts on LINE_CENTER
			// or the corner area.
			verticalMoverRect.set(
					(int) ((cutViewLeft + cutViewRight) / 2)
							- vertical.getWidth() / 2 - 5,
					(int) cutViewBottom - vertical.getHeight() / 2 - 5, (int) ((cutViewLeft + cutViewRight) / 2
							+ vertical.getWidth() / 2) + 5,
					(int) (cutViewBottom + vertical.getHeight() / 2) + 5);
			horizontalMoverRect.set(
					(int) cutViewLeft - horizontal.getWidth() / 2 - 5,
					(int) ((cutViewTop + cutViewBottom) / 2)
							- horizontal.getHeight() / 2 - 5,
					(int) (cutViewLeft + horizontal.getWidth() / 2) + 5,
					(int) ((cutViewTop + cutViewBottom) / 2)
							+ horizontal.getHeight() / 2 + 5);

			// Edge handles are drawn only in free mode; ratio mode resizes from the corner alone.
			if (!useRatio) {
				canvas.drawBitmap(
						vertical,
						((cutViewRight + cutViewLeft) / 2) - dp17,
						cutViewBottom - vertical.getHeight() / 2,
						null);
				canvas.drawBitmap(horizontal, cutViewLeft
								- horizontal.getWidth() / 2,
						((cutViewBottom + cutViewTop) / 2) - dp17, null);
			}

			{
				// The corner hit area is exactly the drawn handle bitmap, without slack.
				int x = (int) (cutViewRight - strecher.getWidth() / 2);
				int y = (int) (cutViewTop - strecher.getHeight() / 2);
				int w = strecher.getWidth();
				int h = strecher.getHeight();
				strechRect.set(x, y, x + w, y + h);
			}
		}
	}

	/**
	 * curDirectionWidth and curDirectionHeight are the displayed image size along the bitmap's own
	 * width and height axes; the paddings are the screen offsets crop subtracts before scaling to
	 * pixels.
	 */
	public class WorkReport {
		private int rotate = 0;
		private int Numfilter = 0;
		private boolean worked = false;
		private float curDirectionWidth = 0.f;
		private float curDirectionHeight = 0.f;
		private float widthPadding = 0.f;
		private float heightPadding = 0.f;

		public int getRotate() {
			return rotate;
		}

		/**
		 * Only the rotation and the worked flag are cleared; direction sizes and paddings keep
		 * their values until computeCropArea runs again.
		 */
		public void reset() {
			rotate = 0;
			worked = false;
		}

		public float getCurDirectionWidth() {
			return curDirectionWidth;
		}

		public void setCurDirectionWidth(float curDirectionWidth) {
			this.curDirectionWidth = curDirectionWidth;
		}

		public float getCurDirectionHeight() {
			return curDirectionHeight;
		}

		public void setCurDirectionHeight(float curDirectionHeight) {
			this.curDirectionHeight = curDirectionHeight;
		}

		public void setWidthPadding(float i) {
			this.widthPadding = i;

		}

		public void setHeightPadding(float i) {
			this.heightPadding = i;
		}

		public float getWidthPadding() {
			return widthPadding;
		}

		public float getHeightPadding() {
			return heightPadding;
		}
	}

	/**
	 * Tests the bottom handle first, then the left handle, then the frame interior with strict
	 * bounds; a point on both handles counts as bottom, and a miss returns 0. The corner handle is
	 * tested later, in onTouch.
	 */
	public int cuttingBar(float x, float y) {
		int ret = 0;

		if (verticalMoverRect.contains((int) x, (int) y)) {
			cuttingView.setPressed(100, true);
			ret = LINE_BOTTOM;
		} else if (horizontalMoverRect.contains((int) x, (int) y)) {
			cuttingView.setPressed(200, true);
			ret = LINE_LEFT;
		} else if (x < cutViewRight && x > cutViewLeft && y < cutViewBottom
				&& y > cutViewTop) {
			ret = LINE_CENTER;
		}

		return ret;
	}

	/**
	 * Moves one edge bit per pass, in the order left, right, top, bottom, clearing that bit until
	 * none is left. Each edge is clamped between the image bound and the opposite edge minus
	 * minSize. Example: bottom 600, minSize 50, y 580 sets the top to 550.
	 */
	private void setPointbyTouch(float x, float y, int line) {
		float v;
		float min_v = 0, max_v = 0, t;
		while (line != 0) {
			v = 0;
			if ((line & LINE_LEFT) != 0) {
				v = x;
				min_v = imgleft;
				max_v = cutViewRight - minSize;
			} else if ((line & LINE_RIGHT) != 0) {
				v = x;
				min_v = cutViewLeft + minSize;
				max_v = imgRight;
			} else if ((line & LINE_TOP) != 0) {
				v = y;
				min_v = imgTop;
				max_v = cutViewBottom - minSize;
			} else if ((line & LINE_BOTTOM) != 0) {
				v = y;
				min_v = cutViewTop + minSize;
				// imgTop + imgHeight equals imgBottom once initCutViewPosition has run.
				max_v = imgTop + imgHeight;
			}
			t = v;
			if (t < min_v) {
				t = min_v;
			} else if (t > max_v) {
				t = max_v;
			}

			if ((line & LINE_LEFT) != 0) {
				cutViewLeft = t;
				line &= ~LINE_LEFT;
			} else if ((line & LINE_RIGHT) != 0) {
				cutViewRight = t;
				line &= ~LINE_RIGHT;
			} else if ((line & LINE_TOP) != 0) {
				cutViewTop = t;
				line &= ~LINE_TOP;
			} else if ((line & LINE_BOTTOM) != 0) {
				cutViewBottom = t;
				line &= ~LINE_BOTTOM;
			}
		}
	}

	/**
	 * Moves the frame with the finger using the offsets saved on ACTION_DOWN, then pushes it back
	 * inside the image without changing its size. Example: imgRight 1040, dx_1 -100, dx_2 200, x
	 * 900 gives right 1100, so right becomes 1040 and left 740, keeping the width at 300.
	 */
	private void dragCropImgbyTouch(float x, float y) {
		float temp_x_1 = x + dx_1;
		cutViewLeft = temp_x_1;

		float temp_x_2 = x + dx_2;
		cutViewRight = temp_x_2;

		float temp_y_1 = y + dy_1;
		cutViewTop = temp_y_1;

		float temp_y_2 = y + dy_2;
		cutViewBottom = temp_y_2;

		if (temp_x_2 > imgRight) {
			cutViewLeft = imgRight - dx_2 + dx_1;
			cutViewRight = imgRight;
		} else if (temp_x_1 < imgleft) {
			cutViewLeft = imgleft;
			cutViewRight = imgleft - dx_1 + dx_2;
		}

		// The vertical axis is clamped on its own, so a frame can be pushed back on both axes in
		// one move.
		if (temp_y_2 > imgTop + imgHeight) {
			cutViewTop = imgTop + imgHeight - dy_2 + dy_1;
			cutViewBottom = imgTop + imgHeight;
		} else if (temp_y_1 < imgTop) {
			cutViewTop = imgTop;
			cutViewBottom = imgTop - dy_1 + dy_2;
		}
	}

	public void initCropView() {
		this.cuttingView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Maps the frame to bitmap pixels on img's queue. Example at rotation 0: bitmap 2000 wide
	 * shown 1000 wide at imgleft 40, frame left 290 gives x = 2000 * 250/1000 = 500. img must be
	 * non-null here; a phcrop crop sets it to null.
	 */
	public void crop(final Context context, final TransactionListener l, final boolean phcrop) {

		mContext = context;
		cuttingView.setVisibility(View.GONE);

		img.post(new Runnable() {
			@Override
			public void run() {
				RectF rect = computeCropArea();
				if (rect != null) {
					int x = (int) (bitmapWidth * ((rect.left - report.getWidthPadding()) / report.getCurDirectionWidth()));
					int y = (int) (bitmapHeight * ((rect.top - report.getHeightPadding()) / report.getCurDirectionHeight()));
					int w = (int) (bitmapWidth * (Math.abs(rect.right-rect.left) / report.getCurDirectionWidth()));
					int h = (int) (bitmapHeight * (Math.abs(rect.bottom-rect.top) / report.getCurDirectionHeight()));

					// Caps the width and height first; correction then limits them to what is left
					// after the origin.
					w = (int) ((x + w) > bitmapWidth ? bitmapWidth : w);
					h = (int) ((y + h) > bitmapHeight ? bitmapHeight : h);

					try {
						Matrix matrix = new Matrix();
						// The rotation is applied to the cut region while the new bitmap is
						// created.
						matrix.setRotate(report.getRotate());
						Rect corr = correction(bitmapWidth, bitmapHeight, x, y, w, h);
						Bitmap dstBmp = Bitmap.createBitmap(mBmpOriginal, corr.left, corr.top,
								corr.right, corr.bottom, matrix, true);
						// With phcrop the old bitmap is recycled unless createBitmap returned the
						// same object, and img is dropped, so later computeCropArea calls return
						// null.
						if (phcrop) {
							if (mBmpOriginal != dstBmp)
								mBmpOriginal.recycle();
							img = null;
						}
						mBmpOriginal = dstBmp;
						// The result is written to the crop temp folder under fileName, which
						// setTargetImageName must have set; the TransactionListener then gets code
						// 1 and the path in the second temp folder.
						MediaManager.SaveBitmapToFileCache(mBmpOriginal,
								FileUtils.getCropTempFolder() + fileName);
						mOnBitmapChangeListener.onBitmapChange(FileUtils.getCropTempFolder() + fileName, fileName);
						report.reset();
						l.onActionDone(1, FileUtils.getCropTempCopy2Folder() + fileName, null);
					} catch (OutOfMemoryError e) {
						FileManager.clearAllFileCache();
						System.gc();
					}
					isCutting = false;
				}
			}
		});
	}

	// returns left/top as origin and right/bottom as width/height, clamped to the bitmap
	private Rect correction(float bitmapWidth, float bitmapHeight, int x, int y, int w, int h) {
		// Example: x -10, w 300 gives left 0 and width 300; x 1900, w 300 in a 2000-wide bitmap
		// gives width 100.
		Rect rect = new Rect();

		if (x < 0) {
			rect.left = 0;
		} else {
			rect.left = x;
		}

		if ((x + w) > (int) bitmapWidth) {
			rect.right = (int) bitmapWidth - rect.left;
		} else {
			rect.right = w;
		}

		if (y < 0) {
			rect.top = 0;
		} else {
			rect.top = y;
		}

		if ((y + h) > (int) bitmapHeight) {
			rect.bottom = (int) bitmapHeight - rect.top;
		} else {
			rect.bottom = h;
		}

		return rect;
	}

	/**
	 * Returns null without img or a bitmap. It recomputes the displayed bounds, stores their size
	 * in report, and expresses the frame in the unrotated bitmap's axes; a rotation other than 0,
	 * 90, 180 or 270 yields an all-zero rect and leaves the paddings unchanged.
	 */
	private RectF computeCropArea() {
		RectF rect = new RectF();
		if (img != null && mBmpOriginal != null) {
			if (report.getRotate() == 90 || report.getRotate() == 270) {

				float l = (((RelativeLayout) img.getParent()).getWidth() - ratioPair.first
						* mBmpOriginal.getHeight()) / 2;
				float r = (((RelativeLayout) img.getParent()).getWidth() + ratioPair.first
						* mBmpOriginal.getHeight()) / 2;

				float t = (((RelativeLayout) img.getParent()).getHeight() - ratioPair.second
						* mBmpOriginal.getWidth()) / 2;
				float b = (((RelativeLayout) img.getParent()).getHeight() + ratioPair.second
						* mBmpOriginal.getWidth()) / 2;
				// At 90 or 270 degrees the displayed height runs along the bitmap's width, so the
				// two sizes are stored swapped.
				report.setCurDirectionWidth(b - t);
				report.setCurDirectionHeight(r - l);
			} else {
				float l = (((RelativeLayout) img.getParent()).getWidth() - ratioPair.first
						* mBmpOriginal.getWidth()) / 2;
				float r = (((RelativeLayout) img.getParent()).getWidth() + ratioPair.first
						* mBmpOriginal.getWidth()) / 2;

				float t = (((RelativeLayout) img.getParent()).getHeight() - ratioPair.second
						* mBmpOriginal.getHeight()) / 2;
				float b = (((RelativeLayout) img.getParent()).getHeight() + ratioPair.second
						* mBmpOriginal.getHeight()) / 2;
				report.setCurDirectionWidth(r - l);
				report.setCurDirectionHeight(b - t);
			}

			switch (report.getRotate()) {
			case 0:
				rect.set(cutViewLeft, cutViewTop,
						cutViewRight, cutViewBottom);
				report.setWidthPadding(imgleft);
				report.setHeightPadding(imgTop);
				break;
			// At 90 degrees y is measured back from imgRight, so only the x offset needs a
			// padding; at 180 both axes are measured from the far edges, so both paddings are 0.
			case 90:
				rect.set(cutViewTop, imgRight - cutViewRight, cutViewBottom,
						imgRight - cutViewLeft);
				report.setWidthPadding(imgTop);
				report.setHeightPadding(0);
				break;
			case 180:
				rect.set(imgRight - cutViewRight, imgBottom - cutViewBottom,
						imgRight - cutViewLeft, imgBottom - cutViewTop);
				report.setWidthPadding(0);
				report.setHeightPadding(0);
				break;
			case 270:
				rect.set(imgBottom - cutViewBottom, cutViewLeft, imgBottom
						- cutViewTop, cutViewRight);
				report.setWidthPadding(0);
				report.setHeightPadding(imgleft);
				break;
			}
		} else {
			rect = null;
		}
		return rect;
	}

	@Override
	public void onDestroy() {
		// The overlay was added to the activity's content rather than this fragment's view, so it
		// has to be removed from its parent here. Both bitmaps are recycled, including one passed
		// in through setTargetImage.
		if (cuttingView != null && cuttingView.getParent() != null) {
			((ViewGroup) cuttingView.getParent()).removeView(cuttingView);
		}
		layoutParam = null;
		if (mBmpOriginal != null && !mBmpOriginal.isRecycled()) {
			mBmpOriginal.recycle();
		}
		if (mBmpViewer != null && !mBmpViewer.isRecycled()) {
			mBmpViewer.recycle();
		}
		mBmpOriginal = null;
		mBmpViewer = null;
		super.onDestroy();
	}

	public void setTargetImageName(String string) {
		this.fileName = string;
	}

	/**
	 * Recomputes the frame for the new bitmap without showing the overlay.
	 */
	public void setTargetImage(Bitmap bitmap) {
		mBmpOriginal = bitmap;
		initCutViewPosition(mBmpOriginal, 0);
	}

	public interface objectDeliver {

	}

	public interface onViewCreateListener {
		void onViewCreated(View v, Bitmap bm, int position);
	}

	public interface onBitmapChangeListener {
		void onBitmapLoaded(int position, Bitmap bm);

		void onBitmapChange(String srcFilePath, String destFilePath);
	}

	public Bitmap getBitmapOriginal() {
		return mBmpOriginal;
	}

	public Bitmap getBitmapViewer() {
		return mBmpViewer == null ? mBmpOriginal : mBmpViewer;
	}

	/**
	 * Message what 33 with arg2 100 recomputes the frame without showing the overlay; every other
	 * message is ignored.
	 */
	private class UiHandler extends Handler {
		ImageEditActivity activity;

		public UiHandler() {
			super(Looper.getMainLooper());
		}

		void setActivity(ImageEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			int viewCode = msg.what;
			switch (viewCode) {
			case 33:
				switch (msg.arg2) {
				case 100:
					initCutViewPosition(mBmpOriginal, 0);
					break;
				default:
				}
				break;
			}
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	float[] matrixPointer = { 0f, 0f, 0f, 1f, 1f, 1f, 1f, 0f };

	/**
	 * Only stores the scale; the frame picks it up the next time initCutViewPosition or
	 * computeCropArea runs.
	 */
	public void initMatrix(float width, float height) {
		ratioPair = Pair.create(width, height);
	}

	/**
	 * Returns false if the task was cancelled, the bitmap is recycled, or createBitmap fails. On
	 * success the whole bitmap is rotated by report's angle and written to path. Both the source
	 * and the copy end up recycled, so any later call returns false.
	 */
	public boolean saveImage(String path) {
		Bitmap viewerBitmap = getBitmapViewer();
		synchronized (viewerBitmap) {
			if (taskCanceled || viewerBitmap.isRecycled()) {
				return false;
			}
			Matrix matrix = new Matrix();
			matrix.setRotate(report.getRotate());
			Bitmap newBitmap;
			try {
				newBitmap = Bitmap.createBitmap(viewerBitmap, 0, 0,
						getBitmapViewer().getWidth(),
						getBitmapViewer().getHeight(), matrix, true);
			} catch (OutOfMemoryError e) {
				FileManager.clearAllFileCache();
				System.gc();
				e.printStackTrace();
				return false;
			} catch (RuntimeException e) {
				e.printStackTrace();
				return false;
			}
			if (viewerBitmap != newBitmap) {
				viewerBitmap.recycle();
			}
			MediaManager.SaveBitmapToFileCache(newBitmap, path);
			newBitmap.recycle();
			return true;
		}
	}

	/**
	 * Makes later saveImage calls return false; nothing in this class clears the flag.
	 */
	public void setCancel() {
		taskCanceled = true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		float x = e.getX();
		float y = e.getY();

		// Only touches on the overlay are handled; every other view gets false.
		if (v.getId() != R.id.hlv_imgcrop_filter) {
			if (v == cuttingView) {
				// Returning true on ACTION_DOWN is what makes the overlay receive the following
				// MOVE events.
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					holdingLine = cuttingBar(x, y);
					if (holdingLine == LINE_CENTER) {
						this.dx_1 = cutViewLeft - x;
						this.dx_2 = cutViewRight - x;
						this.dy_1 = cutViewTop - y;
						this.dy_2 = cutViewBottom - y;
					}
					return true;
				} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
					// In free mode, touching or holding the corner ORs in the top and right bits.
					// holdingLine keeps them until the next ACTION_DOWN, so setPointbyTouch moves
					// the top to y and the right to x.
					if (!useRatio) {
						if (holdingLine == LINE_CENTER) {
							dragCropImgbyTouch(x, y);
						} else {
							if (strechRect.contains((int) x, (int) y)
									|| moving) {
								cuttingView.setPressed(300, true);
								holdingLine |= LINE_TOP;
								holdingLine |= LINE_RIGHT;
							}
							setPointbyTouch(x, y, holdingLine);
						}
					} else {
						// Ratio resize keeps left and bottom fixed and sets width to height /
						// ratio. Example: ratio 1, left 290, bottom 600, imgTop 100, minSize 50, y
						// 300 sets top 300 and right 590. A y past bottom - minSize matches no
						// branch, so the frame is left unchanged.
						if (strechRect.contains((int) x, (int) y) || moving) {
							moving = true;
							cuttingView.setPressed(300, true);
							if (y >= imgTop && y <= cutViewBottom - minSize
									&& imgRight >= cutViewLeft
											+ (cutViewBottom - y) / ratio) {
								cutViewTop = y;
								cutViewRight = cutViewLeft
										+ (cutViewBottom - cutViewTop) / ratio;
							} else if (y < imgTop
									&& imgRight >= cutViewLeft
											+ (cutViewBottom - y) / ratio) {
								cutViewTop = imgTop;
								cutViewRight = cutViewLeft
										+ (cutViewBottom - cutViewTop) / ratio;
							} else if (y >= imgTop
									&& imgRight < cutViewLeft
											+ (cutViewBottom - y) / ratio) {
								cutViewRight = imgRight;
								cutViewTop = cutViewBottom
										- (cutViewRight - cutViewLeft) * ratio;
							}
						} else {
							// The same clamped centre drag as dragCropImgbyTouch, checked against
							// the image bounds before the frame is moved.
							if (holdingLine == LINE_CENTER) {
								if (dx_2 + x <= imgRight
										&& dx_1 + x >= imgleft) {
									cutViewLeft = dx_1 + x;
									cutViewRight = dx_2 + x;
								}
								else if (dx_2 + x > imgRight) {
									cutViewLeft = imgRight - dx_2 + dx_1;
									cutViewRight = imgRight;
								}
								else if (dx_1 + x < imgleft) {
									cutViewLeft = imgleft;
									cutViewRight = imgleft - dx_1 + dx_2;
								}
								if (dy_2 + y <= imgTop + imgHeight
										&& dy_1 + y >= imgTop) {
									cutViewTop = dy_1 + y;
									cutViewBottom = dy_2 + y;
								}
								else if (dy_2 + y > imgTop + imgHeight) {
									cutViewTop = imgTop + imgHeight - dy_2 + dy_1;
									cutViewBottom = imgTop + imgHeight;
								}
								else if (dy_1 + y < imgTop) {
									cutViewTop = imgTop;
									cutViewBottom = imgTop - dy_1 + dy_2;
								}
							}
						}
					}
					cuttingView.invalidate();
					return true;
				} else if (e.getAction() == MotionEvent.ACTION_UP) {
					// Ends the gesture: the corner latch is released and all three handles go back
					// to their normal images.
					moving = false;
					cuttingView.setPressed(100, false);
					cuttingView.setPressed(200, false);
					cuttingView.setPressed(300, false);
					cuttingView.invalidate();
					return true;
				}
				// Other actions, including ACTION_CANCEL, return false without resetting moving or
				// the handle images.
				return false;
			} else {
				return false;
			}
		}
		return false;
	}
}
