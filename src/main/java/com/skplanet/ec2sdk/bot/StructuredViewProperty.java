/*
 * Turns JSON property objects into settings on Android views for structured chat content.
 * applyProperties first merges style defaults looked up by the "comp" path, then walks every key
 * and hands it to an apply helper that sets text, sizes, colours, backgrounds, layout params,
 * gravity, images or listeners. Three listener instances are shared by all configured views: click
 * and long-click both forward actions through StructuredViewAction.onDispatch, and touch gives
 * press feedback. Horizontal scroll offsets and edit box text are saved by view id through
 * getValueById/setValueById, so a view configured again gets its earlier state back. clear()
 * empties these stores.
 */
package com.skplanet.ec2sdk.bot;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.io.json.JsonArray;
import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.io.json.JsonValue;
import com.skplanet.ec2sdk.manager.EventManager;
import com.skplanet.ec2sdk.utils.DebugUtils;
import com.skplanet.ec2sdk.utils.FileUtils;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.utils.ViewUtil;
import com.skplanet.ec2sdk.view.TalkPlusEditText;
import com.skplanet.ec2sdk.view.imageview.ImageManager;
import com.skplanet.ec2sdk.view.imageview.TalkPlusImageView;
import com.skplanet.ec2sdk.view.smt.CouponView;
import com.skplanet.ec2sdk.view.smt.GradeView;
import com.skplanet.ec2sdk.view.smt.LikeView;
import com.skplanet.ec2sdk.view.smt.OldPriceView;
import com.skplanet.ec2sdk.view.smt.PriceView;
import com.skplanet.ec2sdk.view.smt.TalkPlusButton;
import com.skplanet.ec2sdk.view.smt.TalkPlusHorizontalScrollView;
import com.squareup.picasso.Picasso;

import java.util.StringTokenizer;

/**
 * Each instance holds its own listener objects, which close over mCallback and getUUID() from the
 * base class, so every view configured by one instance dispatches with the same callback and UUID.
 */
public class StructuredViewProperty extends StructuredViewPropertyBase {
	/**
	 * Dims the view to 70% alpha on press and restores it on release or cancel. Returning false
	 * lets the event carry on to the click listener. It is attached only by applyClickable, and
	 * only to some LinearLayouts.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// setAlpha exists from API 11, so older devices get no press feedback.
				if (Build.VERSION.SDK_INT >= 11)
					v.setAlpha(0.7f);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (Build.VERSION.SDK_INT >= 11)
					v.setAlpha(1f);
				break;
			}

			return false;
		}
	};

	/**
	 * Reads the text that applyClipBoard stored under R.id.clip_board_value and dispatches a
	 * {"type":"clip_board"} action with a {"clipboard": text} payload. It returns true even when
	 * nothing is dispatched, which consumes the long press so no click follows it.
	 */
	private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			JsonObject option = new JsonObject();
			String clipboardVal = (String) v.getTag(R.id.clip_board_value);

			if (!TextUtils.isEmpty(clipboardVal)) {
				JsonObject clipObj = new JsonObject();

				try {
					clipObj.put("clipboard", clipboardVal);

					option.put("type", "clip_board");
					StructuredViewAction.onDispatch(option, mCallback, getUUID(), clipObj.toString(), null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return true;
		}
	};

	/**
	 * The tag is the property object that applyClickable stored. For buttons, any missing "txt" is
	 * filled with the button's label before dispatch. Without an "action" array it goes on the tag
	 * itself; otherwise it goes on each action entry. For example, label "Buy" with tag
	 * {"action":[{"type":"x"}]} makes the entry {"type":"x","txt":"Buy"}. The tag is changed in
	 * place, so later clicks already find the txt.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view instanceof TalkPlusButton) {
				if (view.getTag() instanceof JsonObject) {
					JsonObject tag;
					try {
						tag = (JsonObject) view.getTag();

						if (tag.has("action") == false) {
							if (tag.has("txt") == false) {
								tag.put("txt", ((TalkPlusButton) view).getText().toString());
							}
						} else {
							JsonArray action = tag.getArray("action");
							for (int i = 0; i < action.length(); ++i) {
								JsonObject object = action.get(i).asObject();
								if (object.has("txt") == false) {
									object.put("txt", ((TalkPlusButton) view).getText().toString());
								}
							}
						}
					} catch (Exception e) {
						DebugUtils.log(e);
					}
				}
			} else if (view instanceof LikeView) {
				// A LikeView dispatches its own input and action and returns. If that throws,
				// control falls through to the generic dispatch below.
				try {
					JsonObject input = ((LikeView) view).getInput();
					JsonObject option = ((LikeView) view).getAction();

					StructuredViewAction.onDispatch(view.getTag(), mCallback, getUUID(), input.toString(), option.toString());
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The JSON of all saved edit box values is passed along, so an action can carry what
			// the user typed.
			StructuredViewAction.onDispatch(view.getTag(), mCallback, getUUID(), getEditValues().toString(), null);
		}
	};

	public static void init() {
		clear();
	}

	/**
	 * mSavedValues and mExpandableValues are static, so this resets saved state for every
	 * instance. The scroll view class keeps its own static state and is reset too.
	 */
	public static void clear() {
		if (mSavedValues != null)
			mSavedValues.clear();

		if (mExpandableValues != null)
			mExpandableValues.clear();

		TalkPlusHorizontalScrollView.clear();

	}

	/**
	 * 체팅창 프로피티를 설정하는 함수
	 * 
	 * @param view
	 * @param property
	 * @param ownerKey
	 * @return 태그 아이디
	 * @throws Exception
	 */
	String applyProperties(View view, JsonObject property, String ownerKey) throws Exception {
		// Stays "" unless a "tag_id" key is seen. This is the method's result.
		String tagid = "";

		// Any exception from a helper is logged and stops the remaining keys. The tag id found so
		// far is still returned.
		try {
			// base속성 적용
			applyStyles(property);

			// 모든 프로퍼티 속성을 적용
			for (String key : property.names()) {
				// Keys are handled in the order property.names() gives. When two keys target the
				// same setting, such as "gravity" and "align", the later one wins.
				JsonValue value = property.get(key);
				switch (key) {
					// "value" is read by the comp-specific parsers, for example applyCouponVal, so
					// it is skipped here.
					case "value":
						break;
					// Both spellings go to applyClickable, which rewrites an "a-value" object into
					// an "action" array.
					case "action":
					case "a-value":
						applyClickable(view, key, property);
						break;

					case "title":
					case "txt":
						applyText(view, value.asString());
						break;

					case "text_size":
					case "size":
						applyTextSize(view, value.asString());
						break;

					case "text_color":
					case "color":
						applyTextColor(view, value.asString());
						break;

					case "background_image":
					case "background":
						applyBackground(view, value);
						break;

					case "width":
						applyWidth(view, value.asString());
						break;

					case "height":
						applyHeight(view, value.asString());
						break;

					case "minHeight":
						applyMinHeight(view, value.asString());
						break;

					case "minWidth":
					case "width_min":
						applyMinWidth(view, value.asString());
						break;

					case "maxWidth":
						applyMaxWidth(view, value.asString());
						break;

					case "gravity":
						applyAlign(view, value.asString());
						break;

					case "weight":
						applyWeight(view, value);
						break;

					case "image":
					case "icon":
						applyDrawableLeft(view, value.asString());
						break;

					case "right_image":
						applyDrawableRight(view, value.asString());
						break;

					case "padding":
						applyPadding(view, value.asString());
						break;

					case "url":
						applyImage(view, value.asString());
						break;

					case "margin":
						applyMargin(view, value.asString());
						break;

					case "margin_left":
						applyMarginLeft(view, value.asString());
						break;

					case "margin_right":
						applyMarginRight(view, value.asString());
						break;

					case "margin_bottom":
						applyMarginBottom(view, value.asString());
						break;

					case "bold":
						applyBold(view, value.asString());
						break;

					case "align":
					case "horizon-align":
					case "vertical-align":
						applyAlign(view, value.asString());
						break;

					case "line":
						applyMaxLine(view, value.asString());
						break;

					case "a-type":
						break;

					// applyStyles has already cut "comp" down to the part before the first slash,
					// so this switch sees base names such as "line" or "editbox".
					case "comp":
						appendHash(value);
						appendHash(ownerKey);

						switch (value.asString()) {
							case "line":
								applyLine(view, ownerKey);
								break;

							case "blank":
								applyTrans(view, ownerKey);
								applyHeight(view, ownerKey);
								break;

							case "horizon":
								applyScrollChanged(view);
								break;

							// Suggestions are turned off, then the box is wired to save its text
							// by view id.
							case "editbox":
								applyEditTextInputType(view, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
								applyEditTextChanged(view);
								break;

							case "coupon":
								applyCouponVal(view, property);
								break;

							// When expandable mode is on, the layout is hidden and the method
							// returns "" at once. Remaining keys are not applied, and any tag id
							// is dropped.
							case "layout":
								if (applyVisibility(view, mExpandableEnabled))
									return "";
								break;

							case "like":
								applyLike(view, property);
								break;

							case "price":
								applyPrice(view, property);
								break;

							case "grade":
								applyGrade(view, property);
								break;

							case "custom":
								applyCustom(view, property);
								break;
						}
						break;

					case "orientation":
						applyOrientation(view, value);
						break;

					case "placeholder":
						applyPlaceholder(view, value.asString());
						break;

					case "placeholder_color":
						applyPlaceholderColor(view, value.asString());
						break;

					case "bgcolor":
						// The corner radius comes from the sibling "radius" key and defaults to
						// "0". A non-numeric radius throws into the outer catch, which stops the
						// keys that follow. For example, radius "8" gives 8dp corners.
						String radius = property.getString("radius", "0");
						applyBackground(view, value, Integer.parseInt(radius));
						break;

					case "tag_id":
						tagid = applyTagId(view, value.asString());
						break;

					case "maxlength":
						applyMaxLength(view, value.asString());
						break;
					case "strike":
						applyStrike(view, value.asString());
						break;

					case "divider":
						applyDivider(view, value.asString());
						break;

					case "clipboard":
						applyClipBoard(view, value.asString());
						break;
					case "fill_parent":
						applyFillParent(view, value.asString());
						break;
					default:
						break;
				}
			}
		} catch (Exception e) {
			DebugUtils.log(e);
		}

		return tagid;
	}

	/**
	 * Any non-empty value other than "n" sets the height to MATCH_PARENT. It expects the view to
	 * already have layout params, since no default is made here.
	 */
	private void applyFillParent(View view, String s) {
		if (view == null || TextUtils.isEmpty(s) == true || s.equals("n") == true)
			return;

		ViewGroup.LayoutParams param = view.getLayoutParams();
		param.height = ViewGroup.LayoutParams.MATCH_PARENT;
		view.setLayoutParams(param);
	}

	/**
	 * With no "s-type" the empty string matches no case and nothing is applied.
	 */
	private void applyCustom(View view, JsonObject property) throws Exception {
		String sType = "";

		if (property.has("s-type"))
			sType = property.getString("s-type");

		switch (sType) {
			case "grade":
				applyGrade(view, property);
				break;
			case "price":
				applyOldPriceVal(view, property);
				break;
		}
	}

	/**
	 * Returns true only when the view was hidden, and the caller uses that to stop. A null view
	 * returns false.
	 */
	private Boolean applyVisibility(View view, Boolean expandableEnabled) throws Exception {
		if (view == null) {
			return false;
		}

		view.setVisibility(expandableEnabled ? View.GONE : View.VISIBLE);

		return expandableEnabled;
	}

	private void applyOldPriceVal(View view, JsonObject property) {
		if (view instanceof OldPriceView)
			((OldPriceView) view).parse(property);
	}

	private void applyPrice(View view, JsonObject property) {
		if (view instanceof PriceView)
			((PriceView) view).parse(property);
	}

	private void applyDivider(View view, String divider) {
		if (view instanceof TalkPlusButton) {
			((TalkPlusButton) view).setDivider(divider);
		}
	}

	// long click listener 를 생성
	private void applyClipBoard(View view, String clipText) {
		// An empty text still installs the long-click listener, but a long press on it then
		// dispatches nothing.
		if (view == null)
			return;

		view.setTag(R.id.clip_board_value, clipText);
		view.setOnLongClickListener(mOnLongClickListener);
	}

	private void applyScrollChanged(View view) {
		if (!(view instanceof TalkPlusHorizontalScrollView))
			return;

		final TalkPlusHorizontalScrollView scrollView = ((TalkPlusHorizontalScrollView) view);
		scrollView.setSmoothScrollingEnabled(true);
		scrollView.setFillViewport(true);
		// Old listeners are removed first so that configuring the same view again does not stack
		// them.
		scrollView.clearOnScrollChangedListeners();
		if (Build.VERSION.SDK_INT >= 11) {
			// The saved x offset for this view id is restored after each layout change, once the
			// children have sizes to scroll across.
			scrollView.setOnLayoutChangeListener(new View.OnLayoutChangeListener() {

				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					scrollView.scrollTo(getValueById(v.getId(), Integer.class), 0);
				}
			});
		} else {
			// Before API 11 there is no layout listener, so the offset is restored straight away.
			scrollView.scrollTo(getValueById(view.getId(), Integer.class), 0);
		}

		// Every scroll saves the current x by view id. Reaching the right end while expandable
		// mode is on sets both expandable flags and shows progress. Its runnable moves the saved
		// offset 20dp further and sends event code 12 with this UUID.
		scrollView.addOnScrollChangedListener(new TalkPlusHorizontalScrollView.OnScrollChangedListener() {

			@Override
			public void onScrollChanged(int l, boolean right) {
				setValueById(view.getId(), l);
				if (right && mExpandableEnabled) {
					setExpandableLoad(true);
					setExpandableEnabled(true);

					scrollView.addProgress(new Runnable() {
						@Override
						public void run() {
							setValueById(view.getId(), getValueById(view.getId(), Integer.class) + ViewUtil.dp2px(20));
							EventManager.getInstance().sendEvent(12, getUUID());
						}
					});
				}
			}
		});
	}

	private void applyEditTextInputType(View view, int argument) {
		// The check is against EditText, but the cast is to TalkPlusEditText, so editbox views are
		// expected to be that subclass.
		if (view instanceof EditText) {
			TalkPlusEditText text = ((TalkPlusEditText) view);
			text.setRawInputType(argument);
		}
	}

	private void applyEditTextChanged(final View view) {
		if (view instanceof EditText) {
			TalkPlusEditText text = ((TalkPlusEditText) view);
			// Watchers are cleared before the saved text is restored, so the restore does not
			// reach watchers left from an earlier setup. The new watcher then saves every later
			// edit by view id.
			text.clearTextChangedListeners();
			text.setText(getValueById(view.getId(), String.class));
			text.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					setValueById(view.getId(), s.toString());
				}
			});
		}
	}

	/**
	 * This replaces all existing input filters. A non-numeric length throws NumberFormatException
	 * up to applyProperties.
	 */
	private void applyMaxLength(View view, String value) {
		if (view instanceof EditText) {
			((EditText) view).setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.parseInt(value)) });
		}
	}

	private void applyCouponVal(View view, JsonObject data) throws Exception {
		// The nested "value" object is handed to the coupon view as a JSON string.
		if (view instanceof CouponView && data.has("value")) {
			((CouponView) view).parse(data.getObject("value").toString());
		}
	}

	private void applyLike(View view, JsonObject data) throws Exception {
		if (view instanceof LikeView)
			((LikeView) view).parse(data, getUUID());
	}

	private void applyGrade(View view, JsonObject data) {
		if (view instanceof GradeView)
			((GradeView) view).parse(data);
	}

	private void applyPlaceholderColor(View view, String color) {
		if ((view instanceof EditText)) {
			EditText edit = (EditText) view;
			// The text is emptied and then put back around the hint colour change. Both setText
			// calls also fire watchers such as the one from applyEditTextChanged, which saves ""
			// and then the original text, so the saved value ends unchanged.
			String text = edit.getText().toString();
			edit.setText(null);
			edit.setHintTextColor(StringUtils.convertColor(color));
			edit.setText(text);
		}
	}

	private String applyTagId(View view, String value) {
		if (view != null) {
			// The view keeps the id under R.id.view_tag_id, and applyProperties returns the same
			// string.
			view.setTag(R.id.view_tag_id, value);
		}
		return value;
	}

	private void applyPlaceholder(View view, String value) {
		if (view instanceof EditText) {
			((EditText) view).setHint(value);
		}
	}

	private void applyWeight(View view, JsonValue value) {
		if (view == null) {
			return;
		}

		LinearLayout.LayoutParams param = createLayoutParams(view);
		// Accepts a JSON number or a numeric string such as "1.5". Any other string throws
		// NumberFormatException.
		param.weight = value.isNumber() ? value.asFloat() : Float.parseFloat(value.asString());
		view.setLayoutParams(param);
	}

	private void applyClickable(View view, String key, JsonObject property) throws Exception {
		if (view == null) {
			return;
		}

		JsonArray values = null;
		// An "a-value" object is wrapped into a one-element action array, and a non-empty "input"
		// is copied into "type". For example, {"input":"send"} becomes
		// {"action":[{"input":"send","type":"send"}]}. For the "action" key, the whole property
		// object becomes the tag.
		switch (key) {
			case "a-value":
				values = new JsonArray();

				JsonObject action = property.getObject(key, new JsonObject());
				String type = action.getString("input");
				if (TextUtils.isEmpty(type) == false) {
					action.put("type", type);
				}
				values.add(action);

				property = new JsonObject();
				property.add("action", values);
				break;
		}

		values = property.getArray("action");
		// An empty action array leaves the view without a click listener or tag.
		if (values.length() > 0) {
			view.setTag(property);
			view.setOnClickListener(null);
			view.setOnClickListener(mOnClickListener);

			// Press feedback is added only to LinearLayouts whose serialized action text contains
			// "smt_more_clicked".
			if (values.toString().contains("smt_more_clicked") && view instanceof LinearLayout) {
				view.setOnTouchListener(null);
				view.setOnTouchListener(mOnTouchListener);
			}
		}
	}

	private void applyOrientation(View view, JsonValue value) {
		if (!(view instanceof LinearLayout)) {
			return;
		}

		// Numbers go straight to setOrientation, so only Android's 0 (horizontal) and 1 (vertical)
		// are meaningful. Strings other than the three listed are ignored.
		if (value.isNumber()) {
			((LinearLayout) view).setOrientation(value.asInt());
		} else if (value.isString()) {
			switch (value.asString()) {
				case "horizon":
				case "horizontal":
					((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);
					break;
				case "vertical":
					((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
					break;
			}
		}
	}

	// 몇줄후에 짤리게 할것인가.
	private void applyMaxLine(View view, String str) {
		if (view == null || TextUtils.isEmpty(str)) {
			return;
		}

		int nLinecount;

		try {
			// A non-numeric line count is logged and ignored rather than thrown to the caller.
			nLinecount = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			DebugUtils.log(e);
			return;
		}

		// The TextView branch is checked first, so the button branch runs only for a
		// TalkPlusButton that is not a TextView.
		if (view instanceof TextView) {
			((TextView) view).setMaxLines(nLinecount);
		} else if (view instanceof TalkPlusButton) {
			((TalkPlusButton) view).setMaxLines(nLinecount);
		}
	}

	/**
	 * 이미지 변경
	 * 
	 * @param view
	 * @param src
	 *            이미지 주소
	 */
	private void applyImage(View view, String src) {
		if (view instanceof TalkPlusImageView == false) {
			return;
		}

		// stage 환경에서는 이미지 주소를 프록시 경유로 바꾼다
		if (Conf.isStageState() && src.contains("http://img.shop.example")) {
			src = src.replace("http://", "http://stage.proxy.example/temp_proxy/");
		}

		// GIFs load through ImageManager with the profile placeholder. Other images use Picasso
		// with a transparent placeholder, scaled to fit inside the view.
		if (FileUtils.isGifExtension(src)) {
			ImageManager.with(view.getContext()).load(src).placeholder(R.drawable.sample_profile).into((TalkPlusImageView) view);
		} else {

			// On API 16 and below, Picasso's fade-in is also turned off.
			if (Build.VERSION.SDK_INT <= 16) {
				Picasso.with(view.getContext()).
							load(src)
							.placeholder(R.drawable.no_img_transparent)
							.noFade()
							.fit()
							.centerInside()
							.into(((TalkPlusImageView) view));
			} else {
				Picasso.with(view.getContext()).
							load(src)
							.placeholder(R.drawable.no_img_transparent)
							.fit()
							.centerInside()
							.into(((TalkPlusImageView) view));
			}

		}
	}

	private void applyPadding(View view, String str) {
		if (view == null) {
			return;
		}

		// The value must have exactly four ';'-separated parts in left;top;right;bottom order,
		// such as "4dp;8dp;4dp;8dp". Any other count is ignored.
		String[] paddings = str.split(";");
		if (paddings.length == 4) {
			try {
				view.setPadding((int) ViewUtil.convertDimenToPixel(paddings[0]), // LEFT
						(int) ViewUtil.convertDimenToPixel(paddings[1]), // TOP
						(int) ViewUtil.convertDimenToPixel(paddings[2]), // RIGHT
						(int) ViewUtil.convertDimenToPixel(paddings[3]));// BOTTOM
			} catch (NumberFormatException e) {
				DebugUtils.log(e);
			}
		}
	}

	/**
	 * Merges style map entries for the full "comp" value and then for its part before the first
	 * slash, and writes that shorter form back into the property. For example, "a/b/c" looks up
	 * "a/b/c", then "a", and leaves comp as "a". It runs before the key loop, so the merged keys
	 * are then applied like any others.
	 */
	private void applyStyles(JsonObject property) throws Exception {
		String comp = property.getString("comp");
		while (true) {
			if (StructuredView.sStyleMap.containsKey(comp))
				appendProperty(property, StructuredView.sStyleMap.get(comp).asObject());
			if (comp.contains("/") == false)
				break;

			comp = comp.substring(0, comp.indexOf("/"));
			property.put("comp", comp);
		}
	}

	/**
	 * Icon을 오른쪽에 삽입한다.(image-left-icon > right_icon)
	 * 
	 * @param view
	 * @param str
	 *            이미지디스크립션
	 */
	private void applyDrawableRight(View view, String str) {
		if (view instanceof TalkPlusButton) {
			((TalkPlusButton) view).setCompoundIndicatorDrawables();
		}
	}

	/**
	 * Icon을 왼쪽에 삽입한다.(image-left-icon > icon)
	 * 
	 * @param view
	 * @param str
	 *            이미지디스크립션
	 */
	private void applyDrawableLeft(View view, String str) {
		if (view == null) {
			return;
		}
		// The string is handed to the button, which sets up its own left compound drawable.
		if (view instanceof TalkPlusButton) {
			((TalkPlusButton) view).setCompoundDrawables(str);
		}

	}

	/**
	 * 배경색과 각도를 조절하여 배경을 만든다.
	 * 
	 * @param view
	 * @param value
	 * @param cornerRadius
	 */
	private void applyBackground(View view, JsonValue value, int cornerRadius) {
		if (view == null) {
			return;
		}

		// A zero radius falls back to the plain colour or resource path. Otherwise the colour
		// fills a rectangle whose corner radius is given in dp.
		if (cornerRadius == 0) {
			applyBackground(view, value);
		} else {
			int drawable = StringUtils.convertColor(value.asString());
			// setBackground exists from API 16; older versions use the deprecated setter.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(makeBackgroundDrawable(drawable, cornerRadius));
			} else {
				view.setBackgroundDrawable(makeBackgroundDrawable(drawable, cornerRadius));
			}
		}
	}

	private GradientDrawable makeBackgroundDrawable(int color, int cornerRadius) {
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		// The radius is in dp and is converted to pixels, so 8 becomes dp2px(8).
		gd.setCornerRadius(ViewUtil.dp2px(cornerRadius));
		gd.setColor(color);
		return gd;
	}

	/**
	 * 배경 설정
	 * 
	 * @param view
	 *            적용할 대상 뷰
	 * @param value
	 *            인덱스 or (#FFFFFF)색
	 */
	private void applyBackground(View view, JsonValue value) {
		if (view == null) {
			return;
		}

		// A number is a background index looked up in the drawable cache for mViewType. A string
		// is parsed as a colour.
		if (value.isNumber()) {
			applyBackgroundImage(view, value.asInt());
		} else if (value.isString()) {
			try {
				applyBackgroundColor(view, StringUtils.convertColor(value.asString()));
			} catch (NumberFormatException e) {
				DebugUtils.log(e);
			}
		}
	}

	/**
	 * 배경 이미지
	 * 
	 * @param view
	 *            적용할 대상 뷰
	 * @param resId
	 *            배경 인덱스
	 */
	private void applyBackgroundImage(View view, int resId) {
		if (view == null) {
			return;
		}

		ViewUtil.setDrawable(view, StructuredView.getCachedDrawable(mViewType, resId));
	}

	/**
	 * 배경 색상
	 * 
	 * @param view
	 *            적용할 대상 뷰
	 * @param color
	 *            색상
	 */
	private void applyBackgroundColor(View view, int color) {
		if (view == null) {
			return;
		}

		try {
			// A transparent colour removes the background drawable instead of painting a
			// transparent colour over it.
			if (color == Color.TRANSPARENT) {
				ViewUtil.setDrawable(view, null);
			} else {
				view.setBackgroundColor(color);
			}
		} catch (NumberFormatException e) {
			DebugUtils.log(e);
		}
	}

	/**
	 * 배경을 제거한다.
	 * 
	 * @param view
	 * @param ownerKey
	 */
	private void applyTrans(View view, String ownerKey) {
		if (view == null) {
			return;
		}

		applyBackgroundColor(view, Color.TRANSPARENT);
	}

	/**
	 * Line을 삽입한다.
	 * 
	 * @param view
	 * @param ownerKey
	 */
	private void applyLine(View view, String ownerKey) {
		if (view == null) {
			return;
		}

		// A "line" comp becomes a gray bar 1px high.
		applyBackgroundColor(view, Color.GRAY);
		applyHeight(view, "1px");
	}

	/**
	 * margin-bottom > margin_bottom
	 * 
	 * @param view
	 * @param string
	 */
	private void applyMarginBottom(View view, String string) {
		if (view == null) {
			return;
		}

		LinearLayout.LayoutParams param = createLayoutParams(view);
		// Only the bottom margin changes; the other three margins are kept.
		param.setMargins(param.leftMargin, param.topMargin, param.rightMargin, (int) ViewUtil.convertDimenToPixel(string));
		view.setLayoutParams(param);
	}

	/**
	 * Existing params are cast to LinearLayout.LayoutParams, so the view's params must be of that
	 * type. New WRAP_CONTENT params only take effect once the caller passes them to
	 * setLayoutParams.
	 */
	private LinearLayout.LayoutParams createLayoutParams(View view) {
		if (view == null)
			return null;

		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view.getLayoutParams();
		if (param == null)
			param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		return param;
	}

	/**
	 * margin-right > margin_right
	 * 
	 * @param view
	 * @param string
	 */
	private void applyMarginRight(View view, String string) {
		if (view == null) {
			return;
		}

		int margin = (int) ViewUtil.convertDimenToPixel(string);
		// A conversion result of -3 leaves the margin untouched.
		if (margin == -3) {
			return;
		}

		LinearLayout.LayoutParams param = createLayoutParams(view);
		param.rightMargin = margin;
		view.setLayoutParams(param);
	}

	/**
	 * margin-left > margin_left
	 * 
	 * @param view
	 * @param string
	 */
	private void applyMarginLeft(View view, String string) {
		if (view == null) {
			return;
		}

		int margin = (int) ViewUtil.convertDimenToPixel(string);
		if (margin == -3) {
			return;
		}

		LinearLayout.LayoutParams param = createLayoutParams(view);
		param.leftMargin = margin;
		view.setLayoutParams(param);
	}

	/**
	 * margin적용하는 함수
	 * 
	 * @param view
	 * @param value
	 */
	private void applyMargin(View view, String value) {
		if (view == null) {
			return;
		}

		LinearLayout.LayoutParams layoutParams = createLayoutParams(view);

		// The value needs four ';'-separated parts in left;top;right;bottom order; any other count
		// changes nothing.
		String markSplite[] = value.split(";");
		if (markSplite.length == 4) {
			layoutParams.setMargins((int) ViewUtil.convertDimenToPixel(markSplite[0]), (int) ViewUtil.convertDimenToPixel(markSplite[1]),
					(int) ViewUtil.convertDimenToPixel(markSplite[2]), (int) ViewUtil.convertDimenToPixel(markSplite[3]));
			view.setLayoutParams(layoutParams);
		}
	}

	/**
	 * text-align > align
	 * 
	 * @param view
	 * @param value
	 *            right|middle
	 */
	private void applyAlign(View view, String value) {
		// -1 means no token was seen, and applyGravity then does nothing. Tokens are OR-ed
		// together, so "right|middle" gives END|CENTER_VERTICAL. An unknown token such as "foo"
		// still lifts the value to 0, which then sets a gravity of 0.
		int gravity = -1;
		StringTokenizer token = new StringTokenizer(value, "|");
		while (token.hasMoreTokens()) {
			if (gravity == -1)
				gravity = 0;

			switch (String.valueOf(token.nextToken())) {
				case "left":
					gravity |= Gravity.START;
					break;
				case "right":
					gravity |= Gravity.END;
					break;
				case "center":
					gravity |= Gravity.CENTER;
					break;
				case "top":
					gravity |= Gravity.TOP;
					break;
				case "middle":
					gravity |= Gravity.CENTER_VERTICAL;
					break;
				case "bottom":
					gravity |= Gravity.BOTTOM;
					break;
			}
		}

		applyGravity(view, gravity);
	}

	private void applyBold(View view, String bold) {
		if (view == null) {
			return;
		}

		// Only "Y" in either case turns bold on. Any other value, including empty, resets the
		// typeface to normal.
		Boolean isBold = !TextUtils.isEmpty(bold) ? bold.equalsIgnoreCase("Y") : false;
		if (view instanceof TextView) {
			((TextView) view).setTypeface(null, isBold ? Typeface.BOLD : Typeface.NORMAL);
		} else if (view instanceof TalkPlusButton) {
			((TalkPlusButton) view).setTypeface(null, isBold ? Typeface.BOLD : Typeface.NORMAL);
		}
	}

	private void applyStrike(View view, String bold) {
		if (bold != null) {
			// Any non-null value adds the strike-through flag. Flags are only OR-ed in here, never
			// taken away.
			if (view instanceof TextView) {
				((TextView) view).setPaintFlags(((TextView) view).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
		}
	}

	@SuppressLint("RtlHardcoded")
	private void applyGravity(View view, int gravity) {
		if (view == null || -1 == gravity) {
			return;
		}

		if (view instanceof TextView) {
			LinearLayout.LayoutParams params = createLayoutParams(view);
			// With a width of -1 (MATCH_PARENT) the text is aligned inside the view. Otherwise the
			// view itself is placed in its parent through layout gravity.
			if (params.width == -1) {
				((TextView) view).setGravity(gravity);
			} else {
				params.gravity = gravity;
				view.setLayoutParams(params);
			}
		} else if (view instanceof TalkPlusButton) {
			LinearLayout.LayoutParams params = createLayoutParams(view);
			if (params.width == -1) {
				((TalkPlusButton) view).setGravity(gravity);
			} else {
				params.gravity = gravity;
				view.setLayoutParams(params);
			}
		} else {
			LinearLayout.LayoutParams param = createLayoutParams(view);
			param.gravity = gravity;
			view.setLayoutParams(param);
		}
	}

	/**
	 * view의 minheight를 조절한다. 값이 비어있을경우에는 "1px"로 설정한다.
	 * 
	 * @param view
	 * @param value
	 */
	private void applyMinHeight(View view, String value) {
		if (view == null) {
			return;
		}

		// An empty value falls back to a minimum of 1px.
		view.setMinimumHeight((int) ViewUtil.convertDimenToPixel(TextUtils.isEmpty(value) ? "1px" : value));
	}

	/**
	 * view의 minwidth를 조절한다. 값이 비어있을경우에는 "1px"로 설정한다.
	 * 
	 * @param view
	 * @param value
	 */
	private void applyMinWidth(View view, String value) {
		if (view == null) {
			return;
		}

		view.setMinimumWidth((int) ViewUtil.convertDimenToPixel(TextUtils.isEmpty(value) ? "1px" : value));
	}

	/**
	 * view의 maxwidth를 조절한다.
	 * 
	 * @param view
	 * @param value
	 */
	private void applyMaxWidth(View view, String value) {
		if (view == null || TextUtils.isEmpty(value)) {
			return;
		}
	}

	/**
	 * view의 너비를 조절한다.
	 * 
	 * @param view
	 * @param value
	 */

	private void applyWidth(View view, String value) {
		if (view == null) {
			return;
		}

		// For image views, a bare non-negative integer gets a "dp" suffix, so "40" becomes "40dp".
		// Strings with units, and negative numbers, pass through unchanged.
		if (view instanceof ImageView) {
			// int 값으로 올 경우에는 dp 단위값
			try {
				if (Integer.parseInt(value) >= 0) {
					value += "dp";
				}
			} catch (NumberFormatException e) {

			}
		}

		LinearLayout.LayoutParams param = createLayoutParams(view);
		param.width = (int) ViewUtil.convertDimenToPixel(value);
		view.setLayoutParams(param);
	}

	/**
	 * view의 높이를 조절한다.
	 * 
	 * @param view
	 * @param value
	 */
	private void applyHeight(View view, String value) {
		if (view == null) {
			return;
		}

		if (view instanceof ImageView) {
			// int 값으로 올 경우에는 dp 단위값
			try {
				if (Integer.parseInt(value) >= 0)
					value += "dp";
			} catch (NumberFormatException e) {

			}
		}

		int height = (int) ViewUtil.convertDimenToPixel(value);

		// Results at or below -3 are replaced by 1px. -1 and -2, Android's MATCH_PARENT and
		// WRAP_CONTENT, pass through unchanged.
		if (-3 >= height) {
			height = (int) ViewUtil.convertDimenToPixel("1px");
		}

		LinearLayout.LayoutParams param = createLayoutParams(view);
		param.height = height;

		if (-3 < param.height) {
			view.setLayoutParams(param);
		}
	}

	/**
	 * view의 TextSize을 조절한다.
	 * 
	 * @param view
	 * @param value
	 */
	private void applyTextSize(View view, String value) {
		if (view == null) {
			return;
		}

		try {
			// Only plain integers are accepted; "14" becomes "14dp" and is then applied in pixels.
			// A string with units, such as "14sp", fails parseInt and the size is left as it was.
			if (Integer.parseInt(value) >= 0) { // 정수값은 dp 단위로 처리
				value += "dp";
			}
		} catch (NumberFormatException e) {
			DebugUtils.log("check!!!!!" + e);
			return;
		}
		if (view instanceof TextView) {
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.convertDimenToPixel(value));
		} else if (view instanceof TalkPlusButton) {
			((TalkPlusButton) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.convertDimenToPixel(value));
		}

	}

	/**
	 * view의 TextColor을 조절한다.
	 * 
	 * @param view
	 * @param value
	 */
	private void applyTextColor(View view, String value) {
		if (view == null) {
			return;
		}

		int color = 0;

		try {
			// A colour that cannot be parsed is logged and leaves the current text colour in
			// place.
			color = StringUtils.convertColor(value);
		} catch (Exception e) {
			DebugUtils.log(e);
			return;
		}

		if (view instanceof TextView) {
			((TextView) view).setTextColor(color);
		} else if (view instanceof TalkPlusButton) {
			((TalkPlusButton) view).setTextColor(color);
		}
	}

	/**
	 * view의 text를 조절한다.
	 * 
	 * @param view
	 * @param string
	 */
	private void applyText(View view, String string) {
		if (view == null) {
			return;
		}

		// The string goes through StringUtils.convertSpanned before display, so styled text is
		// kept.
		if (view instanceof TextView) {
			((TextView) view).setText(StringUtils.convertSpanned(string));
		} else if (view instanceof TalkPlusButton) {
			((TalkPlusButton) view).setText(StringUtils.convertSpanned(string));
		}
	}
}
