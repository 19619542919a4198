/*
 * Lays out recent-app icons along a half circle anchored to one screen edge and turns a single
 * touch gesture into selections, page flips, back taps and per-app option actions. The constructor
 * and updateParams derive the arc angles, the center and how many icons fit; setContent loads
 * pages from RecentApps and initView builds the icon and option children. The touch listener feeds
 * each down and move into checkIndex, which updates shared selection state (mSelIndex,
 * mRadiusIndex, mOutside, mCenter, optionIndex) and reports changes. Up or cancel reports the
 * final tap and clears that state. Option buttons appear through a posted runnable and are hidden
 * by hideOptionItems.
 */
package com.fb.looprtaskswitcher.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.fb.looprtaskswitcher.R;
import com.fb.looprtaskswitcher.tools.RecentApps;
import com.fb.looprtaskswitcher.tools.ToolsManager;

import java.util.ArrayList;

public class ArcView extends FrameLayout {
	
	/**
	 * Callbacks for the host: selection changes while dragging, the final tap on release (options
	 * holds an OPTIONS_ id or -1), and a back tap that fires during the drag.
	 */
	public interface arcActions {
		public void OnSelectionChanged(int index, int radiusIndex, boolean outside, boolean recenter, boolean center, ArcPage arcPage);
		public void OnTap( int index, int radiusIndex, int options, ArcPage arcPage);
		public void onTapBack();
	}
	
	/**
	 * The option buttons are created only when their preference is on, so itemPin is null when
	 * pinning is off; showOptionItems checks optionsPin before touching it.
	 */
	ArcItem itemDelete, itemHalo, itemPin;
	/**
	 * Index into mOptions of the option button under the finger, or -1.
	 */
	int optionIndex;
	
	private ToolsManager tm;
	
	private boolean pHaptic;
	
	/**
	 * optionsVisible means the buttons are shown; optionsIsShowing means a showoptions run is
	 * posted but has not yet run.
	 */
	boolean optionsVisible;
	boolean optionsIsShowing;
	
	public static final int OPTIONS_DELETE = 1, 
			OPTIONS_HALO = 2, 
			OPTIONS_PIN = 3;
	
	boolean optionsHalo, optionsKill, optionsPin, optionsPinState;
	
	/**
	 * mOptions and mOptionsIds are parallel, so index i in one names the same button in the other;
	 * mOptionsFrames holds each button's top-left corner and is rebuilt by setOptionsLocation.
	 */
	ArrayList<Rect> mOptionsFrames; 
	ArrayList<ArcItem> mOptions;
	ArrayList<Integer> mOptionsIds;
	
	int optionsSize,
	itemsCount,
	bgMargin;
	
	private int childCount;
	
	private boolean mOptionsTimeout;
	
	/**
	 * Pages come from RecentApps.reloadApps; currentArcPage is -1 when there are none.
	 */
	public ArrayList<ArcPage> arcPages;
	public int currentArcPage;
	ArcPage currentPage;
	boolean emptyList;
	public RecentApps recent_apps;
	
	/**
	 * Icons of the current page and their frames, filled in step by initView; entries share
	 * indices with currentPage.items_id.
	 */
	ArrayList<ArcItem> mItems;
	ArrayList<Rect> mItemsFrames;
	
	public static final int  LOCATION_LEFT = 1, LOCATION_RIGHT = 2,
			LOCATION_TOP = 3, LOCATION_BOTTOM = 4 ;
	
	/**
	 * location is one of the LOCATION_ constants and chooses the arc's angles, its center and the
	 * touch mapping.
	 */
	int childSize, childSizePadding, arcSize, location;
	
	arcActions mListener;
	
	/**
	 * Added to touch coordinates for every location but top; set through setOffset.
	 */
	private int offsetY = 0, offsetX = 0;
	
	/**
	 * mSelIndex is the item under the finger, or -1; mRadiusIndex is the item the finger left the
	 * arc from, kept while it is outside or in the center.
	 */
	int mSelIndex = -1, mRadiusIndex = -1;
	
	/**
	 * mPlusTap and mBackTap record that the last selected item was the navigation or back item;
	 * mBackOnSelect is a back gesture armed for 500 ms.
	 */
	boolean mCenter, mOutside, mPlusTap = false, mBackTap = false, mBackOnSelect = false;
	
	private FrameLayout view;
	
	/**
	 * mDegrees holds the arc's start and end angle; centerCoord holds the arc center in the inner
	 * view's pixels.
	 */
	private int[] mDegrees, centerCoord;
	
	private Context mContext;
	
	AnimationSet pOpenAnimation;

	/**
	 * Reads the preferences, builds the enabled option buttons in the fixed order delete, halo,
	 * pin, and sizes the geometry; nothing is shown until setContent runs. location is assigned
	 * before loadAnimation because the rotate effect is chosen by edge.
	 */
	public ArcView(Context context, int padding, int size, int arc, int loc) {
		super(context);
		mContext = context;
		
		tm = new ToolsManager(mContext);

		bgMargin = tm.calculateDpi(30);
	
		childSizePadding = padding;
		childSize = size;
		arcSize = arc;
		location = loc;
		
		mOptionsTimeout = tm.getBool( mContext.getString( R.string.key_options_timeout ) );
		
		pHaptic = tm.getBool( mContext.getString( R.string.key_haptic ));
		
		optionsSize = childSize;
		
		optionsHalo = tm.getBool( mContext.getString( R.string.key_quick_halo ) );
		optionsKill = tm.getBool( mContext.getString( R.string.key_option_kill_app ) );
		optionsPin = tm.getBool( mContext.getString( R.string.key_option_pin_app ) );
		optionsPinState = false;
		
		mOptionsFrames = new ArrayList<Rect>();
		mOptions = new ArrayList<ArcItem>();
		mOptionsIds = new ArrayList<Integer>();
		
		if(optionsKill){
			itemDelete = new ArcItem(mContext, optionsSize, bgMargin);
			itemDelete.setDrawable( mContext.getResources().getDrawable( R.drawable.arc_item_delete ) );
			itemDelete.setDrawableBg( mContext.getResources().getDrawable( R.drawable.portal_ring ) );
			itemDelete.setState( false );
			mOptions.add( itemDelete );
			mOptionsIds.add( OPTIONS_DELETE) ;
		}
		
		if(optionsHalo){			
			itemHalo = new ArcItem(mContext, optionsSize, bgMargin);
			itemHalo.setDrawable( mContext.getResources().getDrawable( R.drawable.arc_item_halo ) );
			itemHalo.setDrawableBg( mContext.getResources().getDrawable( R.drawable.portal_ring ) );
			itemHalo.setState( false );
			mOptions.add( itemHalo );
			mOptionsIds.add( OPTIONS_HALO) ;
		}
		
		if(optionsPin){			
			itemPin = new ArcItem(mContext, optionsSize, bgMargin);
			itemPin.setDrawable( mContext.getResources().getDrawable( R.drawable.arc_item_pin ) );
			itemPin.setDrawableBg( mContext.getResources().getDrawable( R.drawable.portal_ring ) );
			itemPin.setState( false );
			mOptions.add( itemPin );
			mOptionsIds.add( OPTIONS_PIN) ;
		}
		
		optionIndex = -1;
		
		loadAnimation();
		
		// The inner square is bgMargin wider than the arc, so icons at the rim, which carry an
		// extra bgMargin of background, still fit.
		view = new FrameLayout( mContext );
		FrameLayout.LayoutParams arc_params = new FrameLayout.LayoutParams(
				bgMargin +  arcSize, bgMargin + arcSize);
		view.setLayoutParams( arc_params );
		addView(view);

		mDegrees = getDegrees( location );
		
		centerCoord = getCenter( location, arcSize, childSize );

		// The fit count depends on childSize, padding and arcSize, and RecentApps is created with
		// it so it builds pages of that many items.
		childCount = maxItems(centerCoord[0], centerCoord[1], mDegrees[0], mDegrees[1], childSize, 
				childSizePadding ,location );
		
		recent_apps = new RecentApps( mContext, childCount );

	}

	/**
	 * Recomputes the geometry for new sizes, replaces RecentApps with one sized to the new count,
	 * and reloads the content; location stays as set in the constructor.
	 */
	public void updateParams(int padding, int size, int arc){
		
		childSizePadding = padding;
		childSize = size;
		arcSize = arc;
		
		mDegrees = getDegrees( location );
		
		centerCoord = getCenter( location, arcSize, childSize );

		childCount = maxItems(centerCoord[0], centerCoord[1], mDegrees[0], mDegrees[1], childSize, 
				childSizePadding ,location );
		
		recent_apps = new RecentApps( mContext, childCount );
		
		FrameLayout.LayoutParams arc_params = new FrameLayout.LayoutParams(
				bgMargin +  arcSize, bgMargin + arcSize);
		view.setLayoutParams( arc_params );
		
		setContent();
	}
	
	/**
	 * Removes every child, option buttons included, so initView has to add them again.
	 */
	public void clearList() {
		
		view.removeAllViews();
		view.requestLayout();
		view.invalidate();
		view.clearAnimation();
		
	}
	
	/**
	 * Icons go at childCount evenly spaced angles from mDegrees[0] to mDegrees[1], but the loop
	 * stops once the page's item count is reached; with zero or one item it still adds the first
	 * icon. The option buttons are re-added after the icons with default params, and
	 * setOptionsLocation positions them later, which works only once they are children.
	 */
	private void initView(ArcPage arcPage){
		currentPage = arcPage;
		
		if( pHaptic)
			tm.vibration();
		
		try {
			clearList();
		} catch (Exception e){

		}
		
		int pageCount = arcPage.items_id.size();
		
		mItemsFrames = new ArrayList<Rect>();
		mItems = new ArrayList<ArcItem>();
		
		// Example: a 180 degree arc with childCount 5, childSize 60 and padding 20 gives 45
		// degrees per step, half of that 22.5, and a radius of 40 / sin 22.5° ≈ 104, so
		// neighbouring icon centers lie perSize apart.
		int radius = computeRadius(Math.abs(mDegrees[1] - mDegrees[0]), childCount, childSize, childSizePadding, 0);

		// Integer division: 180 / 4 = 45, but 180 / 7 = 25, so the last icon can stop short of
		// mDegrees[1]. childCount is above 1 here because setContent only calls this when it is.
		float perDegrees = (mDegrees[1] - mDegrees[0]) / (childCount - 1);
		float degrees = mDegrees[0];
		int i;
		FrameLayout.LayoutParams params;
		for (i = 0; i < childCount; i++) {
			Rect frame = computeChildFrame(centerCoord[0], centerCoord[1],
					radius, degrees, childSize);
			
			mItemsFrames.add( frame );
			
			degrees += perDegrees;
			
			params = new FrameLayout.LayoutParams(childSize + bgMargin, childSize + bgMargin);
			// Only the left and top margins place the icon in this FrameLayout with top gravity.
			params.setMargins(frame.left, frame.top, frame.right, frame.bottom);
			params.gravity = Gravity.TOP;
			
			ArcItem item = new ArcItem(mContext, childSize, bgMargin);

			item.setDrawable( arcPage.getIcon(tm, mContext, i));
			mItems.add(item);
			
			view.addView(item, params);
			
			if(i + 1 >= pageCount){
				break;
			}
		}

		int count = mOptions.size();
		params = new FrameLayout.LayoutParams(optionsSize + bgMargin, optionsSize + bgMargin);
		for(i = 0; i < count; i++){
			
			ArcItem item = mOptions.get(i);
			view.addView(item, params);
		}
		
		// itemsCount limits the hit test in checkIndex to icons that exist.
		itemsCount = mItems.size();
		
		view.invalidate();
		view.requestLayout();
		view.startAnimation(pOpenAnimation);
	}
	
	/**
	 * Angles follow screen coordinates, where y grows downward. For LOCATION_LEFT, 270 is above
	 * the center, 360 to its right and 450 below, so icons fan from top to bottom around the right
	 * side. Right sweeps 270 down to 90 through the left, top goes 180 to 0 through below, and
	 * bottom goes 180 to 360 through above. Unknown locations use the left arc.
	 */
	private static int[] getDegrees(int location){
		int[] mLeft  = new int[] { 270, 450 },
				mRight = new int[] { 270, 90},
				mTop = new int[] {180 , 0},
				mBottom = new int[] {180, 360};
		
		switch (location) {
			case LOCATION_LEFT:
				return mLeft;
			case LOCATION_RIGHT:
				return mRight;
			case LOCATION_TOP:
				return mTop;
			case LOCATION_BOTTOM:
				return mBottom;
			default:
				return mLeft;
		}
	}
	
	/**
	 * The center sits childSize in from the chosen edge and halfway along it, e.g. (60, arcSize /
	 * 2) on the left edge with childSize 60.
	 */
	private static int[] getCenter(int location, int arcSize, int childSize){
		
		int[] mLeft  = new int[] { childSize, arcSize / 2},
				mRight = new int[] { arcSize - childSize, arcSize / 2},
				mTop = new int[] { arcSize / 2, childSize},
				mBottom = new int[] {arcSize / 2, arcSize - childSize};
		
		switch (location) {
			case LOCATION_LEFT:
				return mLeft;
			case LOCATION_RIGHT:
				return mRight;
			case LOCATION_TOP:
				return mTop;
			case LOCATION_BOTTOM:
				return mBottom;
			default:
				return mLeft;
		}
	}

	/**
	 * Tries 1 to 15 items and returns the last count whose first icon, at fromDegrees, still lies
	 * inside the view. That means its top for the side edges (LOCATION_LEFT and LOCATION_RIGHT are
	 * the two lowest values) or its left for top and bottom. More items give a larger radius,
	 * pushing that icon toward the edge; for n = 1 the radius is 0. If all 15 fit it returns 15.
	 */
	private static int maxItems(int centerX, int centerY, int fromDegrees, int toDegrees, int childSize, 
			int childSizePadding, int location){

		for (int n = 1; n <= 15; n++) {
			int radius = computeRadius(Math.abs(toDegrees - fromDegrees), n, childSize, childSizePadding, 0);

			float perDegrees =  (toDegrees - fromDegrees) / n;
			float degrees = fromDegrees;
			Rect frame = computeChildFrame(centerX, centerY,
					radius, degrees, childSize);
			
			degrees += perDegrees;
			
			if((frame.top < 0 && location <= LOCATION_RIGHT ) ||
					(frame.left < 0 && location > LOCATION_RIGHT)){
				return n -1;
			}
			
		}
		return 15;

	}

	/**
	 * The chord between two neighbouring centers must equal childSize plus padding, and half that
	 * chord over the sine of half the step angle gives the radius. Fewer than two items need no
	 * spacing, so minRadius is returned.
	 */
	private static int computeRadius(float arcDegrees, int childCount, int childSize, int childPadding, int minRadius) {
		if (childCount < 2) {
			return minRadius;
		}

		float perHalfDegrees = (arcDegrees / (childCount - 1)) / 2;

		int perSize = childSize + childPadding;

		int radius = (int) ((perSize / 2) / Math.sin(Math
				.toRadians(perHalfDegrees)));

		return Math.max(radius, minRadius);
	}

	/**
	 * Finds the point on the circle at the angle, then returns a size-wide square around it; size
	 * / 2 is integer division.
	 */
	private static Rect computeChildFrame(int centerX, int centerY, int radius,
			float degrees, int size) {

		double childCenterX = centerX + radius * Math.cos(Math.toRadians(degrees));
		double childCenterY = centerY + radius * Math.sin(Math.toRadians(degrees));

		return new Rect((int) (childCenterX - size / 2),
				(int) (childCenterY - size / 2),
				(int) (childCenterX + size / 2),
				(int) (childCenterY + size / 2));
	}
	
	/**
	 * Shifts a touch into the inner view's coordinates for left, right and bottom; top is left
	 * unchanged, and getCoordY does the same for y.
	 */
	private int getCoordX(int x){
		int val = x;
		
		switch (location) {
		case LOCATION_LEFT:				
			val = x + offsetX;
			break;

		case LOCATION_RIGHT:				
			val = x + offsetX;
			break;

		case LOCATION_BOTTOM:				
			val = x + offsetX;
			break;

		default:
			break;
		}
		
		return val;
	}
	
	private int getCoordY(int y){
		int val = y;
		
		switch (location) {
		case LOCATION_LEFT:				
			val = y + offsetY;
			break;

		case LOCATION_RIGHT:				
			val = y + offsetY;
			break;

		case LOCATION_BOTTOM:				
			val = y + offsetY;
			break;

		default:
			break;
		}
		
		return val;
	}

	/**
	 * Hit test run on each down and move. It finds the icon under the finger, or classifies the
	 * finger by its distance from the arc center. It then updates option buttons, selection,
	 * listener, page flips and the back gesture, in that order.
	 */
	private void checkIndex(int itemsCount, int eY, int eX){
		int newIndex = -1,
				valTop,
				valLeft, valExtra = bgMargin / 2;
		int[] coord;
		int radius;

		// Each box is the icon widened by bgMargin / 2 on every side, starting bgMargin / 2 in
		// from the frame, since the child carries bgMargin of background.
		for (int i = 0; i < itemsCount; i++) {
			valLeft = (mItemsFrames.get( i ).left + bgMargin / 2);
			valTop = (mItemsFrames.get( i ).top + bgMargin / 2);
			if(eY >= valTop - valExtra && eY <= valTop + childSize + valExtra &&
					eX >= valLeft - valExtra && eX <= valLeft + childSize + valExtra){
				newIndex = i;
				break;
			} 
		}

		// Distance is worked out when no icon is hit, and also while already outside, so the
		// finger keeps being tracked there.
		if(newIndex == -1 || mOutside){
			coord = getRadiusCoord(eY, eX);

			// getRadiusCoord returns squared offsets, so this is the plain distance from the
			// center.
			radius = (int) Math.sqrt(coord[0] + coord[1]); 

			// Past the icon ring (arcSize / 2 plus half an icon, less half the margin) is outside,
			// inside arcSize / 2 is the center, and the band between counts as neither. In the
			// first two cases mRadiusIndex takes the current selection, so the icon the finger
			// came from stays the target.
			if(radius > arcSize / 2 + childSize / 2 - bgMargin / 2){
				mCenter = false;
				mOutside = true;
				mRadiusIndex = mSelIndex;

			} else {
				if(radius < arcSize / 2 ){
					mCenter = true;
					mOutside = false;
					mRadiusIndex = mSelIndex;
				} else {
					mCenter = false;
					mOutside = false;
					mRadiusIndex = -1;
				}
			}
		}
		
		// Option buttons are checked only outside the arc and off its items, so anywhere else no
		// button is under the finger.
		if((newIndex > -1 || !mOutside) && optionIndex > -1){
			mOptions.get( optionIndex ).setBgState( false );
			optionIndex = -1;
		}

		if(newIndex > -1){
			if(newIndex != mSelIndex){
				setOptionsLocation(newIndex);
			}
			if(newIndex > -1 ){

				// Over an app or pinned app the buttons come up after the delay only when the
				// timeout preference is on; any other item hides them.
				if((currentPage.items_id.get( newIndex ) == RecentApps.ITEM_APP_ID || 
						currentPage.items_id.get( newIndex ) == RecentApps.ITEM_PINNED_APP_ID)
						&& mOptionsTimeout){
					showOptionItems( true );
				} else {
					hideOptionItems();
				}
				
			}
		} else {
			
			if(!mOutside){
				hideOptionItems();
			} else {
				// Outside, the buttons show at once for the app the finger left, and the finger is
				// tested against them.
				if(mOutside && mRadiusIndex > -1 && (currentPage.items_id.get( mRadiusIndex ) == RecentApps.ITEM_APP_ID || 
						currentPage.items_id.get( mRadiusIndex ) == RecentApps.ITEM_PINNED_APP_ID)){
					showOptionItems( false );
					
					checkButtons(eY, eX);
				}
			}
		}
		
		// Moving outside does not change the selection, so the icon the finger left stays
		// highlighted and selected.
		if(newIndex != mSelIndex && (newIndex != -1 || mOutside == false) ){
			if(mSelIndex > -1)
				mItems.get( mSelIndex ).setBgState( false);
			if(newIndex > -1)
				mItems.get( newIndex ).setBgState( true );
			
			mSelIndex = newIndex;
				
			if( mListener != null){
				mListener.OnSelectionChanged(mSelIndex, mRadiusIndex, mOutside, false, mCenter, currentPage);
			}
				
			if(mSelIndex > -1){
				if( currentPage.items_id.get( mSelIndex ) == RecentApps.ITEM_NAV_ID ){
					mPlusTap = true;
				} else {
					mPlusTap = false;
				}
				
				if( currentPage.items_id.get( mSelIndex ) == RecentApps.ITEM_BACK_ID ){
					mBackTap = true;
				} else {
					mBackTap = false;
				}
			}
		} 
		
		// Leaving the navigation item into the center flips to the next page, wrapping from the
		// last page to the first; with one page nothing changes. mPlusTap is cleared so one pass
		// flips only once.
		if( mSelIndex == -1 && mOutside == false && mPlusTap == true &&
				mCenter == true ){
			
			int count = arcPages.size();
			
			if(count > 1 && currentArcPage < count - 1 ){
				currentArcPage++;
				initView( arcPages.get( currentArcPage ) );
			} else if(count > 1 && currentArcPage == count - 1){
				currentArcPage = 0;
				initView( arcPages.get( currentArcPage) );
			}
			
			mPlusTap = false;
		}
		
		// Dragging the back item out past arcSize / 2 plus one and a half icons arms the back
		// gesture for 500 ms; coming back onto the back item while armed fires onTapBack. Any
		// other case disarms it.
		if( mOutside && mBackTap == true){
			coord = getRadiusCoord(eY, eX);

			radius = (int) Math.sqrt(coord[0] + coord[1]); 

			if(radius > arcSize / 2 + childSize + childSize / 2){
				mBackOnSelect = true;
				postDelayed(new Runnable() {
					
                    @Override
                    public void run() {
                    	mBackOnSelect = false;
                    }
                }, 500);
			}
		} else if(mOutside == false && mBackOnSelect == true && mSelIndex > -1){
			
			if(currentPage.items_id.get( mSelIndex ) == RecentApps.ITEM_BACK_ID){
				mItems.get( mSelIndex ).animateTap();

				mListener.onTapBack();
				mBackOnSelect = false;
			}
			
		} else {
			mBackOnSelect = false;
		}
		
	}

	/**
	 * Hit-tests the option buttons using the corners in mOptionsFrames and an optionsSize +
	 * bgMargin square, then moves the highlight. The selected icon's ring is tinted by the
	 * option's id: red for delete, yellow for halo, green for pin, and plain when no button is
	 * hit.
	 */
	private void checkButtons(int eY, int eX) {
		int newindex = -1;
		
		int count = mOptionsFrames.size();
		
		int valTop, valLeft;
		
		for(int i = 0; i < count; i++){
			valLeft = mOptionsFrames.get( i ).left;
			valTop = mOptionsFrames.get( i ).top;
			if(eY >= valTop && eY <= valTop + optionsSize + bgMargin &&
					eX >= valLeft && eX <= valLeft + optionsSize + bgMargin){
				newindex = i;
				break;
			} 
		}
		if(newindex != optionIndex){
			
			if(optionIndex > -1) mOptions.get( optionIndex  ).setBgState( false );

			if(newindex > -1){
				mOptions.get( newindex  ).setBgState( true );
			}
			
			optionIndex = newindex;

		}
		if(optionIndex > -1 && mSelIndex > -1)
			switch ( mOptionsIds.get( optionIndex ) ) {
				case OPTIONS_DELETE:
					mItems.get( mSelIndex ).setDrawableBg( mContext.getResources().getDrawable( R.drawable.portal_ring_inner_holo_red ) );
					break;
				case OPTIONS_HALO:
					mItems.get( mSelIndex ).setDrawableBg( mContext.getResources().getDrawable( R.drawable.portal_ring_inner_holo_yellow ) );
					break;
				case OPTIONS_PIN:
					mItems.get( mSelIndex ).setDrawableBg( mContext.getResources().getDrawable( R.drawable.portal_ring_inner_holo_green ) );
					break;
				default:
					break;
			}
		else if(mSelIndex > - 1)
			mItems.get( mSelIndex ).setDrawableBg( mContext.getResources().getDrawable( R.drawable.portal_ring ) );
	}
	
	/**
	 * Returns {dy², dx²} from the arc center, measured as half the arc along the edge and the
	 * offset across it. For LOCATION_TOP both stay 0, so checkIndex reads a distance of 0.
	 */
	private int[] getRadiusCoord(int eY, int eX){
		int my = 0, mx = 0;

		switch (location) {
		case LOCATION_LEFT:				
			my =(int) Math.pow(Math.abs(eY - arcSize / 2), 2);
			mx =(int) Math.pow(Math.abs(eX), 2) ;
			break;

		case LOCATION_RIGHT:				
			my =(int) Math.pow((Math.abs(eY - arcSize / 2 )), 2);
			mx =(int) Math.pow((Math.abs(eX - offsetX)), 2) ;
			break;

		case LOCATION_BOTTOM:				
			my =(int) Math.pow((Math.abs(eY - offsetY)), 2);
			mx =(int) Math.pow((Math.abs(eX - arcSize / 2 - childSize / 2)), 2) ;
			break;

		default:
			break;
		}

		int[] result = {my, mx};
		
		return result;
	}
	
	/**
	 * Clears the selection and, when at least two icons fit, loads pages and shows the first one.
	 * With no pages currentArcPage becomes -1 and initView is not called.
	 */
	public void setContent(){
		mSelIndex = -1;
		
		if(childCount > 1){
			arcPages = recent_apps.reloadApps();
			emptyList = recent_apps.emptyList;
			
			if(arcPages.size() > 0){
				currentArcPage = 0 ;
			
				initView(arcPages.get( currentArcPage ) );
			} else {
				currentArcPage = -1 ;
			}
	
		}
	}
	
	public void setOffset(int offsety, int offsetx){
		offsetY = offsety;
		offsetX = offsetx;
	}
	
	public void setListener(arcActions listener){
		mListener = listener;
	}
	
	 /**
	  * DOWN and MOVE run checkIndex; UP and CANCEL report the tap, then clear the icon and option
	  * highlight and reset both indices. A NullPointerException while handling is dropped, and any
	  * non-null event is reported as consumed, so later events of the gesture keep arriving.
	  */
	 public View.OnTouchListener mTouchListener = new View.OnTouchListener() {  
	        @Override  
	        public boolean onTouch(View v, MotionEvent event) {  
	        	int eventaction;
	        	
	      	
	      	  try{
	                if(null != event) {  
	                	eventaction = event.getAction();
	                      
	                    int eX = (int)event.getX();  
	                    int eY = (int)event.getY() ;
	                    int options = -1;
	  
	                    eX = getCoordX( eX);
	                    eY = getCoordY( eY);
	                    
	                    switch (eventaction) {  
	                    	case MotionEvent.ACTION_DOWN:
	
	                    		checkIndex(itemsCount, eY, eX);
	                			
	                    		break;
	                    	case MotionEvent.ACTION_UP:  
	                    	case MotionEvent.ACTION_CANCEL:  

	                    		// options is the chosen button's OPTIONS_ id, or -1 when no button
	                    		// is under the finger.
	                    		if(optionIndex > -1)
	                				options = mOptionsIds.get( optionIndex );
	                    		mListener.OnTap( mSelIndex, mRadiusIndex, options, currentPage);


	                    		if(mSelIndex > -1)
	                    			mItems.get( mSelIndex ).setBgState( false );
	                    		mSelIndex = -1;

	                    		if(optionIndex > -1)
	                    			mOptions.get( optionIndex  ).setBgState( false );
	                    		optionIndex = -1;

	                    		break;
	                    		
	                    		
	                    		
	                        case MotionEvent.ACTION_MOVE: {
	                        	checkIndex(itemsCount, eY, eX);

	                            break;
	                          }

	                    }  
	                }  
	      	  }   catch(NullPointerException e){};
	  
	                return null != event;  
	           }  
	  };  
	  
	  /**
	   * Schedules showoptions, after 500 ms when delayed or at once otherwise, unless the buttons
	   * are already visible. It then swaps the pin button to unpin for a pinned app and back for
	   * others; optionsPinState avoids reloading the drawable on every call.
	   */
	  public void showOptionItems(boolean delayed){
		  
		  // A delayed show already pending is kept, so moves over the item don't keep putting it
		  // off; an immediate show replaces it.
		  if(!optionsVisible && !(delayed && optionsIsShowing)){
			  
			  removeCallbacks(showoptions);
	    		postDelayed ( showoptions, delayed ? 500:0);
	    		optionsIsShowing = true;
		  }
		  
		  if( mSelIndex > -1 && optionsPin){
			  boolean pinned = false;
			  
			  if( currentPage.items_id.get( mSelIndex ) ==  RecentApps.ITEM_PINNED_APP_ID) pinned = true;
			  
			  if(pinned && !optionsPinState){
				  itemPin.setDrawable( mContext.getResources().getDrawable( R.drawable.arc_item_unpin ) );
				  optionsPinState = true;
			  } else if(!pinned && optionsPinState){
				  itemPin.setDrawable( mContext.getResources().getDrawable( R.drawable.arc_item_pin ) );
				  optionsPinState = false;
			  }
		  }
	  }
	  
	  
	  
	  /**
	   * Gives the top-left corner for an option slot; slots are stacked dist apart from one end of
	   * the arc side, chosen by whether the selected index is below childCount / 2. Example with
	   * childSize 60, bgMargin 30 and padding 20: dist = 85 and distd = 55. On the left edge, slot
	   * 1 is then at (arcSize - 85, 85) in the upper case and at (arcSize - 85, arcSize - 140) in
	   * the lower one. For LOCATION_TOP every slot is (0, 0).
	   */
	  private int[] getOptionsCoord(int index, int slot) {
				
			int x = 0, y = 0, val = Math.round( childCount / 2 ),
					dist = childSize + bgMargin / 2 + childSizePadding / 2,
					distd = childSize - bgMargin / 2 + childSizePadding / 2 ;
			
			boolean up = index < val;
			
			switch (location) {
				case LOCATION_LEFT:
					if(up){
						x = arcSize - dist ;
						y = slot * dist;
					} else {
						x = arcSize - dist ;
						y = arcSize - distd - slot * dist;
					}
					break;
				case LOCATION_RIGHT:
					if(up){
						x = 0;
						y = slot * dist;
					} else {
						x = 0;
						y = arcSize - distd - slot * dist;
					}
					break;
					
				case LOCATION_BOTTOM:
					if(up){
						x = slot * dist;
						y = 0;
					} else {
						x = arcSize -  distd - slot * dist;
						y = 0;
					}
					break;
				default:
	
					break;
			
			}
			
			int[] coord =  {x, y};
			
			return coord;
		}
	  
	  /**
	   * Moves every option button to its slot for the selected index; the stored Rect only keeps
	   * left and top, the parts checkButtons reads.
	   */
	  public void setOptionsLocation(int index) {
		    
			FrameLayout.LayoutParams params ;
			int count = mOptions.size(), i;
			int[] coord;
			
			mOptionsFrames.clear();
			
			for(i = 0; i < count; i++){
				coord = getOptionsCoord(index, i);
				params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(coord[0], coord[1], 0, 0);
				params.gravity = Gravity.TOP;
				
				view.updateViewLayout(mOptions.get(i), params);

				mOptionsFrames.add(new Rect(coord[0], coord[1], 0, 0));
				
			}

		}

	/**
	 * Resets every icon ring, unhighlights the hovered button, hides the buttons and cancels a
	 * pending show; optionIndex itself is left as is.
	 */
	public void hideOptionItems() {
		int i, count;
		int acount = mItems.size();
		
		for( i = 0; i < acount; i++){
			mItems.get( i ).setDrawableBg( mContext.getResources().getDrawable( R.drawable.portal_ring ) );
		}
		
		if(optionIndex > -1) mOptions.get( optionIndex  ).setBgState( false );
		
		if(optionsVisible){
			
			count = mOptions.size();
			
			for(i = 0; i< count; i++){
				mOptions.get( i ).setState( false);
			}

			optionsVisible = false;
		}

		if(optionsIsShowing){
			
			removeCallbacks( showoptions );
			optionsIsShowing = false;
		}
	}

	/**
	 * Posted through the view, so it runs on the UI thread; it shows every button once and clears
	 * the pending flag either way.
	 */
	Runnable showoptions = new Runnable() {
	    	@Override
	    	public void run() {
	    		if(!optionsVisible){
	    			 int i, count = mOptions.size();
	    			
	    			 for(i= 0; i< count; i++){
	    				 mOptions.get( i ).setState( true );
	    			 }

	    			 optionsVisible = true;
	    		}
	    		
	    		optionsIsShowing = false;
	    	}
	};
	
	/**
	 * Builds the opening effect from the preference: a 100 ms fade, plus either a 180 ms rotation
	 * picked by edge or a zoom. A value that matches none of the three keys leaves the set empty.
	 */
	private void loadAnimation() {
		int duration = 180;
		
		String openAnim = tm.getString( mContext.getString(R.string.key_open_effect)); 

		pOpenAnimation = new AnimationSet(true);

		AlphaAnimation animAlpha = new AlphaAnimation(0, 1);
		animAlpha.setDuration(100);
				
        if(openAnim.equals( mContext.getString( R.string.key_open_none))){
        	pOpenAnimation.addAnimation(animAlpha);
        } else if(openAnim.equals(mContext.getString( R.string.key_open_rotate))){
        	Animation animClock = null;
        	
        	switch (location) {
        	case LOCATION_LEFT:
            	animClock = AnimationUtils.loadAnimation(mContext, R.anim.rotate_clock);
                break;
            case LOCATION_RIGHT:
            	animClock = AnimationUtils.loadAnimation(mContext, R.anim.rotate_cclock);
                break;
            case LOCATION_TOP:
            	animClock = AnimationUtils.loadAnimation(mContext, R.anim.rotate_clockb);
            	break;
            case LOCATION_BOTTOM:
            	animClock = AnimationUtils.loadAnimation(mContext, R.anim.rotate_clockb);
            	break;
            default:
            	break;
        	}
        	
        	animClock.setDuration(duration);
        	
        	pOpenAnimation.addAnimation(animAlpha);
        	pOpenAnimation.addAnimation(animClock);
        } else if(openAnim.equals( mContext.getString( R.string.key_open_zoomfade))){
        	Animation fadezoom = AnimationUtils.loadAnimation(mContext, R.anim.open_fade_zoom);
        	fadezoom.setDuration(duration);
        	pOpenAnimation.addAnimation(animAlpha);
        	pOpenAnimation.addAnimation(fadezoom);
        }

	}
	
	/**
	 * Passes the pin change to RecentApps; the arc is not rebuilt here.
	 */
	public void pinApp( String pinpackage, String pinActivity, boolean pinned ){
		recent_apps.pinApp( pinpackage, pinActivity, pinned );
	}
	
}
