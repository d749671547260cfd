/*
 * Loads view animations from resources and caches them by view id and animation resource id, so
 * repeated requests for the same pair reuse one Animation object. getAnimation is the common entry
 * point. It resets any cached instance and drops its listener before returning it. The in and out
 * helpers then force a 500 ms duration and attach their own listener. clear empties the whole
 * cache.
 */
package com.telrolin.htsg.common.helper;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationHelper {

    /**
     * Outer key is the view id, inner key is the animation resource id.
     */
    private SparseArray<SparseArray<Animation>> animations = new SparseArray<SparseArray<Animation>>();

    public Animation getAnimation(final View v, int animId) {
        Animation anim = null;
        int viewId = v.getId();
        
        // views without an id cannot be cached, so always load a fresh animation
        if(viewId == View.NO_ID) {
            anim = AnimationUtils.loadAnimation(v.getContext(), animId);
        } else {
            SparseArray<Animation> animListArray = animations.get(v.getId());
            if(animListArray != null && animListArray.get(animId)!=null){
            	anim = animListArray.get(animId);
                // A reused instance may still hold progress and a listener from its last run, so
                // both are reset before it is handed out again.
                anim.reset();
                anim.setAnimationListener(null);
            } else {
                anim = AnimationUtils.loadAnimation(v.getContext(), animId);
                putAnimation(viewId, animId, anim);
            }
        }
        
        return anim;
    }
    
    private void putAnimation(int viewId,int animId, Animation animation){
    	SparseArray<Animation> animListArray = animations.get(viewId);
        // Stores only when the pair is absent, so an animation already cached for this view and
        // resource is never replaced.
        if(animListArray == null) {
        	animListArray = new SparseArray<Animation>();
            animations.put(viewId, animListArray);
            animListArray.put(animId, animation);
        } else if(animListArray.get(animId)==null){
        	animListArray.put(animId, animation);
        }
    }

    public Animation getSimpleOutAnim(final View v, int animId){
        Animation anim = getAnimation(v, animId);
        // Stops whatever animation is still attached to the view before the caller starts this
        // one.
        v.clearAnimation();
        
        anim.setFillAfter(true);
        // Duration is forced to 500 ms whatever the resource file declares.
        anim.setDuration(500);
        anim.setAnimationListener(new SimpleAnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.clearAnimation();
                // With fill-after the view would keep showing the last frame, so it is detached
                // and set to GONE to really hide it.
                v.setVisibility(View.GONE);
            }
            
        });
        
        return anim;
    }
    
    public Animation getSimpleInAnim(final View v, int animId){
        Animation anim = getAnimation(v, animId);
        v.clearAnimation();
        
        anim.setFillAfter(true);
        anim.setDuration(500);
        anim.setAnimationListener(new SimpleAnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Unlike the out variant, the view stays visible after the animation is cleared.
                v.clearAnimation();
            }
            
        });
        
        return anim;
    }
    
    public void clear(){
    	// Each inner array is emptied before the outer array is cleared.
    	for(int i =0;i<this.animations.size();i++){
    		SparseArray<Animation> animSArray = this.animations.get(this.animations.keyAt(i));
    		if(animSArray!=null){
    			animSArray.clear();
    		}
    	}
    	this.animations.clear();
    }
    
    /**
     * No-op listener, so anonymous subclasses override only the callbacks they need.
     */
    public static class SimpleAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        
    }
    
}
