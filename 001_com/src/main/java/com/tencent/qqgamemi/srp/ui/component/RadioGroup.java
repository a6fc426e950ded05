/*
 * Keeps a sorted set of checked RadioButton ids and runs either single-choice or bounded
 * multi-choice selection over buttons placed directly in this vertical LinearLayout or one
 * LinearLayout level below it. addView records buttons that start out checked and gives each
 * button a touch listener. A press goes through selectButton to checkSingle or checkMulti, which
 * update both the buttons and checkedIds, and then the change listener is told. onFinishInflate
 * re-applies the recorded ids after XML inflation. The set is handed out live to callers and
 * listeners, so it shows every later change.
 */
package com.tencent.qqgamemi.srp.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.TreeSet;

public class RadioGroup extends LinearLayout {
    /**
     * Upper and lower bounds on how many buttons may stay checked in multi-choice mode;
     * addCheckedId also applies the upper bound while buttons are being added.
     */
    private int maxSize;
    private int minSize;
    /**
     * When false, the touch listeners let presses through without changing the selection.
     */
    private boolean childrenClickable=true;
    /**
     * True selects single-choice mode; false selects multi-choice mode limited by minSize and
     * maxSize.
     */
    private boolean checkMode=true;
    private CheckedChangeListener checkedChangeListener;
    /**
     * Ids are kept in ascending order, so first() gives the smallest checked id.
     */
    private TreeSet<Integer> checkedIds = null;
    private final int initialMinSize=1;
    private final int initialMaxSize=3;

    public interface CheckedChangeListener {
        void onCheckedChanged(RadioGroup group, TreeSet<Integer> checkedIds);
    }
    public interface CheckSizeRangeListener{
   
    	void onMaxReached(int maxSize);
    	void onMinReached(int minSize);
    }
   
    /**
     * Package-visible; notified instead of a toggle when a multi-choice press would cross a bound.
     */
    CheckSizeRangeListener checkSizeListener;
    
    public RadioGroup(Context context) {
        super(context);
        minSize=initialMinSize;
        maxSize=initialMaxSize;
        checkedIds = new TreeSet<Integer>();
        setOrientation(VERTICAL);
    }

    public RadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        minSize=initialMinSize;
        maxSize=initialMaxSize;
        if (checkedIds != null) {
            checkedIds.clear();
        } else {
            checkedIds = new TreeSet<Integer>();
        }
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Buttons that were checked when added were recorded by addView; this loop sets their
        // checked state again by id once inflation is done.
        if(checkedIds.size()>0){
		    for(int curId:checkedIds)
		    	setButtonChecked(curId, true);
        }
    }
    
    public void setChildrenClickable(boolean _childrenClickable){
    	childrenClickable=_childrenClickable;
    }
    
    public void setCheckMode(boolean _checkMode){
    	checkMode=_checkMode;
    }
    
    /**
     * A max above minSize is stored. Otherwise maxSize keeps its old value, the group drops to
     * single-choice mode, and only the smallest checked id stays checked. Example: with minSize 1
     * and {4, 7} checked, setMaxSize(1) leaves only 4 checked.
     */
    public void setMaxSize(int max){
    	if(max>minSize){
    		maxSize=max;
    	}
    	else{
    		setCheckMode(true);
    		if(checkedIds.size()!=0){
    			TreeSet<Integer> prevCheckedIds=checkedIds;
    			setCheckedById(prevCheckedIds.first());//remove the rest checked boxes
    		}
    		
    	}
    }
    public void setOnCheckSizeRangeListener(CheckSizeRangeListener listener){
    	checkSizeListener=listener;
    }
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Direct RadioButton children and RadioButtons one level inside a LinearLayout child are
        // wired the same way; buttons nested deeper are not tracked.
        if (child instanceof RadioButton)
        {
        	
            if (((RadioButton) child).isChecked()) {
                addCheckedId(child.getId());
            }
            ((RadioButton) child).setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent e) {
                	// Only ACTION_DOWN is acted on and every event is consumed, so the button's
                	// own click toggling does not run and the group alone decides its checked
                	// state.
                	if(e.getAction()==MotionEvent.ACTION_DOWN){
                		// Returning false on ACTION_DOWN lets the button's default touch handling
                		// see the press.
                		if(!childrenClickable)
                			return false;
                		// True means a bound, or an already checked single choice, blocked the
                		// change, so the listener is not told.
                		if(selectButton((RadioButton) child))
                			return true;
                		if (checkedChangeListener != null) {
                            checkedChangeListener.onCheckedChanged(RadioGroup.this, checkedIds);
                        }
                	}
                    return true;
                }
            });
        }
        else if(child instanceof LinearLayout)
        {
            int cnt = ((LinearLayout) child).getChildCount();
            for(int i=0; i<cnt; i++)
            {
                View tmp = ((LinearLayout) child).getChildAt(i);
                if(tmp instanceof RadioButton)
                {
                    final RadioButton button = (RadioButton)tmp;
                    if (button.isChecked()) {
                        addCheckedId(button.getId());

                    }
                    button.setOnTouchListener(new OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent e) {
                        	if(e.getAction()==MotionEvent.ACTION_DOWN){
                        		if(!childrenClickable){
                        			
                        			return false;
                        		}
                        		if(!selectButton(button)){
                        			if (checkedChangeListener != null) {
	                                    checkedChangeListener.onCheckedChanged(RadioGroup.this, checkedIds);
	                                }
                        		}
                        	}
                            return true;
                        }
                    });
                }
            }
        } // TODO handle ViewGroups
        super.addView(child, index, params);
    }
    // returns true when the checked state was left unchanged
    private boolean selectButton(RadioButton checkbox){
    	if(checkMode)
    		return checkSingle(checkbox);
    	//checkbox is multi-choice.
    	return checkMulti(checkbox);    	
    }
    private boolean checkMulti(RadioButton checkbox){
    	boolean existed=true;
    	boolean checked=checkbox.isChecked();//current checked state.
    	// Toggling is refused when it would push the count past maxSize or below minSize. Example:
    	// maxSize 3 with {1,2,3} checked, pressing unchecked 4 calls onMaxReached(3) and returns
    	// true; minSize 1 with only {5}, pressing 5 calls onMinReached(1).
    	if(!checked && checkedIds.size()>=maxSize){ 
    		//reach max
    	   if(checkSizeListener!=null)
    	   		checkSizeListener.onMaxReached(maxSize);
    	   
    	   
    	}
    	else if(checked && checkedIds.size()<=minSize){
    		if(checkSizeListener!=null)
    			checkSizeListener.onMinReached(minSize); 	
    	}
    	else{
    		// The button is flipped first, so the isChecked test below reads the new state.
    		checkbox.setChecked(!checked); //exchange the state.
    		existed=false; 		
    		int id=checkbox.getId();
    		if(checkbox.isChecked()){
    			
    			checkedIds.add(id);//default is incremented order
    			
    		}else{
    			checkedIds.remove(id);
    		
    		}
    		
    	}
    	return existed;
    }
    
    private boolean checkSingle(RadioButton checkbox){
    	 final int childCount = getChildCount();
    	  	boolean hasDuplicated=true;
    	    // Pressing the button that is already checked changes nothing, so a single choice
    	    // cannot be cleared by touch. Otherwise the set is reset to this id and every other
    	    // button at the two tracked levels is unchecked.
    	    if(!checkbox.isChecked()){    	
    	    	hasDuplicated=false;
    	        checkbox.setChecked(true);
    	        checkedIds.clear();
    	        checkedIds.add(checkbox.getId());
    	        for (int i=0; i<childCount; i++) {
    	             View tmp = getChildAt(i);
    	             if(tmp instanceof RadioButton)
    	             {
    	                 if(tmp!=checkbox){
    	                 	((RadioButton)tmp).setChecked(false);
    	                 }
    	                
    	             }
    	             else if(tmp instanceof LinearLayout)
    	             {
    	                 int childCount2 = ((LinearLayout) tmp).getChildCount();
    	                 for(int j=0; j<childCount2; j++)
    	                 {
    	                     View tmp2 = ((LinearLayout) tmp).getChildAt(j);
    	                     if(tmp2 instanceof RadioButton)
    	                     {
    	                         RadioButton b = (RadioButton)tmp2;
    	                         	if(b!=checkbox){
    	                         		b.setChecked(false); 
    	                         	}
    	                         
    	                     }
    	                 }
    	             }// TODO handle ViewGroups
    	        }

    	    }	
    	
    	return hasDuplicated;    	
    }

    /** <p>Sets the selection to the radio button whose identifier is passed in
     * parameter. Using -1 as the selection identifier clears the selection.</p>
     *
     * @param id the unique id of the radio button to select in this group
     */
    public void setCheckedById(int id) {
        // The user clearing the selected radio button
    	for(int curid : checkedIds){
    		// Each previously recorded button is looked up by id and unchecked; ids with no
    		// matching RadioButton are skipped by setButtonChecked.
    		setButtonChecked(curid, false);
    	}
    	checkedIds.clear();
        // View.NO_ID is -1, so passing -1 leaves the group empty. Any other id is recorded even if
        // no view has it, and neither checkMode nor the size bounds are checked here.
        if (id != View.NO_ID) {
            setButtonChecked(id, true);
            checkedIds.add(id);
            
        }
    }

    /**
     * View.NO_ID is ignored, and recording stops once maxSize ids are held; the button's own
     * checked state is left as it is.
     */
    private void addCheckedId(int id) {
        if (id != View.NO_ID) {
        	if(checkedIds.size()<maxSize){
        		checkedIds.add(id);
 
        	}
        }
    }

    private void setButtonChecked(int id, boolean state) {
        // findViewById searches this group's whole subtree; an id that is missing or belongs to a
        // view that is not a RadioButton is ignored.
        View v = findViewById(id);
        if (v != null && v instanceof RadioButton) {
            ((RadioButton) v).setChecked(state);
        }
    }

    /**
     * Returns the live set, so a caller that changes it changes the group's record without
     * touching the buttons.
     */
    public TreeSet<Integer> getCheckedRadioButtonIds() {
        return checkedIds;
    }

    public TreeSet<String> getCheckedRadioButtonValues(){
    	return getTexts(checkedIds);
    }

    /**
     * Texts come from buttons found by id. Because the result is a TreeSet, it is sorted
     * alphabetically and equal texts collapse into one entry; ids with no RadioButton add nothing.
     */
    public TreeSet<String> getTexts(TreeSet<Integer> ids){
    	TreeSet<String> texts = new  TreeSet<String>();
    	for(int id : ids){
    		View v = findViewById(id);
            if (v != null && v instanceof RadioButton) {
            	texts.add(((RadioButton) v).getText().toString());
            }
    	}
    	return texts;
    }

    /**
     * <p>Register a callback to be invoked when the radio button selection is
     * changed.</p>
     *
     * @param listener the callback to call on checked state change
     */
    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new  RadioGroup.LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type fail this check, and the framework then replaces them with
        // params generated by this group.
        return p instanceof  RadioGroup.LayoutParams;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        // Children added without params get WRAP_CONTENT in both directions.
        return new  RadioGroup.LayoutParams( RadioGroup.LayoutParams.WRAP_CONTENT,  RadioGroup.LayoutParams.WRAP_CONTENT);
    }

    /** <p>This set of layout parameters defaults the width and the height of
     * the children to {@link ViewGroup.LayoutParams#WRAP_CONTENT} when they are not
     * specified in the XML file. Otherwise, this class use the value read from
     * the XML file.</p>
     */
    public static class LayoutParams extends LinearLayout.LayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {

            // A missing width or height attribute falls back to WRAP_CONTENT instead of being
            // required in the XML.
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class name to accessibility services in place of LinearLayout's.
        event.setClassName( RadioGroup.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName( RadioGroup.class.getName());
    }
}
