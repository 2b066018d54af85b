/*
 * Animates the height of the drawer header inside drawerRoot from its current measured height to a
 * target, calling resize each frame. resize sets the header height and also fades the handle icon
 * and two background layers as the height changes. resize is public static, so it can set a height
 * directly without animating.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.graphics.Color;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.payment.R;

public class OptionDrawerAnimation extends Animation {
    
    /**
     * -1 means not yet read; the start height is taken on the first frame, when the header has a
     * measured height.
     */
    int startHeight = -1;

    View drawerRoot;
    View drawerHandle;

    public static Animation start(View drawerRoot, int endHeight, AnimationListener l, long duration) {
        View drawerHandle = drawerRoot.findViewById(R.id.layout_bottom_recommend_header);
        
        Animation ani = new OptionDrawerAnimation(drawerRoot, endHeight);
        ani.setInterpolator(new AccelerateDecelerateInterpolator());
        ani.setDuration(duration);
        
        ani.setAnimationListener(l);
        
        // The animation runs on the header view, and each frame resizes that same view.
        drawerHandle.startAnimation(ani);
        return ani;
    }
    
    public static void resize(View drawerRoot, int height) {
        View drawerHandle = drawerRoot.findViewById(R.id.layout_bottom_recommend_header);
        View drawerHandleLayer = drawerRoot.findViewById(R.id.layer_handle_background);
        View drawerBottomLayer = drawerRoot.findViewById(R.id.layer_background_bottom);
        ImageView drawerHandleIconImg = (ImageView) drawerRoot.findViewById(R.id.img_bottom_recommend_handle);
        
        // For example, a 1920 px screen gives a properHeight of 1066.
        int properHeight = (int) ((float)FlexScreen.getInstance().getScreenHeight()/1.8f);

        
        float alpha;
        int alphaI;
        // Alpha is 77 (about 30%) at or above properHeight and 255 at or below
        // ProductOptionDrawerB2.minHeight. In between it is linear: height 533 with properHeight
        // 1066 gives an offset of 0.5, then 0.65 × 255 = 165.
        if(height >= properHeight) {
            alpha = 77;
            alphaI = (int) alpha;
        } else if(height <= ProductOptionDrawerB2.minHeight) {
            alpha = 255;
            alphaI = 255;
        } else {
            // minHeight ~ properHeight
            
            int currentHeight = Math.max( Math.min(height, properHeight), ProductOptionDrawerB2.minHeight );
            float animationOffset = Math.min((float)currentHeight/(float)properHeight, 1.0f);
            float alphaOffset = (1.0f-animationOffset) * 0.7f;
            
            alpha = (0.3f+alphaOffset) * 255.0f;
            alphaI = (int) alpha;
        }

        // 핸들아이콘
        drawerHandleIconImg.getDrawable().setAlpha(alphaI);
        
        // 핸들바깥영역
        drawerHandleLayer.setBackgroundColor(Color.argb(alphaI, 221,221,221));
        
        // 화면아래쪽 영역
        drawerBottomLayer.setBackgroundColor(Color.argb(alphaI, 221,221,221));

        
        // The header height is written straight into its layout params, so the value must be in
        // pixels.
        drawerHandle.getLayoutParams().height = height;
        drawerHandle.requestLayout();
    }

    public OptionDrawerAnimation(View drawerRoot, int endHeight) {
        this.drawerRoot = drawerRoot;
        this.drawerHandle = drawerRoot.findViewById(R.id.layout_bottom_recommend_header);

        toHeight = endHeight;
    }
    
    /**
     * Overwritten by the constructor; the -1 default is never used after construction.
     */
    int toHeight = -1;

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        
        if(startHeight == -1) {
            startHeight = drawerHandle.getHeight();
        }
        
        // Linear from the start height to the target; for example, 200 to 800 at t 0.5 gives 500.
        int to = (int) (startHeight + ((toHeight - startHeight) * interpolatedTime));
        
        resize(drawerRoot, to);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
