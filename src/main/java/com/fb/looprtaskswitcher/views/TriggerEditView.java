/*
 * An on-screen editor for three edge triggers (left, right and bottom), shown as a full-screen
 * system-alert overlay through the supplied WindowManager. The constructor inflates the layout,
 * then init, initR and initB read saved values through ToolsManager and wire up the widgets. Drag
 * handles, toggles, seek bars and the range bar change the pixel fields, and setConfig or
 * setConfigR lays the views out again. Each change calls savePreferences, which batches writes
 * through preferencesRun. Callers add the view with addToWindow and then reveal it with showView;
 * Done and Back save and call removeView.
 */
package com.fb.looprtaskswitcher.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.edmodo.rangebar.RangeBar;
import com.fb.looprtaskswitcher.R;
import com.fb.looprtaskswitcher.tools.ToolsManager;

public class TriggerEditView extends LinearLayout {

	private final Context mContext;
	private final WindowManager wm;
	private final ToolsManager tm;
	
	private Button butDone;
	private Button butReset;
			
	private ToggleButton butTrigL;
	private ToggleButton butTrigR;
	private ToggleButton butTrigB;	
	private final Display display;
	private ImageView imgTopL;
	private ImageView imgTopR;

	private LinearLayout layoutBotL;

	private LinearLayout layoutBotR;

	private LinearLayout layoutTopL;

	private LinearLayout layoutTopR;

	private ImageView imgBotL;

	private ImageView imgBotR;

	/**
	 * Set by addToWindow so a second call does not add the view twice; removeView clears it even
	 * when removal fails.
	 */
	private boolean mInWindow;
	
	/**
	 * Offset between a seek bar's 0..90 progress and the stored sensitivity, so sensitivity runs
	 * from 10 to 100. The value is used directly as the side strip's pixel width and as the range
	 * bar's line weight.
	 */
	private static int MIN_SENSIVITY = 10;
	/**
	 * Smallest gap, in dp before calculateDpi, kept between a trigger's top and bottom handle.
	 */
	private static int MIN_HEIGHT= 80;
	/**
	 * Side-trigger values are screen pixels while editing and whole percentages of the display
	 * height when saved. Y is the top handle's top margin, YBot is the bottom handle's, and height
	 * is always rebuilt as YBot - Y + 30dp.
	 */
	private  int trigLeftY;
	private  int trigLeftYBot;
	private  int trigLeftHeight;
	private  int trigRightY;
	private  int trigRightYBot;
	private  int trigRightHeight;
	/**
	 * Thumb indices on the 100-tick bottom bar, saved under their own literal keys rather than
	 * string resources.
	 */
	private  int trigBottomLIndex;
	private  int trigBottomRIndex;
	/**
	 * Pixels derived from the saved percentages of display width; used only to place the bottom
	 * toggle after the first layout pass.
	 */
	private  int trigBottomX;
	private  int trigBottomWidth;
	private  boolean trigLeft;
	private  boolean trigRight;
	private  boolean trigBottom;
	private RangeBar mBottomBar;
	private int trigSensitivityL;
	private int trigSensitivityR;
	private int trigSensitivityB;
	private ImageView imgTrigL;
	private ImageView imgTrigR;
	private SeekBar seekSensitivityL;
	private SeekBar seekSensitivityR;
	private SeekBar seekSensitivityB;
	private FrameLayout frameContent;
	private final AlphaAnimation showAnimation;
	private final AlphaAnimation hideAnimation;
	
	  	
	/**
	 * Views must be inflated before init, initR and initB look them up, and those must run before
	 * setConfig and setConfigR touch the views' layout params.
	 */
	public TriggerEditView(Context context, WindowManager wm) {
		super(context);
		this.mContext = context;
		this.wm = wm;
		tm=new ToolsManager(mContext);
		display = wm.getDefaultDisplay();
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.edit_trigger_layout, this, true);
        // Left and right sensitivities are read here because the seek bars below are set from
        // them; the bottom one is read in initB.
        trigSensitivityL = tm.getInt(mContext.getString(R.string.key_trigger_sensitivtyL),false);
        trigSensitivityR = tm.getInt(mContext.getString(R.string.key_trigger_sensitivtyR),false);
        init();
        initR();
        initB();
        butDone= (Button) findViewById(R.id.butClose);
        butDone.setText(mContext.getString(R.string.save));
        butDone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				savePreferences();
				removeView();
			}
		});
        butReset= (Button) findViewById(R.id.butReset);
        butReset.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Reset moves only the side triggers: left top 150dp, right top 100dp, both 150dp
				// tall. The bottom handle sits at top + height - 30dp, so the left one lands at
				// 150 + 150 - 30 = 270dp. The bottom trigger is left as it is.
				trigLeftY = tm.calculateDpi(150);
				trigRightY = tm.calculateDpi(100);
				trigLeftHeight = tm.calculateDpi(150);
				trigRightHeight = tm.calculateDpi(150);
				trigLeftY = (trigLeftY < 0) ? 0 : trigLeftY;
				trigLeftYBot = trigLeftY + trigLeftHeight - tm.calculateDpi(30);
				trigRightY = (trigRightY < 0) ? 0 : trigRightY;
				trigRightYBot = trigRightY + trigRightHeight - tm.calculateDpi(30);
				setConfig(true);
				setConfigR(true);
				savePreferences();
			}
		});
        seekSensitivityL=(SeekBar) findViewById(R.id.seekSensitivityL);
        // Progress 0..90 plus MIN_SENSIVITY gives 10..100; a stored sensitivity of 40 shows as
        // progress 30.
        seekSensitivityL.setMax(90);
        seekSensitivityL.setProgress(trigSensitivityL - MIN_SENSIVITY);
        seekSensitivityL.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        	
        	@Override
        	public void onStopTrackingTouch(SeekBar seekBar) {
        		// Writing only when the finger lifts keeps the store quiet while the strip width
        		// updates live in onProgressChanged.
        		savePreferences();
        	}
        	
        	@Override
        	public void onStartTrackingTouch(SeekBar seekBar) {

        	}
        	
        	@Override
        	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        		trigSensitivityL=MIN_SENSIVITY + progress;
        		// Lays the left side out again so the strip's width follows the new sensitivity at
        		// once.
        		setConfig(true);
        	}
        });
        seekSensitivityR=(SeekBar) findViewById(R.id.seekSensitivityR);
        seekSensitivityR.setMax(90);
        seekSensitivityR.setProgress(trigSensitivityR - MIN_SENSIVITY);
        seekSensitivityR.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        	
        	@Override
        	public void onStopTrackingTouch(SeekBar seekBar) {
        		savePreferences();
        	}
        	
        	@Override
        	public void onStartTrackingTouch(SeekBar seekBar) {

        	}
        	
        	@Override
        	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        		trigSensitivityR=MIN_SENSIVITY + progress;
        		setConfigR(true);
        	}
        });
        setConfig(true);
        setConfigR(true);
		// The view must be focusable to receive key events, otherwise the Back listener below
		// never fires.
		setFocusableInTouchMode(true);
		setFocusable(true);
		setOnKeyListener( new OnKeyListener() {
    	    @Override
    	    public boolean onKey( View v, int keyCode, KeyEvent event ) {
    	         // Back saves and closes the overlay; returning true consumes the key so it is not
    	         // passed on.
    	         if( keyCode == KeyEvent.KEYCODE_BACK ) {
    	        	 savePreferences();
					 removeView();    	              
    	             return true;
    	         }
    	         return false;
    	    }
    	});	
		frameContent=(FrameLayout) findViewById(R.id.frameContent);
		// 200 ms fades; showView plays showAnimation on the content frame.
		showAnimation = new AlphaAnimation(0, 1);
		showAnimation.setDuration(200);	
		hideAnimation = new AlphaAnimation(1, 0);
		hideAnimation.setDuration(200);
    }
	
	/**
	 * Sets up the bottom trigger: loads its saved state, wires its sensitivity bar, the range bar
	 * and its toggle, then places the toggle once layout has run.
	 */
	public void initB(){
		trigSensitivityB = tm.getInt(mContext.getString(R.string.key_trigger_sensitivtyB),false);
        // Defaults 0 and 99 select the full width of the 100-tick bar.
        trigBottomLIndex=tm.getInt("b_thumb_left_index",0);
        trigBottomRIndex=tm.getInt("b_thumb_right_index",99);
        trigBottomX=tm.getInt(mContext.getString(R.string.key_trigger_bx),false);
        trigBottomWidth = tm.getInt(mContext.getString(R.string.key_trigger_bsize),false);
        
        // Percent to pixels, truncating: 25 on a 1080-pixel-wide display gives 270.
        trigBottomX = trigBottomX * display.getWidth()/100;
        trigBottomWidth = trigBottomWidth * display.getWidth()/100;
        	        
        trigBottom = tm.getBool(mContext.getString(R.string.key_trigger_bottom));
		seekSensitivityB=(SeekBar) findViewById(R.id.seekSensitivityB);
        seekSensitivityB.setMax(90);
        seekSensitivityB.setProgress(trigSensitivityB - MIN_SENSIVITY);
        seekSensitivityB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        	
        	@Override
        	public void onStopTrackingTouch(SeekBar seekBar) {
        		savePreferences();
        	}
        	
        	@Override
        	public void onStartTrackingTouch(SeekBar seekBar) {

        	}
        	
        	@Override
        	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        		trigSensitivityB=MIN_SENSIVITY + progress;
        		// Only the bar's line weight changes here; bottom geometry does not depend on
        		// sensitivity.
        		mBottomBar.setConnectingLineWeight(trigSensitivityB);
        	}
        });
        mBottomBar=(RangeBar) findViewById(R.id.rangebar);
        mBottomBar.setConnectingLineWeight(trigSensitivityB);
        // The minimum height constant, converted to pixels, is also handed to the range bar as its
        // min tick count.
        mBottomBar.setMinTickCount(tm.calculateDpi(MIN_HEIGHT));
        
    	mBottomBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
		    @Override
			public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
		    	// Centres the toggle under the midpoint of the two thumbs, less 30dp. With thumbs
		    	// at x = 200 and 600, r - (r - l) / 2 = 400, so the left margin is 400 minus 30dp.
		    	int l=mBottomBar.getLeftX();
		    	int r=mBottomBar.getRightX();
		    	int val=((r-((r-l)/2)))-tm.calculateDpi(30);
		    	FrameLayout.LayoutParams l_params = new FrameLayout.LayoutParams(butTrigB.getLayoutParams());
		    	l_params.leftMargin = val;
		    	l_params.gravity = Gravity.BOTTOM;
		    	butTrigB.setLayoutParams(l_params);	
		    	
		    	trigBottomLIndex=leftThumbIndex;
		    	trigBottomRIndex=rightThumbIndex;
		        savePreferences();	
		    }
		});
    	
    	mBottomBar.setThumbs(trigBottomLIndex, trigBottomRIndex);
    	mBottomBar.setTickCount(100);
    	
        butTrigB = (ToggleButton) findViewById(R.id.butBTrig);
        butTrigB.setChecked(trigBottom);
        butTrigB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Skips the work when the state already matches, so a repeated check does not
				// trigger a redundant save.
				if(trigBottom!=isChecked){
					setBottomTrigger(isChecked);
					savePreferences();
				}	
			}
		});       
        // Posted so it runs after the view has been laid out. The toggle's left margin is
        // trigBottomX + trigBottomWidth / 2 - 30dp: with X = 270 and width 540, the margin is 540
        // minus 30dp.
        post(new Runnable() {
			@Override
			public void run() {
				setBottomTrigger(trigBottom);
		    	FrameLayout.LayoutParams l_params2 = new FrameLayout.LayoutParams(butTrigB.getLayoutParams());
		    	int l_offset=tm.calculateDpi(30);
		    	l_params2.leftMargin = trigBottomX + trigBottomWidth/2 - l_offset;	
		    	l_params2.gravity = Gravity.BOTTOM;
		    	
		    	butTrigB.setLayoutParams(l_params2);
			} 
        });
       
	}
	
	/**
	 * Enabling or disabling the range bar stops thumb dragging while the bottom trigger is off;
	 * the drawable shows the state.
	 */
	private void setBottomTrigger(boolean isChecked) {
    	trigBottom=isChecked;
    	mBottomBar.setEnabled(isChecked);
    	if(trigBottom){
    		butTrigB.setBackgroundResource(R.drawable.trigger_b_on);   			
    	}
    	else
    		butTrigB.setBackgroundResource(R.drawable.trigger_b_off); 	     				
		savePreferences();
	}

	/**
	 * Debounces saving: each call cancels the pending write and schedules a new one 500 ms later.
	 * A burst of drags or clicks ends in one write of the latest values.
	 */
	public void savePreferences(){
		TriggerEditView.this.removeCallbacks(preferencesRun);
		TriggerEditView.this.postDelayed(preferencesRun,500);
	}
	
	 /**
	  * Runs on the view's UI thread through its handler and reads fields at run time, not at the
	  * time of the call. The bottom X and width come from the range bar's current thumb positions,
	  * not from trigBottomX and trigBottomWidth.
	  */
	 Runnable preferencesRun=new Runnable() {
			@Override
			public void run() {	
				
				int auxLeftY=trigLeftY;
				int auxtrigLeftHeight= trigLeftHeight;
				int auxtrigRightY= trigRightY;
				int auxtrigRightHeight= trigRightHeight;
				int auxtrigBottomX= mBottomBar.getLeftX();
				int auxtrigBottomWidth= mBottomBar.getRightX()-auxtrigBottomX;
				
				// positions and sizes are stored as a percentage of the screen size
				auxLeftY=auxLeftY*100/display.getHeight();
				auxtrigLeftHeight= auxtrigLeftHeight*100/display.getHeight();
				auxtrigRightY=auxtrigRightY*100/display.getHeight();
				auxtrigRightHeight= auxtrigRightHeight*100/display.getHeight();
				auxtrigBottomX=auxtrigBottomX*100/display.getWidth();
				auxtrigBottomWidth= auxtrigBottomWidth*100/display.getWidth();
				
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
				editor.putInt(mContext.getString(R.string.key_trigger_sensitivtyL),trigSensitivityL);
				editor.putInt(mContext.getString(R.string.key_trigger_sensitivtyR),trigSensitivityR);
				editor.putInt(mContext.getString(R.string.key_trigger_sensitivtyB),trigSensitivityB);
				editor.putInt(mContext.getString(R.string.key_trigger_ly),auxLeftY);
				editor.putInt(mContext.getString(R.string.key_trigger_ry),auxtrigRightY);
				editor.putInt(mContext.getString(R.string.key_trigger_bx),auxtrigBottomX);
				editor.putInt(mContext.getString(R.string.key_trigger_lsize),auxtrigLeftHeight);
				editor.putInt(mContext.getString(R.string.key_trigger_rsize),auxtrigRightHeight);
				editor.putInt(mContext.getString(R.string.key_trigger_bsize),auxtrigBottomWidth);
				editor.putBoolean(mContext.getString(R.string.key_trigger_left), trigLeft);
			    editor.putBoolean(mContext.getString(R.string.key_trigger_right), trigRight);
			    editor.putBoolean(mContext.getString(R.string.key_trigger_bottom), trigBottom);
				editor.putInt("b_thumb_left_index", trigBottomLIndex);
				editor.putInt("b_thumb_right_index", trigBottomRIndex);
				// commit writes synchronously, so the values are stored before refreshService is
				// called.
				editor.commit();			
				ToolsManager.refreshService(mContext);
			}
		};
		
		
	/**
	 * When on, the right strip is blue and both handles are visible. When off, the handles are
	 * GONE so they cannot be dragged, and the strip turns grey.
	 */
	public void setToggleR(){
		if(trigRight){
			butTrigR.setBackgroundResource(R.drawable.trigger_r_on);
			imgTrigR.setBackgroundColor(Color.parseColor("#0099CC"));
			imgTopR.setVisibility(View.VISIBLE);
			imgBotR.setVisibility(View.VISIBLE);			
		}
		else{
			butTrigR.setBackgroundResource(R.drawable.trigger_r_off);
			imgTrigR.setBackgroundColor(Color.parseColor("#909090"));
			imgTopR.setVisibility(View.GONE);
			imgBotR.setVisibility(View.GONE);
		}
	}
	
	public void setToggle(){
		if(trigLeft){
			butTrigL.setBackgroundResource(R.drawable.trigger_l_on);
			imgTopL.setVisibility(View.VISIBLE);
			imgBotL.setVisibility(View.VISIBLE);
			imgTrigL.setBackgroundColor(Color.parseColor("#0099CC"));
		}
		else{
			butTrigL.setBackgroundResource(R.drawable.trigger_l_off);
			imgTrigL.setBackgroundColor(Color.parseColor("#909090"));
			imgTopL.setVisibility(View.GONE);
			imgBotL.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Loads the left trigger from stored percentages and wires its toggle and handles. Height 10%
	 * of 1920 is 192, so the bottom handle sits at 480 + 192 - 30dp, the reverse of the height
	 * formula in setConfig.
	 */
	public void init(){
		trigLeftY=tm.getInt(mContext.getString(R.string.key_trigger_ly),false);
		trigLeftHeight=tm.getInt(mContext.getString(R.string.key_trigger_lsize),false);
		trigLeftY = trigLeftY * display.getHeight()/100;
		trigLeftHeight = trigLeftHeight *  display.getHeight()/100;
		// The top handle's margin is kept non-negative before it is used in layout.
		trigLeftY = (trigLeftY < 0) ? 0 : trigLeftY;
		trigLeftYBot = trigLeftY+trigLeftHeight-tm.calculateDpi(30);

		trigLeft = tm.getBool(mContext.getString(R.string.key_trigger_left));
		
		imgTopL = (ImageView) findViewById(R.id.imgLTop);
		layoutTopL = (LinearLayout) findViewById(R.id.layoutLTop);
		imgBotL = (ImageView) findViewById(R.id.imgLBot);
		layoutBotL = (LinearLayout) findViewById(R.id.layoutLBot);
		imgTrigL = (ImageView) findViewById(R.id.imgLTrigger);

		butTrigL = (ToggleButton) findViewById(R.id.butLTrig);
		butTrigL.setChecked(trigLeft);
		butTrigL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Acts only on a real change of state, then restyles the left side and schedules a
				// save.
				if(trigLeft!=isChecked){
					trigLeft=isChecked;
					setToggle();
					savePreferences();
				}	
			}
		});
		
		// Field initialisers run before the constructor body, so these listeners already exist
		// when init is called.
		imgTopL.setOnTouchListener(lTopListener);
		imgBotL.setOnTouchListener(lBotListener);
	
		setToggle();		
	}
	
	/**
	 * Mirror of init for the right trigger, using its own keys and views.
	 */
	public void initR(){
		trigRightY=tm.getInt(mContext.getString(R.string.key_trigger_ry),false);
		trigRightHeight=tm.getInt(mContext.getString(R.string.key_trigger_rsize),false);
		trigRightY = trigRightY * display.getHeight()/100;
		trigRightHeight = trigRightHeight * display.getHeight()/100;
		trigRightY = (trigRightY < 0) ? 0 : trigRightY;
		trigRightYBot = trigRightY+trigRightHeight-tm.calculateDpi(30);

		trigRight = tm.getBool(mContext.getString(R.string.key_trigger_right));
		
		imgTopR = (ImageView) findViewById(R.id.imgRTop);
		layoutTopR = (LinearLayout) findViewById(R.id.layoutRTop);
		imgBotR = (ImageView) findViewById(R.id.imgRBot);
		layoutBotR = (LinearLayout) findViewById(R.id.layoutRBot);
		imgTrigR = (ImageView) findViewById(R.id.imgRTrigger);

		butTrigR = (ToggleButton) findViewById(R.id.butRTrig);
		butTrigR.setChecked(trigRight);
		butTrigR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(trigRight!=isChecked){
					trigRight=isChecked;
					setToggleR();
					savePreferences();
				}	
			}
		});
		
		imgTopR.setOnTouchListener(rTopListener);
		imgBotR.setOnTouchListener(rBotListener);
	
		setToggleR();		
	}
	

	 /**
	  * Drags the right top handle. On down it stores the gap between the finger's raw Y and the
	  * handle's top margin; on move the new top is rawY minus that gap, so the handle does not
	  * jump. For example, margin 300 and finger at 350 give a gap of 50, so moving the finger to
	  * 420 puts the top at 370.
	  */
	 OnTouchListener rTopListener = new OnTouchListener() {
	    private int _yDelta;
	    
		@Override
		public boolean onTouch(View v, MotionEvent event) {	
		final int Y = (int) event.getRawY();
			// ACTION_MASK strips the pointer index bits so multi-touch actions compare against the
			// plain constants.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imgTopR.getLayoutParams();
					_yDelta = Y - lParams.topMargin;
					break;
				case MotionEvent.ACTION_UP:
					savePreferences();
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_POINTER_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					trigRightY=Y - _yDelta;
					setConfigR(true);
					break;
				default:
					break;
			}
			layoutTopR.invalidate();
			// Returning true claims the gesture, so MOVE and UP events keep arriving here.
			return true;
		}
	  };
	  
	  /**
	   * Same drag scheme for the right bottom handle; passing false to setConfigR means the top
	   * yields when the gap gets too small.
	   */
	  OnTouchListener rBotListener = new OnTouchListener() {
		    private int _yDelta;
		    
			@Override
			public boolean onTouch(View v, MotionEvent event) {	
			final int Y = (int) event.getRawY();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imgBotR.getLayoutParams();
						_yDelta = Y - lParams.topMargin;
			
						break;
					case MotionEvent.ACTION_UP:
						savePreferences();
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						break;
					case MotionEvent.ACTION_POINTER_UP:
						break;
					case MotionEvent.ACTION_MOVE:
						trigRightYBot=Y - _yDelta;
						setConfigR(false);
						break;
					default:
						break;
				}
				layoutBotR.invalidate();
				return true;
			}
	  };
	  
	 /**
	  * Left top handle drag, laid out through setConfig with the top leading.
	  */
	 OnTouchListener lTopListener = new OnTouchListener() {
	    private int _yDelta;
	    
		@Override
		public boolean onTouch(View v, MotionEvent event) {	
		final int Y = (int) event.getRawY();
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imgTopL.getLayoutParams();
					_yDelta = Y - lParams.topMargin;
					break;
				case MotionEvent.ACTION_UP:
					savePreferences();
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_POINTER_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					trigLeftY=Y - _yDelta;
					setConfig(true);
					break;
				default:
					break;
			}
			layoutTopL.invalidate();
			return true;
		}
	  };
	  
	  /**
	   * Left bottom handle drag; the top is pushed up when the minimum gap is broken.
	   */
	  OnTouchListener lBotListener = new OnTouchListener() {
		    private int _yDelta;
		    
			@Override
			public boolean onTouch(View v, MotionEvent event) {	
			final int Y = (int) event.getRawY();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) imgBotL.getLayoutParams();
						_yDelta = Y - lParams.topMargin;
			
						break;
					case MotionEvent.ACTION_UP:
						savePreferences();
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						break;
					case MotionEvent.ACTION_POINTER_UP:
						break;
					case MotionEvent.ACTION_MOVE:
						trigLeftYBot=Y - _yDelta;
						setConfig(false);
						break;
					default:
						break;
				}
				layoutBotL.invalidate();
				return true;
			}
	  };
	  
      /**
       * First enforces the minimum gap by moving the handle not being dragged. With a minimum of
       * 80dp, top = 500dp and bottom = 540dp dragged from the top, the bottom becomes 580dp. The
       * layout is applied only if the top is at least 0 and the bottom plus 60dp fits the display.
       * Otherwise the values are clamped to those limits and the views stay where they were until
       * the next event.
       */
      public void setConfigR(boolean fromtop){
		 LinearLayout.LayoutParams layoutParamstrig;
		 
		 if(trigRightY>trigRightYBot-tm.calculateDpi(MIN_HEIGHT) && !fromtop)trigRightY = trigRightYBot-tm.calculateDpi(MIN_HEIGHT);
		 else if(trigRightY>trigRightYBot-tm.calculateDpi(MIN_HEIGHT) && fromtop)trigRightYBot = trigRightY+tm.calculateDpi(MIN_HEIGHT);
		 if(trigRightY>=0 && (trigRightYBot+tm.calculateDpi(60)<=display.getHeight())){
			 LinearLayout.LayoutParams layoutParamst = (LinearLayout.LayoutParams) imgTopR.getLayoutParams();
			 layoutParamst.topMargin=trigRightY;
			 layoutParamst.leftMargin = -250;
			 layoutParamst.bottomMargin= -250;
			 layoutParamst.gravity=Gravity.RIGHT;
			 imgTopR.setLayoutParams(layoutParamst);
			
			 LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgBotR.getLayoutParams();
			 layoutParams.topMargin=trigRightYBot;
			 layoutParams.leftMargin = -250;
			 layoutParams.bottomMargin= -250;
			 layoutParams.gravity=Gravity.RIGHT;
			 imgBotR.setLayoutParams(layoutParams);
	         			 
			 
			 // The strip spans both handles plus 30dp; this is the height that gets saved.
			 trigRightHeight = trigRightYBot-trigRightY+tm.calculateDpi(30);
			 layoutParamstrig =(LinearLayout.LayoutParams) imgTrigR.getLayoutParams();
	           layoutParamstrig.topMargin=trigRightY;
	           layoutParamstrig.height=trigRightHeight;
	           // Sensitivity is used directly as the strip width in pixels.
	           layoutParamstrig.width=trigSensitivityR;
	           layoutParamstrig.leftMargin = -250;
	           layoutParamstrig.bottomMargin= -250;
	           layoutParamstrig.gravity=Gravity.RIGHT;
	         imgTrigR.setLayoutParams(layoutParamstrig);
			 
	         FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(butTrigR.getLayoutParams());
	         // Centres the toggle on the strip: top + height / 2 - 30dp.
	         params.topMargin=trigRightY+trigRightHeight/2-tm.calculateDpi(30);	        
	         params.gravity=Gravity.RIGHT;	
	         butTrigR.setLayoutParams(params); 
		 }
		 else{
			// Clamping here only fixes the fields, so the next move or drag starts from a value
			// inside the limits.
			if(trigRightYBot+tm.calculateDpi(60)>display.getHeight()) trigRightYBot=display.getHeight()-tm.calculateDpi(60);
			if(trigRightY<0) trigRightY=0;
		 }         	
      }
      
      
      /**
       * Left-side twin of setConfigR with the same gap, bounds and clamping rules. It sets no
       * gravity, so the views keep their default left placement.
       */
      public void setConfig(boolean fromtop){
		 LinearLayout.LayoutParams layoutParamstrig;
		 
		 if(trigLeftY>trigLeftYBot-tm.calculateDpi(MIN_HEIGHT) && !fromtop)trigLeftY = trigLeftYBot-tm.calculateDpi(MIN_HEIGHT);
		 else if(trigLeftY>trigLeftYBot-tm.calculateDpi(MIN_HEIGHT) && fromtop)trigLeftYBot = trigLeftY+tm.calculateDpi(MIN_HEIGHT);
		 if(trigLeftY>=0 && (trigLeftYBot+tm.calculateDpi(60)<=display.getHeight())){
			 LinearLayout.LayoutParams layoutParamst = (LinearLayout.LayoutParams) imgTopL.getLayoutParams();
			 layoutParamst.topMargin=trigLeftY;
			 layoutParamst.rightMargin = -250;
			 layoutParamst.bottomMargin= -250;
			 imgTopL.setLayoutParams(layoutParamst);
			
			 LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgBotL.getLayoutParams();
			 layoutParams.topMargin=trigLeftYBot;
			 layoutParams.rightMargin = -250;
			 layoutParams.bottomMargin= -250;
			 imgBotL.setLayoutParams(layoutParams);
	         			 
			 trigLeftHeight = trigLeftYBot-trigLeftY+tm.calculateDpi(30);
			 layoutParamstrig =(LinearLayout.LayoutParams) imgTrigL.getLayoutParams();
	         layoutParamstrig.topMargin=trigLeftY;
	         layoutParamstrig.height=trigLeftHeight;
	         layoutParamstrig.width=trigSensitivityL;
	         layoutParamstrig.rightMargin = -250;
	         layoutParamstrig.bottomMargin= -250;
	         imgTrigL.setLayoutParams(layoutParamstrig);
			
	         FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(butTrigL.getLayoutParams());
	         params.topMargin=trigLeftY+trigLeftHeight/2-tm.calculateDpi(30);	        
	         butTrigL.setLayoutParams(params); 
		 }
		 else{
			if(trigLeftYBot+tm.calculateDpi(60)>display.getHeight()) trigLeftYBot=display.getHeight()-tm.calculateDpi(60);
			if(trigLeftY<0) trigLeftY=0;
		 }         	
     }

    /**
     * WindowManager.removeView throws if the view is not attached, as after a second Back press.
     * The error is logged, and the finally block clears the flag either way so addToWindow can add
     * the view again.
     */
    public void removeView() {
        try {
            wm.removeView(this);
        } catch (Exception e) {
        	Log.e("EditTriggerViewException:",e.getMessage());
        } finally {
            mInWindow = false;
        }
    }
    
    /**
     * Adds the view as a full-screen system-alert overlay, which needs the overlay permission. It
     * starts GONE so showView can reveal it with a fade; a failure to add is logged and mInWindow
     * stays false.
     */
    public void addToWindow() {
    	try{
            if (!mInWindow) {
                setVisibility(View.GONE);
                WindowManager.LayoutParams paramBar = new WindowManager.LayoutParams();
                paramBar.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                paramBar.format = PixelFormat.RGBA_8888;
                paramBar.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
               
			paramBar.gravity = Gravity.LEFT | Gravity.TOP;
            paramBar.height = WindowManager.LayoutParams.MATCH_PARENT; 
            paramBar.width = WindowManager.LayoutParams.MATCH_PARENT; 
            paramBar.y =0;
            paramBar.x =0;
      
                wm.addView(this, paramBar);
                mInWindow = true;
            }
    	}catch (Exception e) {
    		Log.e("EditTriggerViewException:",e.getMessage());
        }
    }
    /**
     * Call after addToWindow. The whole view becomes visible while only the content frame fades in
     * over 200 ms.
     */
    public void showView(){
    	setVisibility(View.VISIBLE);
    	frameContent.startAnimation(showAnimation);
    }
    
    /**
     * Hides the view at once, without animation, and leaves it attached to the window.
     */
    public void hideView(){  	
    	setVisibility(View.GONE);
    }
    
}
