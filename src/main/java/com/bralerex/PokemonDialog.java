/*
 * Dialog shown after an "api" icon tap, built entirely from the returned JSON. It shows a message
 * with text and background colours, up to two buttons and an optional top image. Each button
 * closes the dialog, hides the floating icon and loads its url when one is given. The button row
 * and the divider between buttons are hidden to match however many buttons are present.
 */
package com.bralerex;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.global.photoreviewlibrary.R;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class PokemonDialog extends AlertDialog {
	private JSONObject json = null;

	/**
	 * The title bar is removed here because requestWindowFeature must run before content is set in
	 * onCreate; cancelable lets the back key dismiss it.
	 */
	public PokemonDialog(Context context, JSONObject json) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCancelable(true);
		this.json = json;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
		getWindow().getAttributes().dimAmount = 0.5f;
		this.setContentView(com.global.photoreviewlibrary.R.layout.layout_for_pokemond);

		// TOP 메시지
		TextView text = (TextView) this.findViewById(com.global.photoreviewlibrary.R.id.text);
		// message must be present with colours Color.parseColor accepts; a missing colour yields
		// an empty string, and parseColor throws on it, stopping onCreate.
		JSONObject message = json.optJSONObject("message");
		text.setText(message.optString("text"));
		text.setTextColor(Color.parseColor(message.optString("textColor")));
		findViewById(com.global.photoreviewlibrary.R.id.ll).setBackgroundColor(Color.parseColor(message.optString("bgColor")));

		// 버튼 LEFT
		final JSONObject leftButton = json.optJSONObject("leftButton");
		TextView left_button = (TextView) this.findViewById(com.global.photoreviewlibrary.R.id.left_button);
		// A missing leftButton object hides the button; a present one needs valid textColor and
		// bgColor strings.
		if(leftButton == null) {
			left_button.setVisibility(View.GONE);
		} else {
			left_button.setText(leftButton.optString("text"));
			left_button.setTextColor(Color.parseColor(leftButton.optString("textColor")));
			left_button.setBackgroundColor(Color.parseColor(leftButton.optString("bgColor")));
			left_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					try {
						// Dismissing and hiding happen before navigation, so the icon is gone
						// whether or not a url follows.
						dismiss();
						Pokemon.getInstance().hidePokemon();
						if(leftButton.has("url") && !"".equals(leftButton.optString("url"))) {
							// 포켓몬 클릭에 대한 페이지 이동
							HBComponentManager.getInstance().loadUrl(leftButton.optString("url"));
						}
					} catch (Exception e) {
						Trace.e(e);
					}
				}
			});
		}

		// 버튼 RIGHT
		final JSONObject rightButton = json.optJSONObject("rightButton");
		TextView right_button = (TextView) this.findViewById(com.global.photoreviewlibrary.R.id.right_button);
		// Same rules as the left button: absent hides it, present needs parseable colours.
		if(rightButton == null) {
			right_button.setVisibility(View.GONE);
		} else {
			right_button.setText(rightButton.optString("text"));
			right_button.setTextColor(Color.parseColor(rightButton.optString("textColor")));
			right_button.setBackgroundColor(Color.parseColor(rightButton.optString("bgColor")));
			right_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					try {
						dismiss();
						Pokemon.getInstance().hidePokemon();
						if(rightButton.has("url") && !"".equals(rightButton.optString("url"))) {
							// 포켓몬 클릭에 대한 페이지 이동
							HBComponentManager.getInstance().loadUrl(rightButton.optString("url"));
						}
					} catch (Exception e) {
						Trace.e(e);
					}
				}
			});
		}

		// 이미지
		JSONObject topIcon = json.optJSONObject("topIcon");
		NetworkImageView img = (NetworkImageView) this.findViewById(com.global.photoreviewlibrary.R.id.img);
		// The image is hidden when topIcon is absent or its url is empty.
		if(topIcon == null || "".equals(topIcon.optString("url"))) {
			img.setVisibility(View.GONE);
		} else {
			img.setImageUrl(topIcon.optString("url"), VolleyInstance.getInstance().getImageLoader());
			// Sizes are given in units of a 320-wide screen; e.g. screen 1080 and sizeWidth 80
			// give 270 px.
			img.getLayoutParams().width = (int) (FlexScreen.getInstance().getScreenWidth() * topIcon.optInt("sizeWidth") / 320.0f);
			img.getLayoutParams().height = (int) (FlexScreen.getInstance().getScreenWidth() * topIcon.optInt("sizeHeight") / 320.0f);
		}

		if(leftButton == null && rightButton == null) {
			findViewById(R.id.btn_layout).setVisibility(View.GONE);
		}

		// The divider only makes sense between two buttons, so it is hidden when either is
		// missing.
		if(leftButton == null || rightButton == null) {
			findViewById(com.skplanet.ec2sdk.R.id.btn_divider).setVisibility(View.GONE);
		}
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
	}
}
