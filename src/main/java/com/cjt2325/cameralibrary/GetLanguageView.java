/*
 * Inflates a layout holding two images into this LinearLayout and lets callers change each image's
 * picture and click listener. Every constructor stores the context and then calls initView, which
 * looks up both images, so the setters act on images that already exist. Each setter skips its
 * work when its image was not found in the layout.
 */
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class GetLanguageView extends LinearLayout {
    /**
     * Listeners are kept in fields as well as set on the images, so initView can attach any
     * listener already stored.
     */
    private View.OnClickListener mOnClickListenerTo, mOnClickListenerFrom;
    private ImageView mToImg, mFromImg;
    private Context mContext;
    public GetLanguageView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public GetLanguageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public GetLanguageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * Each image holds one click listener, so a later call replaces the earlier one.
     */
    public void setOnClickListenerTo(View.OnClickListener to) {
        mOnClickListenerTo = to;
        if (mToImg != null) {
            mToImg.setOnClickListener(mOnClickListenerTo);
        }
    }

    public void setOnClickListenerFrom(View.OnClickListener from) {
        mOnClickListenerFrom = from;
        if (mFromImg != null) {
            mFromImg.setOnClickListener(mOnClickListenerFrom);
        }
    }

    /**
     * The int is a drawable resource id; a later bitmap setter call on the same image replaces it.
     */
    public void setToImg(int to) {
        if (mToImg != null) {
            mToImg.setImageResource(to);
        }
    }

    public void  setFromimg(int from) {
        if (mFromImg != null) {
            mFromImg.setImageResource(from);
        }
    }

    public void setToImgBitmap(Bitmap to) {
        if (mToImg != null) {
            mToImg.setImageBitmap(to);
        }
    }

    public void  setFromImgBitMap(Bitmap from) {
        if (mFromImg != null) {
            mFromImg.setImageBitmap(from);
        }
    }


    /**
     * Inflating with this as root attaches the layout's views as children here; it must run before
     * findViewById can find the two images.
     */
    private void  initView() {
        LayoutInflater.from(mContext).inflate(R.layout.get_language_view, this);
        mToImg = findViewById(R.id.to_img);
        mFromImg = findViewById(R.id.from_img);
        if (mOnClickListenerTo != null) {
            mToImg.setOnClickListener(mOnClickListenerTo);
        }
        if (mOnClickListenerFrom != null) {
            mFromImg.setOnClickListener(mOnClickListenerFrom);
        }
    }

}
