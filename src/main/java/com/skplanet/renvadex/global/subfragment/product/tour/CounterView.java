/*
 * A compound counter widget: minus and plus buttons step an integer count by one inside the
 * inclusive range min to max. Tapping the number opens the app-wide keypad so a value can be
 * typed, clamped into range and confirmed. Each change made through the UI is first stored in
 * count and then offered to an optional CounterViewCallback. Its validateUpdateCount can veto the
 * change, which restores the old value; an accepted change updates the text and calls
 * onUpdateCount.
 */
package com.skplanet.renvadex.global.subfragment.product.tour;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.keypad.KeyPadManager;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.view.CustomEditText;

public class CounterView extends FrameLayout {

	public CounterView(Context context) {
		super(context);
		init(context);
	}

	public CounterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Current value, kept equal to the number shown in counter_text by the button and keypad
	 * paths; setCount and setBoundary do not clamp it against the range.
	 */
	int count = 0;
	int min = 1;
	int max = 999;
	String maxBoundaryMessage = null;
	
	public void setBoundary(int min, int max) {
		this.min = min;
		this.max = max;
	}
	
	public void setMaxBoundaryMessage(String msg) {
		this.maxBoundaryMessage = msg;
	}
	
	/**
	 * Sets the value and its text with no range check, and neither consults nor notifies the
	 * callback.
	 */
	public void setCount(int count) {
		this.count = count;
		((EditText)findViewById(R.id.counter_text)).setText(String.valueOf(count));
	}
	
	public int getCount() {
		return count;
	}
	
	public void init(final Context context) {
		// Inflated with no parent and then added with explicit MATCH_PARENT params, so the layout
		// fills this frame.
		final View root = LayoutInflater.from(context).inflate(R.layout.counter_view, null);
		addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		findViewById(R.id.counter_minus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A step is allowed only when the result stays within min..max; for example,
					// with min 1 a count of 1 ignores the click.
					if(count-1 >= min && count-1 <= max) {
						if(counterViewCallback != null) {
							// The new value is stored before validation and undone on rejection,
							// so count matches the shown text afterwards either way.
							count--;
							if(counterViewCallback.validateUpdateCount()) {
								((EditText)findViewById(R.id.counter_text)).setText(String.valueOf(count));
								counterViewCallback.onUpdateCount(CounterView.this);
							} else {
								count++;
							}
						} else {
							count--;
							((EditText)findViewById(R.id.counter_text)).setText(String.valueOf(count));
						}
					}
				} catch (Exception e) {
					Trace.e(e);
				}
			}
		});
		
		((EditText)findViewById(R.id.counter_text)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View vEditText, MotionEvent event) {
				try {
					if (event.getAction() == MotionEvent.ACTION_UP) {
					
						// The keypad, its confirm button and its input field are shared views of
						// Intro, so their listeners are replaced on each tap and the most recently
						// tapped counter receives the typed value.
						KeyPadManager.getInstance().showInputView((EditText)findViewById(R.id.counter_text), 
								KeyPadManager.MODE_INPUT.SELECTED_OPTION_COUNT, 0);
						
						final Button btnInputConfirm = (Button)Intro.instance.findViewById(R.id.btn_option_confirm);				
						final OnClickListener onConfirmClick = new OnClickListener() {
							@Override
							public void onClick(View v) {
								GAOnClickListener.onClick(v);
								try {
									KeyPadManager.getInstance().hideInputView();
									EditText option_keypad_edit = (EditText)Intro.instance.findViewById(R.id.edit_option_input);
									String countStr = option_keypad_edit.getText().toString();
									// An empty entry becomes 0 and is then clamped: with min 1 and
									// max 999, an empty entry gives 1 and 1500 gives 999. A
									// non-numeric entry makes parseInt throw. That exception is
									// logged after the keypad is already hidden, and count stays
									// unchanged.
									int count = 0;
									if(!"".equals(countStr))
										count = Integer.parseInt(countStr);
									count = Math.min(count, max);
									count = Math.max(count, min);
									
									if(counterViewCallback != null) {
										int temp = CounterView.this.count;
										CounterView.this.count = count;
										
										if(counterViewCallback.validateUpdateCount()) {
											((EditText)findViewById(R.id.counter_text)).setText(String.valueOf(count));
											((EditText)vEditText).setText(String.valueOf(count));
											counterViewCallback.onUpdateCount(CounterView.this);
										} else {
											CounterView.this.count = temp;
										}
									} else {
										CounterView.this.count = count;
										((EditText)findViewById(R.id.counter_text)).setText(String.valueOf(count));
										((EditText)vEditText).setText(String.valueOf(count));
									}
									
									
								} catch (Exception e) {
									Trace.e(e);
								}
							}
						};
						
						btnInputConfirm.setOnClickListener(onConfirmClick);
						((CustomEditText)Intro.instance.findViewById(R.id.edit_option_input)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
							@Override
							public boolean onEditorAction(TextView v, int actionId,
									KeyEvent event) {
								if (actionId == EditorInfo.IME_ACTION_DONE) {
									onConfirmClick.onClick(btnInputConfirm);
									return true;
		                        }
								return false;
							}
						});
					}
				} catch (Exception e) {
					Trace.e(e);
				}
				// Returning true consumes every touch event, not only ACTION_UP.
				return true;
			}
		});
		findViewById(R.id.counter_plus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Shown whenever the next value would reach or pass max, so with max 999 it
					// appears on the click from 998 to 999 and on each click at 999, independent
					// of the range check below.
					if(count+1 >= max && maxBoundaryMessage != null) {
						AlertUtil alert = new AlertUtil(Intro.instance, maxBoundaryMessage);
						alert.setCancelable(true);
						alert.show(Intro.instance);
					}
					if(count+1 >= min && count+1 <= max) {
						if(counterViewCallback != null) {
							count++;
							if(counterViewCallback.validateUpdateCount()) {
								((EditText)findViewById(R.id.counter_text)).setText(String.valueOf(count));
								counterViewCallback.onUpdateCount(CounterView.this);
							} else {
								count--;
							}
						} else {
							count++;
							((EditText)findViewById(R.id.counter_text)).setText(String.valueOf(count));
						}
					}
				} catch (Exception e) {
					Trace.e(e);
				}
			}
		});
	}
	
	CounterViewCallback counterViewCallback;
	
	public void setCounterViewCallback(CounterViewCallback counterViewCallback) {
		this.counterViewCallback = counterViewCallback;
	}
	
	public interface CounterViewCallback {
		public boolean validateUpdateCount();
		public void onUpdateCount(CounterView counterView);
	}
}
