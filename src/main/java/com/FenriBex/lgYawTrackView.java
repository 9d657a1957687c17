/*
 * Draws a yaw indicator: a marker image moves along an arc drawn over a background image and turns
 * to show heading. setLayoutParams stores the size, then setFrame derives the marker size and the
 * arc radius and places the images. setPYaw moves the marker around the arc using the current
 * radius r, setRadius scales r by a clamped distance, and setDYaw rotates the marker image. Call
 * setLayoutParams first so btH, r and MaxR are set.
 */
package com.FenriBex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cybeRel.lgUtil;
import com.symax30.R;

public class lgYawTrackView extends FrameLayout
{
    private Context Cntx;

    public lgYawTrackView( Context context )
    {
        super( context );
        init( context );
    }

    public lgYawTrackView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        init( context );
    }

    public lgYawTrackView( Context context, AttributeSet attrs,
                           int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
        init( context );
    }

    private FrameLayout MainV;
    private ImageView   ThImg;
    private ImageView   bgImg;
    private ImageView   YawImg;
    private ImageView   lampImg;

    private void init( Context C )
    {
        Cntx = C;
        View v = LayoutInflater.from( Cntx ).inflate( R.layout.lg_yaw_track, this, true );
        MainV = v.findViewById( R.id.lgYawTrackMainV );
        lampImg = v.findViewById( R.id.lgYawTracklampImg );
        ThImg = v.findViewById( R.id.lgYawTrackThImg );
        bgImg = v.findViewById( R.id.lgYawTrackBgImg );
        YawImg = v.findViewById( R.id.lgYawTrackYawImg );

        // The lamp image is only hidden here; the code shown never makes it visible again.
        lampImg.setVisibility( INVISIBLE );
    }

    private float mW;
    private float mH;

    @Override public void setLayoutParams( ViewGroup.LayoutParams params )
    {
        super.setLayoutParams( params );
        if( params.width < 0 || params.height < 0 ) return;
        mH = params.height;
        mW = params.width;
        setFrame();
        // Resets the marker rotation to 0 and, through the stored degree, makes it the start point
        // for the next setDYaw.
        setDYaw( 0 );
    }

    private float btH  = 0;
    private float r    = 0;
    private float MaxR = 0;

    private void setFrame()
    {
        // With mH = 100: btH = 25 and r = MaxR = 75. bgImg sits at (12.5, 12.5) with size 150 by
        // 75, and ThImg is at (75, 62.5).
        btH = 0.25f * mH;
        r = mH - btH;
        MaxR = r;

        lgUtil.setViewFLayout( btH / 2, btH / 2, r * 2, r, bgImg );
        lgUtil.setViewFLayout( 0, 0, btH, btH, YawImg );
        lgUtil.setViewFLayout( btH / 2 + r - btH / 2, btH / 2 + r - btH, btH, btH, ThImg );
        // Starts the marker at 90 degrees; setFrame also resets r to the full radius.
        setPYaw( 90 );
    }

    public void setPYaw( float Yaw )
    {
        if( Yaw > 180 ) {
            // Shifts the angle by whole turns, which leaves sin and cos unchanged; for example,
            // 270 becomes -90.
            Yaw -= 360 * (Math.floor( Yaw / 360 ) + 1);
        }

        // The marker's top-left is measured from the arc centre at (MaxR, MaxR). With r = MaxR,
        // yaw 0 gives (0, MaxR), 90 gives (MaxR, 0), and 180 gives (2·MaxR, MaxR).
        float y = (float) (MaxR - r * Math.sin( 2 * Math.PI * Yaw / 360 ));
        float x = (float) (MaxR - r * Math.cos( 2 * Math.PI * Yaw / 360 ));

        Log.d( "dd",
                "setPYaw: " + x + "   " + y + "     " + r + "    " + Yaw );

        lgUtil.setViewFLayout( x, y, btH, btH, YawImg );
    }

    private float degree;

    /**
     * Rotates around the image centre from the last applied angle to Yaw.
     */
    public void setDYaw( float Yaw )
    {
        Log.d( "setDyaw", "setDYaw: " + degree + "  yaw:" + Yaw );
        //创建一个RotateAnimation对象
        RotateAnimation rotateAnimation = new RotateAnimation( degree, Yaw,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f );
        //设置动画的持续时间
        rotateAnimation.setFillAfter( true );
        // A zero duration together with fill-after makes the new angle show at once and persist
        // after the animation ends.
        rotateAnimation.setDuration( 0 );
        rotateAnimation.setRepeatCount( 0 );
        rotateAnimation.setInterpolator( new LinearInterpolator() );
        rotateAnimation.setDetachWallpaper( true );
        //开始执行动画
        YawImg.startAnimation( rotateAnimation );
        // Stored so the next call starts its rotation from this angle.
        degree = Yaw;
    }

    private float Maxdis = 10;

    public void setRadius( float dis )
    {
        Log.d( "ddd", "setRadius: " + dis );
        // Clamps to the range 0 to Maxdis (10); for example, 15 becomes 10 and -3 becomes 0.
        dis = dis >= Maxdis ? Maxdis : dis;
        dis = dis <= 0 ? 0 : dis;
        Log.d( "ddd", "setRadius: " + dis + "  r:" + r );
        // With dis = 5, r = MaxR / 2. The new radius only shows on the next setPYaw call.
        r = MaxR * (dis / Maxdis);
        Log.d( "ddd", "setRadius: " + r + "   dis:" + dis );
    }

    private float transte360( float yaw )
    {
        // Angles 0 to 180 are returned unchanged and -180 to below 0 have 360 added (for example,
        // -90 becomes 270); anything else gives 0.
        if( yaw >= 0 && yaw <= 180 ) return yaw;
        if( yaw <= 0 && yaw >= -180 ) return yaw + 360;
        return 0;
    }
}
