/*
 * Opens a review form described by a JSON document and shows the rating options, title and text,
 * plus thumbnails of the chosen photos and video. startPhotoMovieReview resets the shared
 * singletons and parses the JSON before the activity starts, and onCreate then builds its views
 * from PhotoReviewJson. Picked photo paths come back from PhotoSelector and are opened one at a
 * time in PhotoReviewMain; the photos it keeps end up in PhotoReviewDataManager's upload list,
 * while the video paths come back in the video activity's result. upload gathers the fields,
 * writes the photos as JPEG files in the cache directory and posts everything as a multipart
 * request on a background task. The static callback hears click logs, failures, completion and
 * cancellation.
 */
package com.renvadex.review;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.global.photoreviewlibrary.R;
import com.renvadex.review.config.PhotoReviewConfig;
import com.renvadex.review.data.PhotoReviewComboBoxData;
import com.renvadex.review.data.PhotoReviewItemData;
import com.renvadex.review.data.PhotoReviewJsonHiddenData;
import com.renvadex.review.dialog.PhotoReviewCancelDialog;
import com.renvadex.review.dialog.PhotoReviewCompleteDialog;
import com.renvadex.review.dialog.PhotoReviewProgressData;
import com.renvadex.review.dialog.PhotoReviewProgressDialog;
import com.renvadex.review.photo.PhotoMovieReviewActivityCallback;
import com.renvadex.review.photo.PhotoReviewDataManager;
import com.renvadex.review.photo.PhotoReviewImageEffectManager;
import com.renvadex.review.photo.PhotoReviewJson;
import com.renvadex.review.photo.PhotoReviewMain;
import com.renvadex.review.photo.PhotoReviewMultiPartUtil;
import com.renvadex.review.photo.PhotoReviewVideoActivity;
import com.renvadex.review.photo.PhotoSelector;
import com.renvadex.review.util.PhotoReviewUtils;
import com.renvadex.review.util.UtilSharedPreferences;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The review form: the rating, title and text that the form JSON asks for, the photos (picked with
 * PhotoSelector, each edited in PhotoReviewMain) and a video (PhotoReviewVideoActivity), posted as
 * one multipart form to the JSON's uploadUrl. The app hears the outcome through
 * photoMovieReviewActivityCallback.
 */
public class PhotoMovieReviewActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes that route each result in onActivityResult.
	 */
	private static final int REQUEST_PHOTO_SELECT = 1;
	private static final int REQUEST_PHOTO_EDIT = 2;
	private static final int REQUEST_VIDEO = 3;
	/**
	 * Total photo limit; the selector is only offered the remaining room.
	 */
	private static final int MAX_PHOTOS = 4;

	/**
	 * Static so that startPhotoMovieReview can report a parse failure before any activity exists.
	 */
	public static PhotoMovieReviewActivityCallback photoMovieReviewActivityCallback = null;

	/** Photos picked and not yet edited. */
	private final ArrayList<String> mPendingPaths = new ArrayList<String>();
	/**
	 * Set only from the video activity's result: the video file is posted as reviewMovie, and its
	 * thumbnail is shown last in the gallery.
	 */
	private String mVideoPath = null;
	private String mVideoThumbnailPath = null;
	private RadioGroup mRadioGroup;

	/**
	 * Reads the form JSON and opens the form; a JSON that cannot be read is a failure.
	 *
	 * @param appName title of the form's window
	 * @param prefName preference file of the review module
	 */
	public static void startPhotoMovieReview(String appName, String prefName, Activity activity, String json) {
		// The preferences and config are set up and the form JSON and upload list are cleared
		// before parsing, so nothing from an earlier review carries into this one.
		UtilSharedPreferences.init(activity, prefName);
		PhotoReviewConfig.init(activity);
		PhotoReviewJson.getInstance().resetPhotoReviewJson();
		PhotoReviewDataManager.getInstance().getListUploadImage().clear();
		// If the JSON cannot be parsed, the app hears onFailed and the form is never opened.
		if (!PhotoReviewJson.getInstance().parseJson(activity, json)) {
			if (photoMovieReviewActivityCallback != null) {
				photoMovieReviewActivityCallback.onFailed();
			}
			return;
		}
		Intent intent = new Intent(activity, PhotoMovieReviewActivity.class);
		// onCreate reads this back as the window title.
		intent.putExtra("APP_NAME", appName);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photoreview_activity);
		setTitle(getIntent().getStringExtra("APP_NAME"));

		PhotoReviewJson form = PhotoReviewJson.getInstance();
		((TextView) findViewById(R.id.txt_title)).setText(form.getProductName());
		((TextView) findViewById(R.id.subTitle)).setText(form.getOptionName());
		((TextView) findViewById(R.id.radioTitle)).setText(form.getRadioGroupTitle());

		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		ArrayList<PhotoReviewItemData> options = form.getListRadioBtnItem();
		for (int i = 0; i < options.size(); i++) {
			RadioButton button = new RadioButton(this);
			// A generated id lets the group report the choice through getCheckedRadioButtonId, and
			// the tag holds the value that upload posts.
			button.setId(View.generateViewId());
			button.setText(options.get(i).getTitle());
			button.setTag(options.get(i).getValue());
			mRadioGroup.addView(button);
			// Preselects the JSON's index; an index outside the options selects nothing.
			if (i == form.getRadioIndex()) {
				button.setChecked(true);
			}
		}

		EditText title = (EditText) findViewById(R.id.edit_input1);
		title.setText(form.getTitleJsonValue());
		EditText content = (EditText) findViewById(R.id.edit_input2);
		content.setHint(form.getContentInputHint());
		content.setText(form.getContentJsonValue());

		findViewById(R.id.btnGallery).setOnClickListener(this);
		findViewById(R.id.btnVideo).setOnClickListener(this);
		findViewById(R.id.imgbtn_bottom_upload).setOnClickListener(this);
		showThumbnails();
	}

	@Override
	public void onClick(View v) {
		if (photoMovieReviewActivityCallback != null) {
			photoMovieReviewActivityCallback.onClickLog(v);
		}
		if (v.getId() == R.id.btnGallery) {
			// Example: with one photo already in the upload list, the selector may pick 3 more.
			int room = MAX_PHOTOS - PhotoReviewDataManager.getInstance().getListUploadImage().size();
			// Gallery data is loaded only once for the manager's lifetime.
			if (!PhotoReviewDataManager.getInstance().isInitGalleryData()) {
				PhotoReviewDataManager.getInstance().initGalleryData(this, "");
			}
			Intent intent = new Intent(this, PhotoSelector.class);
			intent.putExtra("PICK_NUM", room);
			startActivityForResult(intent, REQUEST_PHOTO_SELECT);
		} else if (v.getId() == R.id.btnVideo) {
			startActivityForResult(new Intent(this, PhotoReviewVideoActivity.class), REQUEST_VIDEO);
		} else if (v.getId() == R.id.imgbtn_bottom_upload) {
			// A rating is required only when the form has options to choose from.
			if (mRadioGroup.getChildCount() > 0 && mRadioGroup.getCheckedRadioButtonId() == -1) {
				Toast.makeText(this, R.string.photoreview_request_rating, Toast.LENGTH_SHORT).show();
				return;
			}
			upload();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PHOTO_SELECT) {
			// The selection replaces any photos still pending; the effect manager's list is read
			// whatever the resultCode is.
			mPendingPaths.clear();
			mPendingPaths.addAll(PhotoReviewImageEffectManager.getInstance().getListPhotoSelectedPath());
			editNextPhoto();
		} else if (requestCode == REQUEST_PHOTO_EDIT) {
			// PhotoReviewMain always answers RESULT_CANCELED; an edit it kept is in the upload list.
			showThumbnails();
			// Each edit's return opens the next pending photo, so the photos are edited one after
			// another until the list is empty.
			editNextPhoto();
		} else if (requestCode == REQUEST_VIDEO && resultCode == 302 && data != null) {
			mVideoPath = data.getStringExtra("RESULT_KEY_VIDEO_OUTPUT_PATH");
			mVideoThumbnailPath = data.getStringExtra("RESULT_KEY_VIDEO_THUMBNAIL_PATH");
			showThumbnails();
		}
	}

	/** Opens the next picked photo in PhotoReviewMain. */
	private void editNextPhoto() {
		if (mPendingPaths.isEmpty()) {
			return;
		}
		// The path is removed before decoding, so the list shrinks at each step; a path that
		// cannot be decoded is skipped by moving straight on to the next.
		Bitmap bitmap = PhotoReviewUtils.getResizedBitmap(this, mPendingPaths.remove(0));
		if (bitmap != null) {
			PhotoReviewDataManager.getInstance().setBmpSelectedOne(bitmap);
			startActivityForResult(new Intent(this, PhotoReviewMain.class), REQUEST_PHOTO_EDIT);
		} else {
			editNextPhoto();
		}
	}

	private void showThumbnails() {
		LinearLayout gallery = (LinearLayout) findViewById(R.id.thumbnail_gallery);
		gallery.removeAllViews();
		// Thumbnails are squares as tall as the gallery with an eighth of that as spacing; for
		// example, 160 px gives a 20 px margin.
		int size = gallery.getLayoutParams().height;
		// A copy, so that adding the video thumbnail leaves the shared upload list untouched.
		ArrayList<Bitmap> thumbnails = new ArrayList<Bitmap>(PhotoReviewDataManager.getInstance().getListUploadImage());
		if (mVideoThumbnailPath != null) {
			thumbnails.add(BitmapFactory.decodeFile(mVideoThumbnailPath));
		}
		for (Bitmap bitmap : thumbnails) {
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageBitmap(bitmap);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.rightMargin = size / 8;
			gallery.addView(image, params);
		}
	}

	/** Posts the form, its photos and its video to the upload URL while the progress shows. */
	private void upload() {
		final PhotoReviewJson form = PhotoReviewJson.getInstance();
		final ArrayList<String[]> fields = new ArrayList<String[]>();
		// When no option is checked, no rating field is added.
		View checked = mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId());
		if (checked != null) {
			fields.add(new String[]{form.getRadioJsonName(), String.valueOf(checked.getTag())});
		}
		fields.add(new String[]{form.getTitleJsonName(), ((EditText) findViewById(R.id.edit_input1)).getText().toString()});
		fields.add(new String[]{form.getContentJsonName(), ((EditText) findViewById(R.id.edit_input2)).getText().toString()});
		for (PhotoReviewComboBoxData choice : form.getListChoiceItem()) {
			// A choice is posted only when its selected index falls inside its item list.
			if (choice.getSelectedIndex() >= 0 && choice.getSelectedIndex() < choice.getItemList().size()) {
				fields.add(new String[]{choice.getName(), String.valueOf(choice.getItemList().get(choice.getSelectedIndex()).getValue())});
			}
		}
		for (PhotoReviewJsonHiddenData hidden : form.getListHiddenItem()) {
			fields.add(new String[]{hidden.getName(), hidden.getValue()});
		}
		// The photos are copied on the UI thread before the background work starts.
		final ArrayList<Bitmap> photos = new ArrayList<Bitmap>(PhotoReviewDataManager.getInstance().getListUploadImage());

		// The progress dialog is shown before the task runs and dismissed in onPostExecute.
		final PhotoReviewProgressDialog progress = new PhotoReviewProgressDialog(this, false, null);
		progress.construct(new PhotoReviewProgressData(new String[]{getString(R.string.photoreview_upload_message)}));
		progress.show();

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... nothing) {
				try {
					PhotoReviewMultiPartUtil multipart = new PhotoReviewMultiPartUtil(PhotoMovieReviewActivity.this,
							form.getUploadUrl(), new PhotoReviewMultiPartUtil.ProgressListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onProgressChanged(int percent) {
							// Shows the percent as both value and label; for example, 45 becomes
							// "45%".
							progress.updateProgres(percent, percent + "%");
						}

						@Override
						public void onReceive() {
						}

						@Override
						public void onFinish() {
						}
					}, "UTF-8");
					for (String[] field : fields) {
						multipart.addParameter(field[0], field[1]);
					}
					for (int i = 0; i < photos.size(); i++) {
						// For example, i = 0 writes reviewImage0.jpg at JPEG quality 80 and posts
						// it as part reviewImage1, so part names start at 1. The same file names
						// are written again on every upload.
						File file = new File(getCacheDir(), "reviewImage" + i + ".jpg");
						FileOutputStream out = new FileOutputStream(file);
						photos.get(i).compress(Bitmap.CompressFormat.JPEG, 80, out);
						out.close();
						multipart.addFile("reviewImage" + (i + 1), file);
					}
					if (mVideoPath != null) {
						multipart.addFile("reviewMovie", new File(mVideoPath));
					}
					String response = multipart.request();
					// The response is parsed only to check it; one that is not JSON throws and so
					// counts as a failure.
					new JSONObject(response);
					return response;
				} catch (Exception e) {
					Trace.e("PhotoMovieReviewActivity", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(final String response) {
				progress.dismiss();
				if (response == null) {
					Toast.makeText(PhotoMovieReviewActivity.this, R.string.photoreview_upload_failed, Toast.LENGTH_SHORT).show();
					if (photoMovieReviewActivityCallback != null) {
						photoMovieReviewActivityCallback.onFailed();
					}
					return;
				}
				// The photos are cleared only on success, so after a failure they stay for another
				// try.
				PhotoReviewDataManager.getInstance().getListUploadImage().clear();
				PhotoReviewCompleteDialog complete = new PhotoReviewCompleteDialog(PhotoMovieReviewActivity.this);
				complete.setMessage(getString(R.string.photoreview_complete_message));
				complete.setPositiveButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// onCompleted is called with the server's response only after the user
						// confirms the dialog, and then the form closes.
						if (photoMovieReviewActivityCallback != null) {
							photoMovieReviewActivityCallback.onCompleted(response);
						}
						finish();
					}
				});
				complete.show();
			}
		}.execute();
	}

	@Override
	public void onBackPressed() {
		// Back always asks first: confirming clears the photos, calls onCanceled and finishes,
		// while the negative button leaves the form as it is.
		PhotoReviewCancelDialog cancel = new PhotoReviewCancelDialog(this);
		cancel.setSubMessage(getString(R.string.photoreview_cancel_input_message));
		cancel.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PhotoReviewDataManager.getInstance().getListUploadImage().clear();
				if (photoMovieReviewActivityCallback != null) {
					photoMovieReviewActivityCallback.onCanceled();
				}
				finish();
			}
		});
		cancel.setNegativeButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		cancel.show();
	}
}
