/*
 * Image view that shows its image, and optionally its background, with rounded corners or as an
 * oval with a border, by wrapping each drawable in RoundedDrawable and pushing the current
 * settings onto it. The constructor reads these settings from the ad_roundedImageView style
 * attributes. Each image setter wraps the incoming drawable and calls updateDrawable, which also
 * walks into layer drawables. Backgrounds are wrapped and styled only when mutateBackground is
 * set. Property setters store their value and reapply it to both drawables, while the chosen scale
 * type is kept here and handed to the drawables.
 */
package com.ralbetec.jalnoren.android.ad.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedDrawable;

import com.ralbetec.jalnoren.android.ad.R;

@SuppressWarnings("deprecation")
public class RoundedImageView extends AppCompatImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ad_roundedImageView, defStyle, 0);

        // -1 marks the attribute as absent, which falls back to FIT_CENTER.
        int index = a.getInt(R.styleable.ad_roundedImageView_android_scaleType, -1);
        if (index >= 0) {
            setScaleType(SCALE_TYPES[index]);
        } else {
            setScaleType(ScaleType.FIT_CENTER);
        }

        // An unset dimension comes back as -1 and, like any negative size, is clamped to 0 below.
        cornerRadius = a.getDimensionPixelSize(R.styleable.ad_roundedImageView_ad_riv_corner_radius, -1);

        borderWidth = a.getDimensionPixelSize(R.styleable.ad_roundedImageView_ad_riv_border_width, -1);

        if (cornerRadius < 0) {
            cornerRadius = 0.0f;
        }

        if (borderWidth < 0) {
            borderWidth = 0.0f;
        }

        // A missing border colour falls back to solid black, matching the field default.
        borderColors = a.getColorStateList(R.styleable.ad_roundedImageView_ad_riv_border_color);
        if (borderColors == null) {
            borderColors = ColorStateList.valueOf(Color.BLACK);
        }

        mutateBackground = a.getBoolean(R.styleable.ad_roundedImageView_ad_riv_mutate_background, false);
        oval = a.getBoolean(R.styleable.ad_roundedImageView_ad_riv_oval, false);

        // -2 表示未设置平铺模式
        final int tileMode = a.getInt(R.styleable.ad_roundedImageView_ad_riv_tile_mode, -2);
        // The shared mode is applied to both axes first, so the per-axis attributes read next
        // override it: tile_mode repeat with tile_mode_x mirror gives X MIRROR and Y REPEAT.
        if (tileMode != -2) {
            setTileModeX(toTileMode(tileMode));
            setTileModeY(toTileMode(tileMode));
        }

        final int tileModeX = a.getInt(R.styleable.ad_roundedImageView_ad_riv_tile_mode_x, -2);
        if (tileModeX != -2) {
            setTileModeX(toTileMode(tileModeX));
        }

        final int tileModeY = a.getInt(R.styleable.ad_roundedImageView_ad_riv_tile_mode_y, -2);
        if (tileModeY != -2) {
            setTileModeY(toTileMode(tileModeY));
        }

        // Restyles any image drawable stored before this point with the settings just read; with
        // none it does nothing.
        updateDrawable();
        // true wraps the background taken during super construction into a RoundedDrawable, now
        // that mutateBackground has been read; the view then shows the wrapped one.
        updateBackground(true);
        if (mutateBackground) {
            super.setBackgroundDrawable(backgroundDrawable);
        }

        // Returns the typed array to the system, so no attribute may be read after this.
        a.recycle();
    }

    public static final TileMode DEFAULT_TILE_MODE = TileMode.CLAMP;
    /**
     * Indexed by the integer value of android:scaleType; the array order alone decides which type
     * each attribute value selects.
     */
    private static final ScaleType[] SCALE_TYPES = {
            ScaleType.MATRIX,
            ScaleType.FIT_XY,
            ScaleType.FIT_START,
            ScaleType.FIT_CENTER,
            ScaleType.FIT_END,
            ScaleType.CENTER,
            ScaleType.CENTER_CROP,
            ScaleType.CENTER_INSIDE
    };

    /**
     * The type reported by getScaleType and handed to each RoundedDrawable; the superclass may
     * hold FIT_XY instead.
     */
    private ScaleType scaleType;

    /**
     * backgroundDrawable and imageDrawable have no initializers, so values stored by the
     * overridden setters while the superclass constructor runs are not cleared when field
     * initializers run afterwards.
     */
    private Drawable backgroundDrawable;
    private Drawable imageDrawable;

    private float cornerRadius = 0.0f;
    private float borderWidth = 0.0f;
    private ColorStateList borderColors = ColorStateList.valueOf(Color.BLACK);
    private boolean oval = false;

    private boolean mutateBackground = false;

    /**
     * Id of the last image resource, or 0 once another image setter ran or loading failed;
     * setImageResource skips reloading when the id is unchanged.
     */
    private int imageResource;
    private TileMode tileModeX = DEFAULT_TILE_MODE;
    private TileMode tileModeY = DEFAULT_TILE_MODE;

    /**
     * The constructor filters out -2 before calling this; any index other than 0, 1 or 2 gives
     * null.
     */
    private static TileMode toTileMode(int index) {
        switch (index) {
            case 0:
                return Shader.TileMode.CLAMP;
            case 1:
                return Shader.TileMode.REPEAT;
            case 2:
                return Shader.TileMode.MIRROR;
        }
        return null;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Requests a redraw after each drawable state change, such as pressed or focused.
        invalidate();
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {

        assert scaleType != null;
        // Repeating the current type does nothing; otherwise the new type is stored here before
        // the superclass gets its own mapping.
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;

            // Every type but MATRIX reaches the superclass as FIT_XY, so the drawable is stretched
            // to the view bounds while the RoundedDrawable receives the real type through
            // updateDrawable; MATRIX passes through unchanged.
            switch (scaleType) {
                case CENTER:
                case CENTER_CROP:
                case CENTER_INSIDE:
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                case FIT_XY:
                    super.setScaleType(ScaleType.FIT_XY);
                    break;
                default:
                    super.setScaleType(scaleType);
                    break;
            }

            updateDrawable();
            updateBackground(false);
            invalidate();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Clearing the id lets a later setImageResource with the previously used id load again
        // instead of being skipped.
        imageResource = 0;
        imageDrawable = RoundedDrawable.fromDrawable(drawable);
        updateDrawable();
        super.setImageDrawable(imageDrawable);
    }

    @Override
    public void setImageBitmap(Bitmap inputBm) {
        imageResource = 0;
        imageDrawable = RoundedDrawable.fromBitmap(inputBm);
        updateDrawable();
        super.setImageDrawable(imageDrawable);
    }

    @Override
    public void setImageResource(int resId) {
        if (imageResource != resId) {
            imageResource = resId;
            // Only a changed id reloads; setting the same id twice keeps the current drawable.
            imageDrawable = loadResourceDrawable();
            updateDrawable();
            super.setImageDrawable(imageDrawable);
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // The superclass decodes the URI first; the result is then passed back through
        // setImageDrawable so it is wrapped and styled.
        setImageDrawable(getDrawable());
    }

    private Drawable loadResourceDrawable() {
        final Resources rs = getResources();
        if (rs == null) {
            return null;
        }

        Drawable drawable = null;

        if (imageResource != 0) {
            try {
                // A failed lookup clears imageResource, so retrying the same id goes through the
                // reload again, and the drawable passed on stays null before wrapping.
                drawable = rs.getDrawable(imageResource);
            } catch (Exception e) {
                imageResource = 0;
            }
        }

        return RoundedDrawable.fromDrawable(drawable);
    }

    @Override
    public void setBackground(Drawable drawable) {
        // Routed through setBackgroundDrawable so both background setters treat the drawable the
        // same way.
        setBackgroundDrawable(drawable);
    }

    private void updateDrawable() {
        applyRoundedDrawable(imageDrawable);
    }

    private void updateBackground(boolean convert) {
        // Backgrounds are left as given unless mutateBackground is set; convert true wraps a newly
        // supplied drawable, false only reapplies the current settings to the existing one.
        if (mutateBackground) {
            if (convert) {
                backgroundDrawable = RoundedDrawable.fromDrawable(backgroundDrawable);
            }
            applyRoundedDrawable(backgroundDrawable);
        }
    }

    private void applyRoundedDrawable(Drawable drawable) {
        if (null == drawable) {
            return;
        }

        // A RoundedDrawable gets every current setting; a LayerDrawable is walked layer by layer,
        // recursing into nested layers; any other drawable type is left unchanged.
        if (drawable instanceof RoundedDrawable) {
            ((RoundedDrawable) drawable).setScaleType(scaleType).setCornerRadius(cornerRadius)
                    .setBorderWidth(borderWidth).setBorderColor(borderColors).setOval(oval)
                    .setTileModeX(tileModeX).setTileModeY(tileModeY);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            for (int i = 0, layers = layerDrawable.getNumberOfLayers(); i < layers; i++) {
                applyRoundedDrawable(layerDrawable.getDrawable(i));
            }
        }
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        // The raw drawable is stored first so updateBackground can wrap it; the superclass then
        // shows the stored, possibly wrapped, drawable.
        backgroundDrawable = background;
        updateBackground(true);
        super.setBackgroundDrawable(backgroundDrawable);
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int id) {
        // Converts a dimension resource id into pixels as a float.
        setCornerRadius(getResources().getDimension(id));
    }

    /**
     * 设置圆角半径
     */
    public void setCornerRadius(float cornerRadius) {
        if (this.cornerRadius == cornerRadius) {
            return;
        }

        this.cornerRadius = cornerRadius;
        updateDrawable();
        updateBackground(false);
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    /**
     * 设置边框宽度
     */
    public void setBorderWidth(int id) {
        setBorderWidth(getResources().getDimension(id));
    }

    /**
     * 设置边框宽度
     */
    public void setBorderWidth(float borderWidth) {
        if (this.borderWidth == borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        updateDrawable();
        updateBackground(false);
        invalidate();
    }

    public int getBorderColor() {
        // Only the default colour of the list is returned, not the colour for the current state.
        return borderColors.getDefaultColor();
    }

    /**
     * 设置边框颜色，默认为黑色
     */
    public void setBorderColor(int color) {
        setBorderColor(ColorStateList.valueOf(color));
    }

    public ColorStateList getBorderColors() {
        return borderColors;
    }

    /**
     * 设置边框颜色，状态改变的颜色集合
     */
    public void setBorderColor(ColorStateList colors) {
        // The current list is never null here, because null input is replaced by black below.
        if (this.borderColors.equals(colors)) {
            return;
        }

        this.borderColors = (colors != null) ? colors : ColorStateList.valueOf(Color.BLACK);
        updateDrawable();
        updateBackground(false);
        // A redraw is requested only while borderWidth is above 0.
        if (borderWidth > 0) {
            invalidate();
        }
    }

    /**
     * 是否以圆形式显示
     * @param oval true:圆形；false:使用圆角半径
     */
    public void setOval(boolean oval) {
        // No equality check, so every call restyles and redraws even when the value is unchanged.
        this.oval = oval;
        updateDrawable();
        updateBackground(false);
        invalidate();
    }

    public TileMode getTileModeX() {
        return tileModeX;
    }

    /**
     * 设置图片在平铺X轴上的效果
     */
    public void setTileModeX(TileMode tileModeX) {
        // The constructor applies tile-mode attributes through these setters, so their early
        // return also skips values equal to CLAMP.
        if (this.tileModeX == tileModeX) {
            return;
        }

        this.tileModeX = tileModeX;
        updateDrawable();
        updateBackground(false);
        invalidate();
    }

    public TileMode getTileModeY() {
        return tileModeY;
    }

    /**
     * 设置图片在平铺Y轴上的效果
     */
    public void setTileModeY(TileMode tileModeY) {
        if (this.tileModeY == tileModeY) {
            return;
        }

        this.tileModeY = tileModeY;
        updateDrawable();
        updateBackground(false);
        invalidate();
    }

}
