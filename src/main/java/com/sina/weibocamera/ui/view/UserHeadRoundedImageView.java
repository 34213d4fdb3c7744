/*
 * Avatar image view that draws a user's head as a circle or a rounded square, forced square to its
 * width, with an optional yellow V badge painted over it. updateView loads the head image, picks
 * the badge from the user's verification fields and stores the User as the view's tag; onClick
 * reads that tag to open UserActivity. setUser and loadUserHead take a JsonUser and convert it
 * with toUser first. The badge bitmap is decoded once and shared by every instance.
 */
package com.sina.weibocamera.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.common.view.RoundedImageView;
import com.sina.weibocamera.ui.activity.user.UserActivity;

public class UserHeadRoundedImageView extends RoundedImageView implements View.OnClickListener {

    private static final float DEFAULT_VIP_SIZE_DP = 10f;
    private static final float DEFAULT_VIP_SPACE_DP = 2f;
    public static final int VIP_NONE = 0;
    public static final int VIP_YELLOW = 1;
    /**
     * Decoded on the first init of any instance and shared from then on.
     */
    private static Bitmap VIP_YELLOW_BITMAP;
    public static final int CORNER_TYPE_ROUND = 1;
    public static final int CORNER_TYPE_CIRCLE = 2;

    private int mVipType = VIP_NONE;
    /**
     * Circle by default; a layout attribute can switch it to round corners.
     */
    private int mCornerType = CORNER_TYPE_CIRCLE;

    private float mVipSize;
    private float mVipSpace;
    /**
     * Pulls the circle-mode badge back toward the centre by this many pixels.
     */
    private float mVipLocationOff = 0f;
    private boolean mIsShowVip = true;

    private Fragment mFragment;

    public UserHeadRoundedImageView(Context context) {
        super(context);
        // The defaults are set before init, so layout attributes can override them.
        mVipSize = DensityUtil.dpToPx(DEFAULT_VIP_SIZE_DP);
        mVipSpace = DensityUtil.dpToPx(DEFAULT_VIP_SPACE_DP);
        init(context, null);
    }

    public UserHeadRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVipSize = DensityUtil.dpToPx(DEFAULT_VIP_SIZE_DP);
        mVipSpace = DensityUtil.dpToPx(DEFAULT_VIP_SPACE_DP);
        init(context, attrs);
    }

    public UserHeadRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mVipSize = DensityUtil.dpToPx(DEFAULT_VIP_SIZE_DP);
        mVipSpace = DensityUtil.dpToPx(DEFAULT_VIP_SPACE_DP);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if(VIP_YELLOW_BITMAP == null){
            VIP_YELLOW_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.level_v_32);
        }

        if(attrs != null){
            // Only the attributes present in the layout are visited, so the defaults stay for any
            // that are absent.
            TypedArray a = getContext().obtainStyledAttributes(attrs, com.sina.weibocamera.common.R.styleable.UserHeadImageView);
            int n = a.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = a.getIndex(i);
                // indices into the UserHeadImageView styleable
                if (attr == 1) {
                    // Index 1 sets the corner type, 4 the badge size, 5 the badge gap and 3 the
                    // circle offset.
                    mCornerType = a.getInt(attr, CORNER_TYPE_ROUND);
                } else if (attr == 4) {
                    mVipSize = a.getDimension(attr, DensityUtil.dpToPx(DEFAULT_VIP_SIZE_DP));
                } else if (attr == 5) {
                    mVipSpace = a.getDimension(attr, DensityUtil.dpToPx(DEFAULT_VIP_SPACE_DP));
                } else if(attr == 3){
                    mVipLocationOff = a.getDimension(attr, 0);
                }
            }

            switch (mCornerType){
                case CORNER_TYPE_ROUND:
                    // Round mode reads its corner radius from index 2, default 6, applies it to
                    // all four corners, and adds a width-1 black_alpha_20 border when no border is
                    // set.
                    float radius = a.getFloat(2, 6f);
                    setCornerRadius(radius, radius, radius, radius);
                    if(getBorderWidth() <= 0){
                        setBorderColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black_alpha_20)));
                        setBorderWidth(1f);
                    }
                    break;

                case CORNER_TYPE_CIRCLE:
                    setOval(true);
                    break;
            }

            a.recycle();
        } else if (mCornerType == CORNER_TYPE_CIRCLE) {
            // Without attributes, the default circle mode still has to turn on setOval.
            setOval(true);
        }
        // The padding is cleared and FIT_XY is used, and the view listens to its own clicks.
        setPadding(0,0,0,0);
        setScaleType(ImageView.ScaleType.FIT_XY);
        setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is set to the measured width, so the view is square however its height was
        // specified.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth()); //Snap to width
    }

    /**
     * Redraws only when the type actually changes.
     */
    public void setVipType(int type){
        if(type != this.mVipType){
            this.mVipType = type;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            int c = canvas.save();
            float width = (float) getWidth();
            float height = (float) getHeight();
            float borderWidth = getBorderWidth();
            switch (mCornerType){
                case CORNER_TYPE_CIRCLE:
                    // Circle mode leaves the image drawing to RoundedImageView.
                    super.onDraw(canvas);
                    break;

                default:
                    // Other modes scale the drawable by (width - mVipSpace) / width, which leaves
                    // a gap at the right and bottom for the badge; a width of 100 and a space of 2
                    // give 0.98.
                    float scale = (width - mVipSpace) / width;
                    Matrix matrix = getImageMatrix();
                    matrix.setScale(scale, scale);
                    canvas.concat(matrix);
                    drawable.draw(canvas);
                    break;
            }
            canvas.restoreToCount(c);

            // The badge is drawn after the image, outside the restored canvas state. It appears
            // only for a type that has a bitmap and while mIsShowVip is true.
            Bitmap vipBitmap = getVipBitmap(this.mVipType);
            if(vipBitmap != null && mIsShowVip){
                c = canvas.save();
                float vBW = (float) vipBitmap.getWidth();
                float vBH = (float) vipBitmap.getHeight();
                float vipDestWidth = mVipSize;
                // Scale that makes the bitmap mVipSize wide; default mode keeps the bitmap's
                // aspect ratio with this scale.
                float vipScale = vipDestWidth / vBW;
                switch (mCornerType){
                    case CORNER_TYPE_CIRCLE:
                        float rb = (width - borderWidth);
                        // For a diameter rb, rb·√2/4 is the offset along each axis from the centre
                        // to the circle's edge at 45 degrees, so the badge centre sits on the
                        // lower-right edge. With width 100, no border and size 20, the offset is
                        // about 35.36, so left is 40 + 35.36 = 75.36 and the badge spans 75.36 to
                        // 95.36.
                        float offRadius = (float) (rb * (Math.sqrt(2d) * 0.25d));
                        float left = (width * 0.5f - vipDestWidth * 0.5f) + offRadius - mVipLocationOff;
                        float top = left;
                        vDest.left = left;
                        vDest.top = top;
                        vDest.right = left + vipDestWidth;
                        vDest.bottom = top + vipDestWidth;
                        canvas.drawBitmap(vipBitmap, null, vDest, null);
                        break;

                    default:
                        // Default mode pins the badge's bottom-right corner mVipSpace in from the
                        // view's corner; a width of 100, a space of 6 and a size of 30 give right
                        // 94 and left 64.
                        dest.left = (int) (width - vBW * vipScale - mVipSpace);
                        dest.top = (int) (height - vBH * vipScale - mVipSpace);
                        dest.right = (int) (width - mVipSpace);
                        dest.bottom = (int) (height - mVipSpace);
                        canvas.drawBitmap(vipBitmap, null, dest, null);
                        break;
                }

                canvas.restoreToCount(c);
            }

        } else {
            super.onDraw(canvas);
        }
    }
    /**
     * Destination rectangles reused by every onDraw call, so drawing allocates nothing per frame.
     */
    RectF vDest = new RectF();
    Rect dest = new Rect();

    /**
     * Only VIP_YELLOW maps to a bitmap; any other type returns null and no badge is drawn.
     */
    private static Bitmap getVipBitmap(int vipType){
        Bitmap result;
        switch (vipType){
            case VIP_YELLOW:
                result = VIP_YELLOW_BITMAP;
                break;

            default:
                result = null;
        }

        return result;
    }

    /**
     * Assumes the view's context is an Activity; any other context fails the cast.
     */
    public Activity getActivity() {
        return ((Activity) getContext());
    }

    public void setFragment(Fragment fragment) {
        this.mFragment = fragment;
    }

    public Fragment getFragment() {
        return this.mFragment;
    }

    @Override
    public void onClick(View v) {
        // The tag is the User stored by updateView; when there is no user, nothing opens.
        Object tag = v.getTag();
        if (tag != null && tag instanceof User) {
            User user = (User) tag;
            UserActivity.launch(getContext(), user);
        }

    }

    /**
     * Calls onClick directly instead of performClick, so no click sound plays.
     */
    public void performClickNoSound() {
        onClick(this);
    }

    /**
     * There is no invalidate here, so the change shows on the next redraw.
     */
    public void setShowVip(boolean show) {
        this.mIsShowVip = show;
    }

    public void updateView(User user) {
        this.updateView(user, null);
    }

    /**
     * A user of the older screens' models, shown as the same user of the app.
     */
    public void setUser(JsonUser user) {
        updateView(toUser(user));
    }

    /**
     * Copies the fields that updateView and the app's User use; a null input gives null, which
     * updateView shows as the default head.
     */
    private static User toUser(JsonUser user) {
        User shown = null;
        if (user != null) {
            shown = new User();
            shown.id = user.id;
            shown.screenName = user.screen_name;
            shown.name = user.name;
            shown.profileImageUrl = user.profile_image_url;
            shown.verified = user.verified;
            shown.verifiedType = user.verified_type;
            shown.following = user.following;
            shown.followMe = user.follow_me;
        }
        return shown;
    }

    public interface OnBitmapLoadCompleteListener {
        void onComplete(Bitmap bitmap);
    }

    /**
     * Shows the user as setUser does and tells the listener once the head has loaded, with null
     * when it could not or the user has none.
     */
    public void loadUserHead(JsonUser user, final OnBitmapLoadCompleteListener listener) {
        User shown = toUser(user);
        // Without a user or a head URL, the default head is shown and the listener gets null at
        // once, before this method returns.
        if (shown == null || TextUtils.isEmpty(shown.profileImageUrl)) {
            updateView(shown);
            listener.onComplete(null);
            return;
        }
        // Otherwise the loader's completed and failed callbacks pass the bitmap, or null, on to
        // the listener.
        updateView(shown, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onComplete(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                listener.onComplete(null);
            }
        });
    }

    public void updateView(User user, SimpleImageLoadingListener listener) {
        if (user != null) {
            if (!TextUtils.isEmpty(user.profileImageUrl)) {
                // When the URL differs from the one shown before, the default head is set first,
                // so the old face does not stay up while the new one loads.
                if(getTag() != null && !user.profileImageUrl.equals(((User)getTag()).profileImageUrl)){
                    setImageResource(R.drawable.def_head_150);
                }
                com.garlavik.library.image.ImageLoader2.load(user.profileImageUrl).placeholder(R.drawable.def_head_150).listener(listener).into(this);
            } else {
                setImageResource(R.drawable.def_head_150);
            }
            // The yellow V needs a non-empty verified value other than "0" and a verifiedType of
            // exactly "0"; anything else clears the badge.
            if (!TextUtils.isEmpty(user.verified) && !"0".equals(user.verified)
                    && "0".equals(user.verifiedType)) { //仅黄V
                setVipType(1);//黄V
            } else {
                setVipType(0);//没有V
            }
        } else {
            setImageResource(R.drawable.def_head_150);
            setVipType(0);
        }
        // Stored last, including null, so clicks open the user now shown, and a null user turns
        // clicks off.
        setTag(user);
    }
}
