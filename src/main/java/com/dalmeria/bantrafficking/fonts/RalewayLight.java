package com.dalmeria.bantrafficking.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn with the Raleway-Light.otf asset. One Typeface is cached statically and reused by
 * every instance and by getMainTypeFace, so the file is read only once.
 */
public class RalewayLight extends TextView {

    /* Font cache */
    private static Typeface mFont;

    /**
     * Class constructor taking only a context. Use this constructor to create
     * {@link RalewayLight} objects from your own code.
     *
     *
     * @param context
     */
    public RalewayLight(Context context) {
        super(context);
        // isInEditMode is true in the layout preview, where assets are unavailable, so the font is
        // only applied in the running app.
        if (!this.isInEditMode()) {
            init();
        }
    }

    /**
     * Class Constructor taking a context and an attribute set. This constructor
     * is used by the layout engine to construct a {@link RalewayLight} from a
     * set of XML attributes.
     *
     * @param context
     * @param attrs An attribute set which can contain attributes inherited
     *            from {@link TextView}.
     */
    public RalewayLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            init();
        }
    }

    /**
     * Class constructor taking a context, an attribute set, and a style within
     * your theme. This constructor is used by the layout engine to construct a
     * {@link RalewayLight} from a set of XML attributes.
     *
     * @param context
     * @param attrs An attribute set which can contain attributes inherited
     *            from {@link TextView}.
     * @param theme Default style attribute passed on to {@link TextView}.
     */
    public RalewayLight(Context context, AttributeSet attrs,
                        int theme) {
        super(context, attrs, theme);
        if (!this.isInEditMode()) {
            init();
        }
    }

    /**
     * Internal initialization function called from each of our constructors to
     * ensure that our {@link #mFont} variable is initialized and that our UI
     * reflects it.
     */
    protected void init() {
        // Only the first call reads the asset; later views reuse mFont. A missing or misnamed
        // asset makes createFromAsset throw here.
        if (mFont == null) {
            mFont = Typeface.createFromAsset(getContext().getAssets(),
                    "Raleway-Light.otf");
        }
        this.setTypeface(mFont);
    }

    /**
     * Returns the font associated with this class.
     *
     * @param context Context
     * @return The Raleway Light font in {@link Typeface} format.
     */
    public static Typeface getMainTypeFace(Context context) {

        // Same lazy cache as init, so it can be called before any view exists. Keep the file name
        // identical to the one in init.
        if (mFont == null) {
            mFont = Typeface.createFromAsset(context.getAssets(),
                    "Raleway-Light.otf");
        }
        return mFont;
    }
}
