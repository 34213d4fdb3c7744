/*
 * Draws a square user avatar, either as a circle or with rounded corners, and can overlay a small
 * badge image on it. init reads the corner type and the badge size and placement from XML
 * attributes, and onDraw draws the image and then the badge at a position that depends on the
 * corner type. updateView loads the user's image, decides whether the badge is shown and stores
 * the user as the view tag. onClick reads that tag back to open the user's page.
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

import com.garlavik.library.image.ImageLoader2;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.view.RoundedImageView;
import com.sina.weibocamera.ui.activity.user.UserActivity;

public class UserAvatarView extends RoundedImageView implements View.OnClickListener {
    public static final int VIP_NONE = 0; // 默认
    public static final int VIP_YELLOW = 1;

    public static final int CORNER_TYPE_ROUND = 1;
    public static final int CORNER_TYPE_CIRCLE = 2;

    /**
     * Decoded on the first init and then shared by every instance.
     */
    private static Bitmap VIP_YELLOW_BITMAP;

    //默认
    private int mVipType = VIP_NONE;

    //圆角
    private int mCornerType = CORNER_TYPE_CIRCLE;

    //vip的大小
    private float mVipSize = DensityUtil.dpToPx(DEFAULT_VIP_SIZE_DP);
    /**
     * A compile-time constant, so the field initializer above can use it even though it is
     * declared later.
     */
    private static final float DEFAULT_VIP_SIZE_DP = 10;
    //vip与右侧的间距
    private float mVipSpace = DensityUtil.dpToPx(DEFAULT_VIP_SPACE_DP);
    private static final float DEFAULT_VIP_SPACE_DP = 2;
    //vip icon向左的偏离量
    private float mVipLocationOff = 0f;

    /**
     * Read only in onDraw, so a change takes effect the next time the view is drawn.
     */
    private boolean mIsShowVip = true;

    private Fragment mFragment;

    public UserAvatarView(Context context) {
        super(context);
        init(context, null);
    }

    public UserAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public UserAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (VIP_YELLOW_BITMAP == null) {
            VIP_YELLOW_BITMAP = BitmapFactory.decodeResource(getResources(), R.drawable.level_v_yellow);
        }

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UserAvatarView);
            int count = a.getIndexCount();
            // Indices are positions in R.styleable.UserAvatarView: 1 is corner type, 3
            // badge offset, 4 badge size, 5 badge spacing, and 2 corner radius below. Reordering
            // that array changes what is read.
            for (int i = 0; i < count; i++) {
                int index = a.getIndex(i);
                if (index == 1) {
                    // The CORNER_TYPE_ROUND default applies only when the attribute is present
                    // without a usable value. Without the attribute, the circle type set in the
                    // field stays.
                    mCornerType = a.getInt(index, CORNER_TYPE_ROUND);
                } else if (index == 4) {
                    mVipSize = a.getDimension(index, DensityUtil.dpToPx(DEFAULT_VIP_SIZE_DP));
                } else if (index == 5) {
                    mVipSpace = a.getDimension(index, DensityUtil.dpToPx(DEFAULT_VIP_SPACE_DP));
                } else if (index == 3) {
                    mVipLocationOff = a.getDimension(index, 0f);
                }
            }

            // Runs after all attributes are read, so the corner shape uses the final type.
            switch (mCornerType) {
                case CORNER_TYPE_ROUND:
                    float roundRadius = a.getFloat(2, 6); // 默认圆角6
                    this.setCornerRadius(roundRadius, roundRadius, roundRadius, roundRadius);

                    // A rounded avatar with no border from XML gets a 1-pixel border in the
                    // black_alpha_20 color.
                    if (this.getBorderWidth() <= 0) {
                        this.setBorderColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black_alpha_20))); // 默认边框颜色
                        this.setBorderWidth(1.0F);
                    }
                    break;
                case CORNER_TYPE_CIRCLE:
                    this.setOval(true);
                    break;
            }

            a.recycle();
        } else if (mCornerType == CORNER_TYPE_CIRCLE) {
            this.setOval(true);
        }

        // Padding is zeroed so the image and the badge math in onDraw both work from the full view
        // bounds.
        setPadding(0, 0, 0, 0);
        setScaleType(ImageView.ScaleType.FIT_XY);
        setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The height is forced to the measured width, so the avatar is always square.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    public void setVipType(int type) {
        // A redraw is only requested when the type actually changes.
        if (type != mVipType) {
            mVipType = type;
            invalidate();
        }
    }

    /**
     * Destination rectangles are reused across draws so onDraw does not allocate.
     */
    RectF vDest = new RectF();
    Rect dest = new Rect();

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        if (drawable != null) {
            // The save lets the scaling matrix below be undone before the badge is drawn, so the
            // badge itself is not shrunk.
            int count = canvas.save();
            float w = getWidth();
            float h = getHeight();
            float borderWidth = getBorderWidth();
            switch (mCornerType) {
                // Any corner type other than circle falls through to the rounded drawing path.
                default:
                case CORNER_TYPE_ROUND:
                    // 缩小图片，为vip图标留出间距
                    float ratio = (w - mVipSpace) / w;
                    // The image is shrunk to leave mVipSpace free on the right and bottom. For
                    // w=100 and a space of 6, the ratio is 0.94, so the image covers 94 pixels.
                    Matrix matrix = getImageMatrix();
                    matrix.setScale(ratio, ratio);
                    canvas.concat(matrix);
                    drawable.draw(canvas);
                    break;
                case CORNER_TYPE_CIRCLE:
                    super.onDraw(canvas);
                    break;
            }

            // The restore happens before the badge is drawn, so the badge uses unscaled
            // coordinates.
            canvas.restoreToCount(count);

            // draw vip
            Bitmap bitmap = getVipBitmap(mVipType);
            // No badge is drawn for VIP_NONE or when setShowVip(false) is in effect.
            if (bitmap != null && mIsShowVip) {
                //保存画布
                count = canvas.save();

                float iconWidth = bitmap.getWidth();
                float iconHeight = bitmap.getHeight();
                float vipWidth = mVipSize;
                // The icon is scaled so its width becomes mVipSize. In the default branch, the
                // height keeps the icon's aspect ratio.
                float vipScale = vipWidth / iconWidth;
                switch (mCornerType) {
                    case CORNER_TYPE_CIRCLE: {
                        // This is the 45-degree point on the circle, measured from the center
                        // along each axis: radius times sqrt(2)/2. With w=100, no border and a
                        // 30-pixel badge, offset = 35 + 35.36 = 70.36, so the badge is centered on
                        // the lower-right edge. mVipLocationOff moves it up and left.
                        float linearDistance = (float) ((w - borderWidth) * (Math.sqrt(2) * 0.25));
                        float offest = (w * 0.5f - vipWidth * 0.5f) + linearDistance - mVipLocationOff;
                        vDest.left = offest;
                        vDest.top = offest;
                        vDest.right = offest + vipWidth;
                        vDest.bottom = offest + vipWidth;
                        canvas.drawBitmap(bitmap, null, vDest, null);
                        break;
                    }
                    default:
                        // The badge sits in the bottom-right corner, inset by mVipSpace from both
                        // edges. Its coordinates are truncated to whole pixels.
                        dest.left = (int) (w - iconWidth * vipScale - mVipSpace);
                        dest.top = (int) (h - iconHeight * vipScale - mVipSpace);
                        dest.right = (int) (w - mVipSpace);
                        dest.bottom = (int) (h - mVipSpace);
                        canvas.drawBitmap(bitmap, null, dest, null);
                        break;
                }

                // 恢复
                canvas.restoreToCount(count);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Maps the type to a badge bitmap. VIP_NONE and any unknown type give null, which means no
     * badge.
     */
    private static Bitmap getVipBitmap(int type) {
        Bitmap bitmap = null;
        switch (type) {
            case VIP_NONE:
                // leave bitmap null, not show vip icon as usual
                break;
            case VIP_YELLOW:
                bitmap = VIP_YELLOW_BITMAP;
                break;
        }
        return bitmap;
    }

    public Activity getActivity() {
        return (Activity) getContext();
    }

    public void setFragment(Fragment fragment) {
        this.mFragment = fragment;
    }

    public Fragment getFragment() {
        return this.mFragment;
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        // The tag is the User stored by updateView. When no user has been stored, clicks do
        // nothing.
        if (obj != null && obj instanceof User) {
            User user = (User) obj;
            UserActivity.launch(getContext(), user);
        }
    }

    /**
     * Lets callers trigger the same navigation as a tap.
     */
    public void onClick() {
        onClick(this);
    }

    public void setShowVip(boolean show) {
        mIsShowVip = show;
    }

    public void updateView(User user) {
        updateView(user, null);
    }

    public void updateView(User user, SimpleImageLoadingListener listener) {
        if (user != null) {
            if (!TextUtils.isEmpty(user.profileImageUrl)) {
                // When the stored user's image URL differs, the placeholder is shown right away so
                // a reused view does not show the old avatar while the new one loads.
                if (getTag() != null && !user.profileImageUrl.equals(((User) getTag()).profileImageUrl)) {
                    setImageResource(R.drawable.def_head_150);
                }
                ImageLoader2.load(user.profileImageUrl)
                        .placeholder(R.drawable.def_head_150)
                        .listener(listener)
                        .into(this);
            } else {
                setImageResource(R.drawable.def_head_150);
            }
            // The yellow badge requires verified to be non-empty and not "0", and verifiedType to
            // be exactly "0". Every other case clears the badge.
            if (!TextUtils.isEmpty(user.verified) && !"0".equals(user.verified) && "0".equals(user.verifiedType)) {
                setVipType(VIP_YELLOW);
            } else {
                setVipType(VIP_NONE);
            }
        } else {
            setImageResource(R.drawable.def_head_150);
            setVipType(VIP_NONE);
        }

        // The tag is stored last, so the URL comparison above still sees the previous user.
        setTag(user);
    }
}
