/*
 * Builds a screen for composing a two-answer poll: a question field, two short answer fields, and
 * two photo slots. Each slot is filled from the camera workspace or from an image search. Each tap
 * launches an activity for a result, and onActivityResult stores the chosen file and tries to crop
 * it into that slot's pre-made crop target. A crop result loads the bitmap and shows it in the
 * slot's overlay through setImage, which relies on the shared field current. handleNext validates
 * the inputs and fills a PollUpload; PublishApiCallback then either closes the screen or restores
 * the next button and hides the progress panel.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.daltaro.AppConfig;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.activities.ImageSearchActivity;
import com.daltaro.activities.WorkspaceActivity;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.PollUpload;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.RequestCallback;
import com.sileria.android.Resource;
import com.sileria.android.Tools;
import com.sileria.android.event.ActionListener;
import com.sileria.android.event.DelayedTextWatcher;
import com.sileria.android.view.LoadingPanel;
import com.sileria.util.Utils;

import java.io.File;

/**
 * The fragment is its own click listener for the camera and search buttons, its own focus listener
 * for the three text fields, and its own ActionListener for their delayed text watchers.
 */
@Deprecated
public class PublishPollFragment extends AbstractFragment implements OnClickListener, OnFocusChangeListener, ActionListener {

	/**
	 * Request codes 10000 to 10005 are all distinct, so the switch in onActivityResult can tell
	 * which slot and which step (pick, crop, search) each result belongs to.
	 */
	public static final int POLL_PHOTO_A = 10000;
	public static final int POLL_PHOTO_B = 10001;

	/**
	 * Bundle keys under which onSaveInstanceState stores the crop target paths and activityCreated
	 * reads them back.
	 */
	private static final String CROPPED_FILE_A = "croppedFileA";
	private static final String CROPPED_FILE_B = "croppedFileB";

	public static final int CROP_A = 10002;
	public static final int CROP_B = 10003;

	public static final int SEARCH_A = 10004;
	public static final int SEARCH_B = 10005;


	/**
	 * Set in create and used throughout createView, so create must run before the view is built.
	 */
	private Activity ctx;

	private EditText question, optionTextA, optionTextB;
	/**
	 * The EditText that most recently gained focus, set only by onFocusChange; it stays null until
	 * a field is focused, and onAction and handleClose read it.
	 */
	private EditText currentEdit;
	private FrameLayout overlayA, overlayB;
	/**
	 * Overlay of the slot currently being filled; onClick and the crop cases of onActivityResult
	 * set it, and setImage reads it to pick the slot.
	 */
	private ViewGroup current;

	/**
	 * Picture chosen for each slot; isPollComplete requires both to be non-null, and
	 * handleRemoveA/B clear them.
	 */
	private File fileA, fileB;
	/**
	 * Files the crop step writes into; activityCreated creates or restores them before any crop
	 * can start.
	 */
	private File mCroppedFileA, mCroppedFileB;
	private LoadingPanel progress;
	private MenuItem next;
	private Bitmap bitmapA, bitmapB;
	/**
	 * Photo row height is half the screen width times this ratio, e.g. a width of 1080 gives
	 * (1080/2)*1.35 = 729 pixels.
	 */
	private static final float RATIO = 1.350f;
	private Tools mTools;

	public PublishPollFragment() {
		super();

		setAutoHideActionBar(true);
	}

	@Override protected void create(Bundle savedInstanceState) {
		ctx = getActivity();
		mTools = new Tools(ctx);
	}

	/**
	 * Stacks the toolbar, question, answer row and photo row vertically, then layers that body
	 * under a hidden LoadingPanel in one FrameLayout.
	 */
	@Override protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LinearLayout body  = new LinearLayout(ctx);

		Toolbar toolbar = (Toolbar)inflater.inflate(R.layout.toolbar, body, false);
		toolbar.inflateMenu(R.menu.menu_topnav_inbox);
		toolbar.setBackgroundColor(UIFactory.toolbarColor);
		toolbar.setNavigationIcon(R.drawable.x_icon);
		toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				handleClose();
			}
		});

		// The first toolbar menu item becomes the forward arrow; it is kept in next so handleNext
		// can disable it and the failure callback can enable it again.
		MenuItem mnu = toolbar.getMenu().getItem(0);
		mnu.setIcon(R.drawable.forward_arrow);
		mnu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override public boolean onMenuItemClick(MenuItem item) {
				handleNext();
				return false;
			}
		});
		next = mnu;

		// The question is capped at AppConfig.CHAR_LIMIT characters, while the two answers use the
		// separate CHAR_LIMIT_SMALL filter below.
		InputFilter[] fltr = { new InputFilter.LengthFilter(AppConfig.CHAR_LIMIT) };

		// Question
		question = UIFactory.newEdit(R.string.ask_a_question, UIFactory.questionTextSize, -1, mTools);
		question.setVerticalScrollBarEnabled(true);
		question.setPadding(UIFactory.questionSidePadding, UIFactory.innerPadding, UIFactory.questionSidePadding, UIFactory.questionBottomPadding);
		question.setFilters(fltr);
		question.setInputType(question.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		// Passes this as the ActionListener, whose onAction refits the focused field's text size.
		question.addTextChangedListener(new DelayedTextWatcher(question, this));
		// Focus changes record this field as currentEdit, which onAction uses to choose the
		// fitting rule.
		question.setOnFocusChangeListener(this);

		InputFilter[] fltr2 = { new InputFilter.LengthFilter(AppConfig.CHAR_LIMIT_SMALL) };

		// Options
		optionTextA = UIFactory.newEdit(R.string.poll_option_a, UIFactory.optionTextSize, -1, mTools);
		optionTextA.setFilters(fltr2);
		optionTextA.setLines(2);
		optionTextA.setSingleLine(true);
		optionTextA.setGravity(Gravity.CENTER);
		optionTextA.setInputType(optionTextA.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		optionTextA.setBackgroundColor(Resource.getColor(R.color.create_poll_dk));
		optionTextA.setPadding(UIFactory.outerPadding,UIFactory.itemPadding,UIFactory.innerPadding,UIFactory.itemPadding);
		optionTextA.addTextChangedListener(new DelayedTextWatcher(optionTextA, this));
		optionTextA.setOnFocusChangeListener(this);

		optionTextB = UIFactory.newEdit(R.string.poll_option_b, UIFactory.optionTextSize, -1, mTools);
		optionTextB.setFilters(fltr2);
		optionTextB.setLines(2);
		optionTextB.setSingleLine(true);
		optionTextB.setGravity(Gravity.CENTER);
		optionTextB.setInputType(optionTextB.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		optionTextB.setBackgroundColor(Resource.getColor(R.color.create_poll_lt));
		optionTextB.setPadding(UIFactory.innerPadding,UIFactory.itemPadding,UIFactory.outerPadding,UIFactory.itemPadding);
		optionTextB.addTextChangedListener(new DelayedTextWatcher(optionTextB, this));
		optionTextB.setOnFocusChangeListener(this);

		ImageView versus = mTools.newImage(ComponentFacade.getPollCreateIconId());
		versus.setPadding(0,UIFactory.iconPadding,0,UIFactory.iconPadding);

		// Zero width with weight 0.5 for each of the two children, so they split the row evenly;
		// the same params are reused for the photo row.
		LinearLayout.LayoutParams prm = Tools.linearParam(0, -1, 0.5f);

		LinearLayout optionRow = new LinearLayout(ctx);
		optionRow.setBackgroundColor(Color.WHITE);
		optionRow.setPadding(0, UIFactory.rowPadding, 0, UIFactory.rowPadding);
		optionRow.setGravity(Gravity.BOTTOM | Gravity.CENTER | Gravity.FILL);
		optionRow.addView(optionTextA, prm);
		optionRow.addView(optionTextB, prm);

		// The versus icon is framed on top of the answer row, between the two answer fields.
		FrameLayout optionMain = mTools.newFrame(optionRow, versus);

		LinearLayout camA = createPollContainer(R.id.camera_a, R.id.search_a, Resource.getColor(R.color.create_poll_dk));
		LinearLayout camB = createPollContainer(R.id.camera_b, R.id.search_b, Resource.getColor(R.color.create_poll_lt));

		// Overlay
		overlayA = createOverlayImage(R.id.poll_image_a, Gravity.START, new OnClickListener() {
			@Override public void onClick(View v) {
				handleRemoveA();
			}
		});
		// Overlays start invisible so the camera and search buttons beneath them are reachable;
		// setImage shows an overlay and handleRemoveA/B hide it again.
		overlayA.setVisibility(View.INVISIBLE);

		overlayB = createOverlayImage(R.id.poll_image_b, Gravity.END, new OnClickListener() {
			@Override public void onClick(View v) {
				handleRemoveB();
			}
		});
		overlayB.setVisibility(View.INVISIBLE);

		LinearLayout photoRow = new LinearLayout(ctx);

		// Each photo cell places the overlay above the camera and search container in one frame.
		photoRow.addView(mTools.newFrame(camA, overlayA), prm);
		photoRow.addView(mTools.newFrame(camB, overlayB), prm);

		body.setOrientation(LinearLayout.VERTICAL);
		body.addView(toolbar, -1, -2);
		body.addView(question, -1, -2);
		body.addView(optionMain, -1, -2);
		// Photo row height comes from RATIO, so the two slots keep the same proportions on any
		// screen width.
		body.addView(photoRow, -1,(int)((mTools.width()/2)*RATIO));

		progress = new LoadingPanel(getActivity(), android.R.attr.progressBarStyle);
		progress.setVisibility(View.GONE);

		FrameLayout main = mTools.newFrame(body, progress);
		main.setBackgroundColor(Color.BLACK);
		// Setting a click listener makes the root clickable, so taps on empty areas end here
		// instead of passing to views under the fragment.
		main.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View view) {
				// Absorb click events
			}
		});

		return main;
	}

	/**
	 * The photo ImageView is added as the frame's first child, which setImage relies on; the
	 * remove button sits at the bottom, with horizontal gravity taken from scrim.
	 */
	private FrameLayout createOverlayImage(int picId, int scrim, OnClickListener onClick) {
		ImageView image = mTools.stamp(mTools.newImage(), picId);
		// Making the photo clickable keeps taps on a shown picture from falling through to the
		// camera and search buttons under it.
		image.setClickable(true);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);

		ImageView remove = mTools.newImage(R.drawable.picture_cancel_icon, onClick);
		remove.setPadding(UIFactory.outerPadding,0,UIFactory.outerPadding,UIFactory.itemPadding);

		FrameLayout overlay = mTools.newFrame(image);
		overlay.addView(remove, Tools.frameParam(-2, -2, Gravity.BOTTOM | scrim));
		return overlay;
	}

	/**
	 * Both buttons use this fragment as listener and get the given ids stamped on them, so onClick
	 * can tell the four buttons apart by id.
	 */
	public LinearLayout createPollContainer(int camId, int searchId, int color) {

		ImageView camera = mTools.stamp(mTools.newImage(R.drawable.camera_icon, this), camId);
		camera.setBackground(UIFactory.newButtonBackground());
		camera.setPadding(UIFactory.itemPadding,UIFactory.itemPadding,UIFactory.itemPadding,UIFactory.itemPadding);

		ImageView magnify = mTools.stamp(mTools.newImage(R.drawable.search_icon, this), searchId);
		magnify.setPadding(UIFactory.itemPadding,UIFactory.itemPadding,UIFactory.itemPadding,UIFactory.itemPadding);
		magnify.setBackground(UIFactory.newButtonBackground());
		magnify.setVisibility(View.VISIBLE);

		LinearLayout.LayoutParams prm = Tools.linearParam(-2,-2);
		prm.setMargins(0,0,0,UIFactory.itemPadding);

		LinearLayout layout = new LinearLayout(ctx);
		layout.setPadding(UIFactory.outerPadding,UIFactory.outerPadding,UIFactory.outerPadding,UIFactory.outerPadding);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(color);
		layout.setGravity(Gravity.CENTER);
		layout.addView(camera, prm);
		layout.addView(magnify, -2, -2);

		return layout;
	}

	/**
	 * Search taps start ImageSearchActivity and return early; camera taps fall through to
	 * WorkspaceActivity. For example, tapping camera_b sets current to overlayB and so sends
	 * POLL_PHOTO_B. An unknown id leaves current unchanged and reuses its slot.
	 */
	@Override public void onClick(View v) {
		if (v.getId() == R.id.camera_a) {
			current = overlayA;
		} else if (v.getId() == R.id.camera_b) {
			current = overlayB;
		} else if (v.getId() == R.id.search_a) {
			current = overlayA;
			startActivityForResult(new Intent(ctx, ImageSearchActivity.class), SEARCH_A);
			return;
		} else if (v.getId() == R.id.search_b) {
			current = overlayB;
			startActivityForResult(new Intent(ctx, ImageSearchActivity.class), SEARCH_B);
			return;
		}

		WorkspaceActivity.startForResult(this, (overlayA == current) ? POLL_PHOTO_A : POLL_PHOTO_B, WorkspaceActivity.MediaType2.IMAGE);
	}

	/**
	 * If validation passes, the method disables next, shows progress, and fills a PollUpload using
	 * the question as both name and question. Otherwise it shows the alert for the first failing
	 * check, in the order question, answers, media. For example, with "Hi", "Yes", "No" and no
	 * photo B, only the media alert appears.
	 */
	public void handleNext() {
		String questionText = question.getText().toString();
		String optionTextAValue = optionTextA.getText().toString();
		String optionTextBValue = optionTextB.getText().toString();

		if (isPollComplete(questionText, optionTextAValue, optionTextBValue)) {
			next.setEnabled(false);
			progress.setVisibility(View.VISIBLE);

			PollUpload poll = new PollUpload();
			poll.setName(questionText);
			poll.setQuestion(questionText);
			poll.setAnswer1Label(optionTextAValue);
			poll.setAnswer2Label(optionTextBValue);
			// isPollComplete has already checked that both files are non-null, so getAbsolutePath
			// cannot hit a null here.
			poll.setAnswer1Media(fileA.getAbsolutePath());
			poll.setAnswer2Media(fileB.getAbsolutePath());

		} else if (Utils.isEmpty(questionText) || questionText.length() < 2) {
			showAlert(Resource.getString(R.string.msg_question_empty));
		} else if (Utils.isEmpty(optionTextAValue) || optionTextAValue.length() < 2 ||
				Utils.isEmpty(optionTextBValue) || optionTextBValue.length() < 2) {
			showAlert(Resource.getString(R.string.msg_answer_empty));
		} else if (fileB == null || fileA == null) {
			showAlert(Resource.getString(R.string.msg_media_empty));
		}
	}

	private void showAlert(String msg) {
		UIFactory.showAlert(ctx, msg);
	}

	/**
	 * Each text must be non-empty and at least two characters long, and both slot files must be
	 * set.
	 */
	private boolean isPollComplete(String questionText, String optionTextAValue, String optionTextBValue) {
		return !Utils.isEmpty(questionText) && questionText.length() >= 2 &&
				!Utils.isEmpty(optionTextAValue) && optionTextAValue.length() >= 2 &&
				!Utils.isEmpty(optionTextBValue) && optionTextBValue.length() >= 2 &&
				fileA != null && fileB != null;
	}

	/**
	 * Hides the keyboard for every field, including the last-focused one, then pops this fragment
	 * off the back stack at once; the success callback also calls it.
	 */
	public void handleClose() {
		StringUtils.hideKeyboard(ctx, question);
		StringUtils.hideKeyboard(ctx, optionTextA);
		StringUtils.hideKeyboard(ctx, optionTextB);
		StringUtils.hideKeyboard(ctx, currentEdit);
		getFragmentManager().popBackStackImmediate();
	}

	/**
	 * Clearing the file makes isPollComplete fail until a new picture is chosen, and hiding the
	 * overlay shows the buttons again.
	 */
	public void handleRemoveA() {
		fileA = null;
		bitmapA = null;
		overlayA.setVisibility(View.INVISIBLE);
	}

	public void handleRemoveB() {
		fileB = null;
		bitmapB = null;
		overlayB.setVisibility(View.INVISIBLE);
	}

	/**
	 * Cancelled results are ignored, so the slot keeps its previous file.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_CANCELED){
			return;
		}

		switch (requestCode) {
			case POLL_PHOTO_A:
				fileA = StringUtils.getResultFile(data);
				// When startCrop returns false, the uncropped file is decoded straight into
				// bitmapA.
				if (!StringUtils.startCrop(this, fileA, mCroppedFileA, CROP_A)) {
					bitmapA = UIFactory.loadBitmap(fileA);
				}
				break;

			case POLL_PHOTO_B:
				fileB = StringUtils.getResultFile(data);
				if (!StringUtils.startCrop(this, fileB, mCroppedFileB, CROP_B)) {
					bitmapB = UIFactory.loadBitmap(fileB);
				}
				break;
			case CROP_A:
				// current must be set before setImage, because setImage picks the slot through it.
				current = overlayA;
				bitmapA = UIFactory.loadBitmap(mCroppedFileA);
				setImage();
				break;
			case CROP_B:
				current = overlayB;
				bitmapB = UIFactory.loadBitmap(mCroppedFileB);
				setImage();
				break;
			case SEARCH_A:
				// The search activity returns its picture as a URI string in the "data" extra, and
				// the path of that URI becomes the slot's file.
				Uri uri = Uri.parse(data.getStringExtra("data"));
				fileA = new File(uri.getPath());

				if (!StringUtils.startCrop(this, fileA, mCroppedFileA, CROP_A)) {
					bitmapA = UIFactory.loadBitmap(fileA);
				}
				break;
			case SEARCH_B:
				uri = Uri.parse(data.getStringExtra("data"));
				fileB = new File(uri.getPath());

				if (!StringUtils.startCrop(this, fileB, mCroppedFileB, CROP_B)) {
					bitmapB = UIFactory.loadBitmap(fileB);
				}
				break;
		}
	}

	private void setImage() {
		ImageView image;
		// The slot is chosen by the id of current's first child, which createOverlayImage makes
		// the photo ImageView. So current must be set before setImage is called.
		if (current.getChildAt(0).getId() == R.id.poll_image_a) {
			if (bitmapA != null) {
				// fileA is replaced by the file saveBitmap writes; if that returns null or a
				// missing file, the overlay stays hidden and the slot counts as empty.
				fileA = StringUtils.saveBitmap(bitmapA);

				if (fileA != null && fileA.exists()) {
					image = (ImageView)current.findViewById(R.id.poll_image_a);
					image.setImageBitmap(bitmapA);
					current.setVisibility(View.VISIBLE);
				}
			}

		} else if (current.getChildAt(0).getId() == R.id.poll_image_b) {
			if (bitmapB != null) {
				fileB = StringUtils.saveBitmap(bitmapB);

				if (fileB != null && fileB.exists()) {
					image = (ImageView)current.findViewById(R.id.poll_image_b);
					image.setImageBitmap(bitmapB);
					current.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Only crop targets that still exist on disk are saved, so restoration never receives a path
	 * whose file was already gone.
	 */
	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCroppedFileA != null && mCroppedFileA.exists()) {
			outState.putString(CROPPED_FILE_A, mCroppedFileA.getAbsolutePath());
		}
		if (mCroppedFileB != null && mCroppedFileB.exists()) {
			outState.putString(CROPPED_FILE_B, mCroppedFileB.getAbsolutePath());
		}
	}

	/**
	 * Restores each crop target from the saved path, or makes a new image file when the saved file
	 * has vanished. A fresh file is then created for any target still unset.
	 */
	@Override protected void activityCreated(Bundle savedInstanceState){
		String path;
		// Skipping slots that already hold a file keeps a target this instance created earlier.
		if(savedInstanceState != null && mCroppedFileA == null) {
			path = savedInstanceState.getString(CROPPED_FILE_A);
			if(path != null) {
				mCroppedFileA = new File(path);
				if (!mCroppedFileA.exists()) {
					mCroppedFileA = StringUtils.createImageFile();
				}
			}
		}

		if(savedInstanceState != null && mCroppedFileB == null) {
			path = null;
			if(savedInstanceState.getString(CROPPED_FILE_B) != null) {
				path = savedInstanceState.getString(CROPPED_FILE_B);
			}
			if(path != null) {
				mCroppedFileB = new File(path);
				if (!mCroppedFileB.exists()) {
					mCroppedFileB = StringUtils.createImageFile();
				}
			}
		}

		if (mCroppedFileA == null) {
			mCroppedFileA = StringUtils.createImageFile();
		}
		if (mCroppedFileB == null) {
			mCroppedFileB = StringUtils.createImageFile();
		}
	}

	/**
	 * Refits the text size of the focused field. The question uses questionFitTextSize with factor
	 * 2.7 and six times its side padding; the answers use optionTextSize with factor 0.35 and no
	 * padding.
	 */
	@Override public void onAction() {

		if (currentEdit == question) {
			UIFactory.fitText(currentEdit, UIFactory.questionFitTextSize, 2.7f, UIFactory.questionSidePadding*6, mTools);
		} else if (currentEdit == optionTextA || currentEdit == optionTextB) {
			UIFactory.fitText(currentEdit, UIFactory.optionTextSize, 0.35f, 0, mTools);
		}
	}

	/**
	 * Only gaining focus is recorded, so losing focus leaves currentEdit on the last-focused
	 * field.
	 */
	@Override public void onFocusChange(View v, boolean hasFocus) {
		if (v instanceof EditText && hasFocus) {
			currentEdit = (EditText)v;
		}
	}

	/**
	 * A static nested class that receives the fragment through RequestCallback's delegate
	 * parameter. On success it acts only while an activity is still attached: it shows a toast,
	 * calls sequenceCreateNotification and closes. On failure it reverses handleNext's UI changes
	 * and passes the error to StringUtils.handleError.
	 */
	private static class PublishApiCallback extends RequestCallback<String, PublishPollFragment> {

		public PublishApiCallback(PublishPollFragment fragmentDelegate) {
			super(fragmentDelegate);
		}


		@Override public void onSuccessCalled(String response, PublishPollFragment fragmentDelegate) {
			Activity activity = fragmentDelegate.getActivity();
			if (activity != null) {
				Toast.makeText(activity, R.string.upload_success, Toast.LENGTH_SHORT).show();
				Model.getInstance().sequenceCreateNotification();
				fragmentDelegate.handleClose();
			}
		}

		@Override public void onFailureCalled(ApiException error, PublishPollFragment fragmentDelegate) {
			fragmentDelegate.next.setEnabled(true);
			fragmentDelegate.progress.setVisibility(View.GONE);
			StringUtils.handleError(error);
		}
	}

}
