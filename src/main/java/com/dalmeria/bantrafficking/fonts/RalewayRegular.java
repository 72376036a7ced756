package com.dalmeria.bantrafficking.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn with the Raleway-Regular_0.otf asset. The Typeface is cached statically, so the
 * file is read once per process and reused by every instance.
 */
public class RalewayRegular extends TextView  {

    /* Font cache */
    private static Typeface mFont;


    /**
     * Class constructor taking only a context. Use this constructor to create
     * {@link RalewayRegular} objects from your own code.
     *
     *
     * @param context
     */
    public RalewayRegular(Context context) {
        super(context);
        // Font loading is skipped in the layout preview, which cannot read app assets.
        if (!this.isInEditMode()) {
            init();
        }
    }

    /**
     * Class Constructor taking a context and an attribute set. This constructor
     * is used by the layout engine to construct a {@link RalewayRegular} from a
     * set of XML attributes.
     *
     * @param context
     * @param attrs An attribute set which can contain attributes inherited
     *            from {@link TextView}.
     */
    public RalewayRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            init();
        }
    }

    /**
     * Class constructor taking a context, an attribute set, and a style within
     * your theme. This constructor is used by the layout engine to construct a
     * {@link RalewayRegular} from a set of XML attributes.
     *
     * @param context
     * @param attrs An attribute set which can contain attributes inherited
     *            from {@link TextView}.
     * @param theme Default style attribute passed on to {@link TextView}.
     */
    public RalewayRegular(Context context, AttributeSet attrs,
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
        // createFromAsset throws if the asset name does not match a file, so the first view built
        // fails rather than falling back.
        if (mFont == null) {
            mFont = Typeface.createFromAsset(getContext().getAssets(),
                    "Raleway-Regular_0.otf");
        }
        this.setTypeface(mFont);
    }
}
