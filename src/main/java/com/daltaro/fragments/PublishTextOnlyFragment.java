/*
 * Builds a screen for composing a short text post of at most 255 characters, set over a solid
 * colour or over a picture taken from the workspace or an image search. Choices flow through
 * shared fields: bmp tells whether a picture is present, textOnlyMode says which list fills the
 * options panel, and currentColorSelection indexes whichever colour list is showing. handleColor
 * and handleHashtag swap the adapter on that one ListView, and updateColor applies the pick to the
 * image view. publish reads the same fields to build a TextOnlyUpload and then pops the fragment
 * off the back stack.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.UIFactory;
import com.daltaro.activities.ImageSearchActivity;
import com.daltaro.activities.WorkspaceActivity;
import com.daltaro.model.Hashtag;
import com.daltaro.model.TextOnlyUpload;
import com.daltaro.support.request.PublishCallback;
import com.sileria.android.Tools;
import com.sileria.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * Fragment with one text field and one square preview; colour and hashtag lists take turns in the
 * same options list below it.
 */
@Deprecated()
public class PublishTextOnlyFragment extends AbstractFragment {

	/**
	 * Argument key written by showTextPublish and read back in create to prefill the text field.
	 */
	public static final String DEEPLINKTEXT = "deeplinktext";
	/**
	 * Shared by the input length filter and the remaining-characters counter, so the counter
	 * reaches zero exactly when the filter stops input.
	 */
	private final static int MAXSTRINGLENGTH = 255;
	
	/**
	 * Which list the options panel holds; NONE means neither, so the next handleColor or
	 * handleHashtag call will rebuild it.
	 */
	private enum TextOnlyMode {NONE,HASHTAG,COLOR;};
	
	private Activity mActivity;
	private Drawable mBgCircle;
	private Tools mTools;
	private File mFile;
	Typeface mTypeFaceFontHeading2;
	private File mFinalFile;
	private PublishCallback callback;
	private Bitmap finalImage;
	
	private final static InputFilter[] lengthFilter = new InputFilter[] { new InputFilter.LengthFilter(MAXSTRINGLENGTH) };
	private RelativeLayout busyCircle;
	private RelativeLayout topBarView;
	private ImageView close;
	private ImageView search;
	private ImageView camera;
	private ImageView hashtag;
	private ImageView color;
	private ImageView remove;
	private LinearLayout imageOptions;
	private ImageView publish;
	private FrameLayout middle;
	private ImageView image;
	private EditText edit;
	private ListView optionsList;
	private TextView mCharCount;
	private TextView emptyHashtag;
	/**
	 * Decoded background picture; null means the post uses a plain background colour, and this
	 * choice decides which colour list is used and how a selection is applied.
	 */
	private Bitmap bmp;
	private String deepLinkText;
	/**
	 * Plain-background colours: the standard colour first, then the resource colours.
	 */
	private ArrayList<ColorData> colorsArray;
	/**
	 * Same entries as colorsArray but with a "no color" entry at index 0, so position p here is
	 * colorsArray position p-1.
	 */
	private ArrayList<ColorData> imageColorsArray;
	private ArrayList<Hashtag> hashtagList;
	/**
	 * Parallel to hashtagList: entry i is true when that tag appears in the text, and it drives
	 * the check mark on row i.
	 */
	private boolean[] hashtagChecks;
	
	/**
	 * Starts at NONE so that the handleColor call in createView fills the list on first show.
	 */
	private TextOnlyMode textOnlyMode = TextOnlyMode.NONE;
	/**
	 * Row index in the colour list now shown; with no picture it indexes colorsArray, with a
	 * picture it indexes imageColorsArray, where 0 means no tint.
	 */
	private int currentColorSelection = 0;
	
	/**
	 * Title and colour pair for one list row; a null value marks the "no color" row, which the
	 * adapter shows with a white swatch.
	 */
	private static class ColorData {
		private String title;
		private Integer value;
		
		public ColorData( String theTitle , Integer theValue ) {
			this.title = theTitle;
			this.value = theValue;
		}

		public String getTitle() {
			return title;
		}

		public Integer getValue() {
			return value;
		}
	}
	
	/**
	 * Asks the base fragment to hide the action bar while this screen is up.
	 */
	public PublishTextOnlyFragment () {
		setAutoHideActionBar( true );
	}
	
	@Override
	protected void create(Bundle savedInstanceState) {
	  
		mTypeFaceFontHeading2 = UIFactory.getTypeface(UIFactory.fontHeading2);
		
		hashtagList = new ArrayList<Hashtag>();
	
		mActivity = getActivity();
		mTools = new Tools( mActivity );
		
		Resources res = getResources();
		
		// The first entry is added to imageColorsArray before the shared entries, which creates
		// the one-step offset that updateColor relies on.
		imageColorsArray = new ArrayList<ColorData>();
		colorsArray = new ArrayList<ColorData>();
		imageColorsArray.add( 0 , new ColorData( res.getString( R.string.nocolor ) , null) );
		
		colorsArray = new ArrayList<ColorData>();
		// The same ColorData objects go into both lists. For example, with three resource colours
		// colorsArray has four entries and imageColorsArray has five.
		ColorData defaultColor = new ColorData( res.getString( R.string.standardcolor ) , UIFactory.standardColor );
		colorsArray.add( defaultColor );
		imageColorsArray.add( defaultColor );
		String[] titles = res.getStringArray( R.array.pto_color_titles ); 
		int[] colors = res.getIntArray( R.array.pto_color_values );
		
		// Loops over the titles, so the value array must be at least as long as the title array.
		for ( int i=0 ; i<titles.length ; i++ ) {
			ColorData theColorData = new ColorData( titles[i] , colors[i]);
			colorsArray.add( theColorData );
			imageColorsArray.add( theColorData );
		}
		
		Bundle arguments = getArguments();
		
		// A missing bundle or an empty string leaves deepLinkText null, and setText then shows the
		// hint.
		if ( arguments!=null ) {
			if ( !Utils.isEmpty( arguments.getString( DEEPLINKTEXT ) ) ) {
				deepLinkText = arguments.getString( DEEPLINKTEXT );
			}
		}
		
	}

	/**
	 * Drops the fullscreen flag that onResume set, so the host activity gets its status bar back
	 * once this screen stops.
	 */
	public void onStop() {
		super.onStop();
		
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void onResume() {
		super.onResume();
		
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		if( resultCode == Activity.RESULT_OK ){

			switch (requestCode){
			
				// Result from the workspace started by handleCamera.
				case 9100:
					mFile = StringUtils.fileFromResult(data);
					
					if ( mFile!=null ){
						if ( mFile.exists() ) {
							
							// Resetting to NONE stops handleColor from returning early, so it
							// rebuilds the list with imageColorsArray now that a picture exists.
							// Selection 0 is "no color", so updateColor clears any tint.
							textOnlyMode = TextOnlyMode.NONE;
							currentColorSelection = 0;
							
							// Decodes to the preview's width; this runs after layout, so the width
							// is the square side set in createView.
							bmp = UIFactory.decodeBitmap( mFile, image.getWidth(), Bitmap.Config.RGB_565 );
							image.setImageBitmap(bmp);
							
							remove.setVisibility( View.VISIBLE );
							
							handleColor();
							updateColor();
						}
					}
					break;
					
				// Result from ImageSearchActivity: the extra holds a URI string, and only its path
				// is used to find the file.
				case 9103:
					String resultUrl = data.getStringExtra("data");
					Uri uri=Uri.parse(resultUrl);
					mFile = new File( uri.getPath() ); 
					
					if ( mFile!=null ){
						if ( mFile.exists() ){
							textOnlyMode = TextOnlyMode.NONE;
							currentColorSelection = 0;
							
							bmp = UIFactory.decodeBitmap( mFile, image.getWidth() , Bitmap.Config.RGB_565 );
							image.setImageBitmap(bmp);
							remove.setVisibility( View.VISIBLE );
							
							handleColor();
							updateColor();
						}
					}
					break;
					
			}
		}
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		ViewGroup view = (ViewGroup)inflater.inflate( R.layout.fragment_publish_textonly, null);
		
		// The busy overlay is shown here and is not hidden anywhere in the code shown.
		busyCircle =	(RelativeLayout) 	view.findViewById( R.id.fragment_publish_progressbar );
		topBarView = 	(RelativeLayout) 	view.findViewById( R.id.fragment_publish_top );
		close = 		(ImageView)		 	view.findViewById( R.id.fragment_publish_back );
		publish = 		(ImageView) 		view.findViewById( R.id.fragment_publish_publish );
		image 	= 		(ImageView) 		view.findViewById( R.id.fragment_publish_text_image );
		edit 	= 		(EditText) 			view.findViewById( R.id.fragment_publish_edit );
		mCharCount = 	(TextView) 			view.findViewById( R.id.fragment_edit_char_count); 
		middle = 		(FrameLayout) 		view.findViewById( R.id.fragment_publish_middle );
		optionsList = 	(ListView) 			view.findViewById( R.id.fragment_publish_list);
		camera 		= 	(ImageView) 		view.findViewById( R.id.fragment_publish_text_camera );
		search 		= 	(ImageView) 		view.findViewById( R.id.fragment_publish_text_search );
		hashtag 	= 	(ImageView) 		view.findViewById( R.id.fragment_publish_text_hashtag );
		color 		= 	(ImageView) 		view.findViewById( R.id.fragment_publish_text_color );
		remove 		= 	(ImageView) 		view.findViewById( R.id.fragment_publish_text_remove );
		imageOptions =  (LinearLayout) 		view.findViewById( R.id.fragment_publish_text_image_options );
		emptyHashtag = 	(TextView) 			view.findViewById( R.id.fragment_publish_textonly_empty );
		
		optionsList.setEmptyView( emptyHashtag );
		

		// Camera and search share one tinted drawable, while mBgCircle is a separate drawable that
		// marks whichever of the colour or hashtag icons is active.
		Drawable theOverlay = getResources().getDrawable( R.drawable.circle_fill );
		theOverlay.setColorFilter( UIFactory.accentColor, PorterDuff.Mode.SRC_ATOP );
		
		camera.setBackground( theOverlay );
		search.setBackground( theOverlay );
		
		mBgCircle = getResources().getDrawable(R.drawable.circle_fill);
		mBgCircle.setColorFilter( UIFactory.accentColor, PorterDuff.Mode.SRC_ATOP);
		
		// Makes the preview a square as wide as the screen, so text and background fit the same
		// square box.
		ViewGroup.LayoutParams p = middle.getLayoutParams();
		p.height = p.width = mTools.width();
		middle.setLayoutParams(p); 
		
		p = image.getLayoutParams();
		p.height = p.width = mTools.width();
		image.setLayoutParams( p );
		image.setBackgroundColor( UIFactory.standardColor );
		
		busyCircle.setVisibility( View.VISIBLE );
		// An empty listener makes the overlay clickable, so it takes up taps instead of letting
		// them reach the views beneath.
		busyCircle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				  
			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		publish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				publish();
			}
		});

		camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleCamera();
			}
		});
		
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleSearch();
			}
		});
		
		// The remove button only shows once a picture has been loaded.
		remove.setVisibility( View.GONE );
		imageOptions.setVisibility( View.VISIBLE );
		
		remove.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				handleRemove();
			}
		});
		
		hashtag.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				handleHashtag();
			}
		});
		
		color.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				handleColor();
			}
		});

		edit.setTypeface(mTypeFaceFontHeading2);
		mTools.setTextSize(edit, UIFactory.fontHeading2.getFontSize());
		edit.setBackgroundColor( Color.TRANSPARENT );
		edit.setHintTextColor( Color.WHITE );
		edit.setHint(getResources().getString(R.string.textonlyhint));
		edit.setText( deepLinkText );
		edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Single-line mode makes the IME show Done instead of inserting newlines. Turning off
		// horizontal scrolling with seven lines lets the long line wrap visibly.
		edit.setSingleLine( true );
		edit.setHorizontallyScrolling( false );
		edit.setLines( 7 );
		// Caps input at MAXSTRINGLENGTH characters; pasted text is cut to fit.
		edit.setFilters(lengthFilter);
		edit.addTextChangedListener( watcher );
		
		mCharCount.setTypeface(UIFactory.getTypeface(UIFactory.fontCaption));
		mTools.setTextSize(mCharCount, UIFactory.fontCaption.getFontSize());
		mCharCount.setText( String.valueOf(MAXSTRINGLENGTH) );
		
		// Empty listener so taps on blank parts of the root are taken up here.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
			}
		});
		
		// Opens the colour list by default; textOnlyMode is still NONE at this point, so the call
		// goes through.
		handleColor();
		
		edit.requestFocus();
		// The 200 ms delay gives the view time to attach and take focus before the keyboard is
		// requested, so the request is not lost.
		edit.postDelayed(
		      new Runnable() {
		           // this is now called on the ui thread
		           public void run() {
		               InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		               imm.showSoftInput(edit, 0);
		           }
		      }, 200);
		
		return view;
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	/**
	 * Does nothing while the text is empty. A picture becomes the upload's background image, and
	 * without one the chosen plain colour is used instead.
	 */
	public void publish() {
		if( ((edit.getText().length()>0)) ){
			
			StringUtils.hideKeyboard( mActivity , edit );
			
			TextOnlyUpload theUpload = new TextOnlyUpload();
			theUpload.setContent( edit.getText().toString() );
			
			mFinalFile = null;
			
			if ( bmp!=null ) {
				
				// Selection 0 in the picture list is "no color", so the untinted source file is
				// sent as is. Any other pick captures the tinted preview from the drawing cache
				// and writes it to a new file.
				if ( currentColorSelection==0 ) {
					mFinalFile = mFile;
				} else {
					image.setDrawingCacheEnabled( true );
					finalImage = Bitmap.createBitmap( image.getDrawingCache() );
					mFinalFile = StringUtils.saveBitmap( finalImage );
				}
				theUpload.setBackgroundImage( mFinalFile.getAbsolutePath() );
			} else {
				// With no picture the selection indexes colorsArray directly, since handleColor
				// built the list from that array.
				theUpload.setBackgroundColor( colorsArray.get( currentColorSelection ).getValue() );
			}
			
			String theMenuUsageTitle;
			
			// The usage title is the image file's name, or the current time in milliseconds when
			// there is no file or the file is gone.
			if ( mFinalFile!=null ) {
				if ( mFinalFile.exists() ) {
					theMenuUsageTitle = mFinalFile.getName();
				} else {
					theMenuUsageTitle = "" + System.currentTimeMillis();
				}
			} else {
				theMenuUsageTitle = "" + System.currentTimeMillis();
			}
			
			callback = new PublishCallback( theMenuUsageTitle, theUpload );
	
			// Leaves the screen straight after building the callback; the back-stack entry comes
			// from showTextPublish.
			mActivity.getFragmentManager().popBackStackImmediate();
		}
	}
	
	public void handleSearch() {

		Intent intent = new Intent( getActivity() , ImageSearchActivity.class );
		startActivityForResult( intent , 9103 );
		
	}

	public void handleCamera() {

		WorkspaceActivity.startForResult(PublishTextOnlyFragment.this, 9100, WorkspaceActivity.MediaType2.IMAGE);
		
	}
	
	/**
	 * Clears the picture and goes back to plain-colour mode. Resetting the mode forces handleColor
	 * to swap in colorsArray, and selection 0 there is the standard colour.
	 */
	public void handleRemove() {
		image.setImageDrawable( null );
		image.clearColorFilter();
		
		bmp = null;
		
		remove.setVisibility( View.GONE );
		
		textOnlyMode = TextOnlyMode.NONE;
		currentColorSelection = 0;
		
		handleColor();
		updateColor();
	}
	
	/**
	 * Without a picture the chosen colour fills the preview background. With a picture it tints
	 * the image instead, and selection 0 removes the tint.
	 */
	public void updateColor() {
		
		if ( bmp==null ) {
			image.setBackgroundColor( colorsArray.get( currentColorSelection ).getValue() );
		} else {
			// The mask caps alpha at 0x99 and keeps the RGB bits; for example, opaque red
			// 0xFFFF0000 becomes 0x99FF0000, about 60% opacity.
			if ( currentColorSelection==0 ) {
				image.clearColorFilter();
			} else {
				// image list starts with "no color", so shift by one; tint at reduced alpha
				image.setColorFilter( colorsArray.get( currentColorSelection - 1 ).getValue() & 0x99FFFFFF );
			}
		}
		
	}
	
	/**
	 * Redraws the counter, the highlighting and the hashtag states on each edit, including edits
	 * made through setText by the hashtag list.
	 */
	private TextWatcher watcher = new TextWatcher() {
			
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Shows characters left: after 10 typed characters the counter reads 245.
				mCharCount.setText( String.valueOf( MAXSTRINGLENGTH - s.length() ) );
				
				// Puts a white background span over the whole current text.
				edit.getText().setSpan(new BackgroundColorSpan(Color.WHITE), 0, edit.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				// Old hashtag colour spans are removed first so that text no longer matching keeps
				// no stale colour; then each current match is coloured again.
				ForegroundColorSpan[] spans = edit.getText().getSpans( 0 , edit.getText().length() , ForegroundColorSpan.class );
				
				for ( int i=0 ; i<spans.length ; i++ ) {
					edit.getText().removeSpan( spans[i] );
				}
				
				Matcher mentionsMatcher = StringUtils.hashtagMatcher( s );
				
			    while( mentionsMatcher.find() ) {
			    	edit.getText().setSpan(new ForegroundColorSpan( UIFactory.accentColor ), mentionsMatcher.start() , mentionsMatcher.end() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    }
			    
			    // Refreshes hashtagChecks during the change, so any code that runs after a setText
			    // sees the new state.
			    updateHashtagsStatus();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			
			// Row visuals are only refreshed while the hashtag list is showing, since the rows
			// would not be hashtag rows otherwise.
			public void afterTextChanged(Editable s) {
				if ( textOnlyMode==TextOnlyMode.HASHTAG ) {
					updateHashtagsUI();
				}				
			}
	};
	
	/**
	 * A tag counts as present only when " #" plus the tag occurs in the text. It is a plain
	 * substring test, so a tag at the very start with no leading space does not count, and " #art"
	 * also matches inside " #artist".
	 */
	public void updateHashtagsStatus() {
		
		String theString = edit.getText().toString();
		
		for( int i=0 ; i<hashtagList.size() ; i++ ) {
			if ( theString.contains( " #" + hashtagList.get( i ).getTag() ) ) {
				hashtagChecks[i] = true;
			} else {
				hashtagChecks[i] = false;
			}
		}
	}
	
	/**
	 * Turns each child index into an adapter position by adding the first visible position,
	 * because the ListView reuses rows and child 0 is not always item 0.
	 */
	public void updateHashtagsUI() {
		
		for( int i=0 ; i<optionsList.getLastVisiblePosition() - optionsList.getFirstVisiblePosition() ; i++ ) {
			View view = optionsList.getChildAt( i );
			updateHashtagItemView( view , (optionsList.indexOfChild(view)+optionsList.getFirstVisiblePosition()) );
		}
		
	}
	
	/**
	 * replaceAll removes every occurrence of " #tag", not only the first. The following setText
	 * runs the watcher, which clears that tag's check.
	 */
	public void removeHashtag( final int pos ) {
		String theHashtag = " #" + hashtagList.get( pos ).getTag();
		
		String theString = edit.getText().toString();
		
		if  ( theString.indexOf( theHashtag )!=-1 ) {
			theString = theString.replaceAll( theHashtag , "" );
		}
		
		edit.setText( theString );
	}
	
	/**
	 * Resets every visible row to the same dark grey the colour adapter uses for unselected rows,
	 * before the tapped row is highlighted.
	 */
	public void unselectColorScroller() {
		for ( int i=0 ; i<optionsList.getChildCount() ; i++ ) {
			View view = optionsList.getChildAt( i );
			view.setBackgroundColor( 0xFF333333 );
		}
	}
	
	public void unselectTextDrawerIcons() {
		color.setBackground(null);
		hashtag.setBackground(null);
	}
	
	/**
	 * Only acts when the colour list is not already showing, so callers that want a rebuild must
	 * set textOnlyMode to something else first. The array is chosen by whether a picture is
	 * loaded.
	 */
	public void handleColor() {
		
		if ( textOnlyMode!=TextOnlyMode.COLOR ) {
			
			unselectTextDrawerIcons();
			
			color.setBackground(mBgCircle);
			
			textOnlyMode = TextOnlyMode.COLOR;
			
			PublishTextOnlyColorAdapter adapter;
			
			if ( bmp==null ) {
				adapter = new PublishTextOnlyColorAdapter( mActivity , colorsArray );
			} else {
				adapter = new PublishTextOnlyColorAdapter( mActivity , imageColorsArray );
			}
			
			optionsList.setAdapter( adapter );
			
			optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					
					unselectColorScroller();
					// The position is stored as is; updateColor and publish interpret it against
					// the array picked here.
					currentColorSelection = position;
					view.setBackgroundColor( UIFactory.accentColor );
					
					updateColor();
				}
			});
			
			adapter.notifyDataSetChanged();
			
		}
		
	}
	
	/**
	 * Only acts when the hashtag list is not already showing; it then swaps in a hashtag adapter
	 * and a toggle click listener.
	 */
	public void handleHashtag() {
		
		if ( textOnlyMode!=TextOnlyMode.HASHTAG ) {
			
			unselectTextDrawerIcons();
			
			hashtag.setBackground(mBgCircle);
			
			textOnlyMode = TextOnlyMode.HASHTAG;
			
			PublishTextOnlyHashtagAdapter adapter = new PublishTextOnlyHashtagAdapter( this.mActivity , this.hashtagList );
			
			optionsList.setAdapter( adapter );
			 
			optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					
					// Tapping a checked row removes the tag, and tapping an unchecked row appends
					// " #tag" to the end. Either way setText runs the watcher, which updates
					// hashtagChecks before the row is redrawn below.
					if ( hashtagChecks[position] ) {
						
						removeHashtag( position );
						
					} else {
						String theString = edit.getText().toString() + " #" + hashtagList.get( position ).getTag();
						
						edit.setText( theString );
						
					}
					
					updateHashtagItemView( view , position );
					
				}
			});
			
			adapter.notifyDataSetChanged();
			
		}
		
	}
	
	/**
	 * Draws the row from hashtagChecks: a filled accent circle with a visible check mark when the
	 * tag is present, or a white outline circle with no check mark when it is absent.
	 */
	public void updateHashtagItemView( View view , int position ) {
		ImageView hashtagCircle = (ImageView)view.findViewById( R.id.fragment_publish_textonly_hashtag_item_image );
		ImageView hashtagCheck = (ImageView)view.findViewById( R.id.fragment_publish_textonly_hashtag_item_check );
		
		if ( hashtagChecks[position] ) {
			hashtagCheck.setVisibility( View.VISIBLE );
			hashtagCircle.setImageResource( R.drawable.circle_fill );
			hashtagCircle.setColorFilter( UIFactory.accentColor );
		} else {
			hashtagCheck.setVisibility( View.GONE );
			hashtagCircle.setImageResource( R.drawable.circle_stroke_white );
			hashtagCircle.setColorFilter( Color.WHITE );
		}
	}
	
	/**
	 * Hashtag rows use the same font and dark grey background as colour rows, and the check state
	 * comes from updateHashtagItemView.
	 */
	private class PublishTextOnlyHashtagAdapter extends ArrayAdapter<Hashtag> {

		ArrayList<Hashtag> data;
		
		public PublishTextOnlyHashtagAdapter( Context context , ArrayList<Hashtag> theData ) {
			super(context, R.layout.fragment_publish_textonly_hashtag_item , theData );
			data = theData;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View theView;
			
			// Reuses a recycled row when the ListView passes one in and inflates a new row only
			// when needed.
			if (convertView != null)
				theView = convertView;
			else
				theView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_publish_textonly_hashtag_item, null);
			
			TextView hashtagName = (TextView)theView.findViewById( R.id.fragment_publish_textonly_hashtag_item_text );
			hashtagName.setText( "#" + data.get( position ).getTag() );
			hashtagName.setTextColor( Color.WHITE );
			hashtagName.setTypeface( mTypeFaceFontHeading2 );
			mTools.setTextSize( hashtagName, UIFactory.fontHeading2.getFontSize() );
			
			theView.setBackgroundColor( 0xFF333333 );
			
			updateHashtagItemView( theView , position );
			
			return theView;
		}

	}
	
	/**
	 * Colour rows show an upper-cased title, a swatch, and an accent background on the row
	 * matching currentColorSelection.
	 */
	private class PublishTextOnlyColorAdapter extends ArrayAdapter<ColorData> {

		ArrayList<ColorData> colorData;
		
		public PublishTextOnlyColorAdapter( Context context , ArrayList<ColorData> theColorData ) {
			super(context, R.layout.fragment_publish_textonly_color_item , theColorData );
			colorData = theColorData;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View theView;
			
			if (convertView != null)
				theView = convertView;
			else
				theView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_publish_textonly_color_item, null);
			
			TextView hashtagName = (TextView)theView.findViewById( R.id.fragment_publish_textonly_color_item_text );
			ImageView color = (ImageView)theView.findViewById( R.id.fragment_publish_textonly_color_item_image );
			hashtagName.setText( colorData.get( position ).getTitle().toUpperCase(Locale.getDefault()) );
			
			// The null "no color" entry gets a white swatch, since there is no colour value to
			// draw.
			if ( colorData.get( position ).getValue() != null ) {
				color.setBackgroundColor( colorData.get( position ).getValue() );
			} else {
				color.setBackgroundColor( Color.WHITE );
			}
			
			hashtagName.setTextColor( Color.WHITE );
			hashtagName.setTypeface( mTypeFaceFontHeading2 );
			mTools.setTextSize( hashtagName, UIFactory.fontHeading2.getFontSize() );
			
			if ( currentColorSelection == position ) {
				theView.setBackgroundColor( UIFactory.accentColor );
			} else {
				theView.setBackgroundColor( 0xFF333333 );
			}
			
			return theView;
		}

	}
	
	/**
	 * Hides the keyboard first so it does not stay up over the screen below once this fragment is
	 * popped.
	 */
	public boolean onBackPressed() {
		
		StringUtils.hideKeyboard( mActivity , edit );
		mActivity.getFragmentManager().popBackStackImmediate();
		return true;
	}
	
	/**
	 * Swaps this fragment into fragment_container and adds the swap to the back stack, which is
	 * what publish and onBackPressed pop. Deep-link text is put in the bundle only when it is not
	 * empty.
	 */
	public static void showTextPublish( final FragmentManager aFragmentManager , String theDeepLink ) {

		final Bundle bundle = new Bundle();
		
		if ( !StringUtils.isEmpty( theDeepLink ) ) {
			bundle.putSerializable( PublishTextOnlyFragment.DEEPLINKTEXT , theDeepLink );
		}
		
		final PublishTextOnlyFragment fragment = new PublishTextOnlyFragment();
		fragment.setArguments( bundle );

		aFragmentManager.beginTransaction().replace( R.id.fragment_container , fragment ).addToBackStack( null ).commit();
	}
	
}
