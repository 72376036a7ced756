package com.dalmeria.bantrafficking.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn with the Raleway-ExtraBold.otf asset. The typeface is loaded at most once per
 * process into a static field shared by all instances and by getMainTypeFace.
 */
public class RalewayExtraBold extends TextView {

    /* Font cache */
    private static Typeface mFont;

    /**
     * Class constructor taking only a context. Use this constructor to create
     * {@link RalewayExtraBold} objects from your own code.
     *
     * @param context
     */
    public RalewayExtraBold(Context context) {
        super(context);
        // The layout editor has no app assets, so loading is skipped there and the preview uses
        // the default font.
        if (!this.isInEditMode()) {
            init();
        }
    }

    /**
     * Class Constructor taking a context and an attribute set. This constructor
     * is used by the layout engine to construct a {@link RalewayExtraBold} from a
     * set of XML attributes.
     *
     * @param context
     * @param attrs   An attribute set which can contain attributes inherited
     *                from {@link TextView}.
     */
    public RalewayExtraBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            init();
        }
    }

    /**
     * Class constructor taking a context, an attribute set, and a style within
     * your theme. This constructor is used by the layout engine to construct a
     * {@link RalewayExtraBold} from a set of XML attributes.
     *
     * @param context
     * @param attrs   An attribute set which can contain attributes inherited
     *                from {@link TextView}.
     * @param theme   Default style attribute passed on to {@link TextView}.
     */
    public RalewayExtraBold(Context context, AttributeSet attrs, int theme) {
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
        // Lazy load on first use. createFromAsset throws if the asset is missing, so a wrong file
        // name fails the first view that is built.
        if (mFont == null) {
            mFont = Typeface.createFromAsset(getContext().getAssets(),
                    "Raleway-ExtraBold.otf");
        }
        this.setTypeface(mFont);
    }

    /**
     * Returns the font associated with this class.
     *
     * @param context Context
     * @return The Raleway ExtraBold font in {@link Typeface} format.
     */
    public static Typeface getMainTypeFace(Context context) {

        // Shares the cache with init, so whichever runs first loads the file and the other reuses
        // it. The asset name here must match the one in init.
        if (mFont == null) {
            mFont = Typeface.createFromAsset(context.getAssets(),
                    "Raleway-ExtraBold.otf");
        }
        return mFont;
    }
}
