package weibo.bean;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class MyImageButton extends ImageButton {
    private int awaitingMove = 1;
	String TAG = "@";
    public MyImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    
    } 
   
    /**
     * On DOWN the parent is told not to intercept, and awaitingMove is reset to 1 to wait for a horizontal
     * move.
     */
    @Override 
    public boolean dispatchTouchEvent(MotionEvent ev) { 
         float x = ev.getX(); 
         switch (ev.getAction()) { 
             case MotionEvent.ACTION_DOWN: 
                getParent().requestDisallowInterceptTouchEvent(true); 
                awaitingMove = 1; 
                mLastMotionX = x; 
                break; 
             case MotionEvent.ACTION_MOVE: 
                // Acts only once per gesture. After a move of more than 5 px either way awaitingMove
                // becomes 0, and later moves are ignored until the next DOWN.
                if (awaitingMove == 1) 
                { 
                    // mLastMotionX is set only on DOWN, so diffX is the distance from the
                    // touch-down point. For example, down at 100 and move to 107 gives 7.
                    float diffX = x -mLastMotionX; 
                    if(diffX > 5) 
                    { 
                         awaitingMove = 0; 
                    getParent().requestDisallowInterceptTouchEvent(true); 
                    } 

                    if(diffX < -5) 
                    { 
                         awaitingMove = 0; 
                    getParent().requestDisallowInterceptTouchEvent(true); 
                    } 
                } 
                break; 
             // No break, so UP also runs the CANCEL branch and lets the parent intercept again.
             case MotionEvent.ACTION_UP: 
                 getParent().requestDisallowInterceptTouchEvent(false); 
             case MotionEvent.ACTION_CANCEL: 
                getParent().requestDisallowInterceptTouchEvent(false); 
                break; 
             default: 
                 break; 
         } 
         return super.dispatchTouchEvent(ev); 
    } 
    private float mLastMotionX;
    
}
