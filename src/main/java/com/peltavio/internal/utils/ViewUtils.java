package com.peltavio.internal.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.ui.views.PrimerView;
import com.peltavio.internal.ui.views.widgets.PrimerImageView;
import com.peltavio.internal.utils.log.PrimerLog;
import com.peltavio.libs.FlexLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class containing all utility methods to help manage the layout of views, as well as for data manipulation
 */
public class ViewUtils {

    /**
     * UPPERCASE is compared ignoring case, UNDERLINE is compared exactly.
     */
    private static final String
        UPPERCASE = "uppercase",
        UNDERLINE = "underlined";

    // Constants for the Assets Font
    private static final String
        ASSETS_LOCATION = "assets/",
        LOCAL_FONTS_PATH = "fonts/",
        FONT_EXTENSION = ".ttf",
        TAG = "ViewUtils";


    // Pixel density of the images delivered by the server
    private static final float SERVER_IMAGE_DENSITY = 2.0f;

    /**
     * Shared by all threads through loadFont and guarded by synchronizing on this map; null values
     * record lookups that failed.
     */
    private static final Map<String, Typeface> sCachedFonts = new HashMap<>();

    /**
     * Apply this view's common layout attributes (x, y, width, height, zLayer) to the view
     *
     * @param context     current context
     * @param parent  view to apply attributes to
     * @param jsonView    json object that represents the view
     */

    public static void applyCommonAttributes(Context context, PrimerView parent, JSONObject jsonView) {
        // Position and size stay as strings because FlexLayout.LayoutParams parses them, so
        // missing values become "0".
        String x = jsonView.optString(ViewKeys.X,"0");
        String y = jsonView.optString(ViewKeys.Y, "0");
        String width = jsonView.optString(ViewKeys.WIDTH, "0");
        String height = jsonView.optString(ViewKeys.HEIGHT, "0");

        // A non-numeric zLayer throws NumberFormatException, and only positive values change the
        // depth.
        String zLayer = jsonView.optString(ViewKeys.Z_LAYER, null);

        if (zLayer!= null) {
            int zDepth = Integer.parseInt(zLayer);
            if (zDepth > 0) {
                parent.setZDepth(zDepth);
            }
        }

        // The four empty strings leave the remaining edge constraints unset, so x, y, width and
        // height alone place the view.
        FlexLayout.LayoutParams params = new FlexLayout.LayoutParams(context, x, y, "", "", "", "", width, height);
        // Every PrimerView is expected to also be a View; otherwise this cast throws
        // ClassCastException.
        View view = (View) parent;
        view.setLayoutParams(params);
    }


    public static void applyBackground(View view, JSONObject parent) {
        String cornerRadius = parent.optString(ViewKeys.CORNER_RADIUS, null);
        String borderStroke = parent.optString(ViewKeys.BORDER_SIZE, null);
        String borderColor = parent.optString(ViewKeys.BORDER_COLOR, null);

        JSONObject backgroundGradient = parent.optJSONObject(ViewKeys.BACKGROUND_GRADIENT);

        // Without a gradient object, corner radius and border are ignored and only a solid colour
        // is applied.
        if (backgroundGradient == null) {
            // back off onto just setting background color on the view
            String bgColor = parent.optString(ViewKeys.BACKGROUND_COLOR, null);
            if (bgColor != null) {
                view.setBackgroundColor(ViewUtils.getColorFromPrimerString(bgColor));
            }

            return; // return early, we cant make a gradient with only solid
        }

        // parse ints
        int corner = 0;
        boolean circle = false;

        if (cornerRadius != null) {
            if (ViewKeys.CIRCLE.equals(cornerRadius)) {
                circle = true;
            } else {
                // Any value other than "circle" must be a number in dp (whole dp kept),
                // otherwise NumberFormatException escapes the method.
                corner = (int) Float.parseFloat(cornerRadius);
            }
        }

        // parse border colors
        int stroke = 0;
        int strokeColor = 0;
        // Border size is read only when a border colour is present, and then it must be a number;
        // a missing size draws no border.
        if (borderColor != null){
            strokeColor = getColorFromPrimerString(borderColor);
            stroke = borderStroke == null ? 0 : (int)pxFromDp(view.getContext(), Integer.parseInt(borderStroke));
        }

        int[] gradientColors = new int[]{0, 0};
        boolean makeGradient = true;

        // parse colors - only the first two are used
        JSONArray colors = backgroundGradient.optJSONArray(ViewKeys.COLORS);

        // Only the first two entries are used, and if either is missing no background is set at
        // all.
        if (colors != null) {
            String leftGradient = colors.optString(0, null);
            String rightGradient = colors.optString(1, null);

            if (leftGradient != null && rightGradient != null) {
                gradientColors[0] = getColorFromPrimerString(leftGradient);
                gradientColors[1] = getColorFromPrimerString(rightGradient);
            } else {
                makeGradient = false;
            }
        } else {
            makeGradient = false;
        }

        if (makeGradient) {
            GradientDrawable.Orientation orientation = getGradientOrientationForBackground(backgroundGradient);
            // The stroke colour is passed in the corner position, so a positive colour int also
            // sets a corner radius here, which is replaced below unless the shape is a circle.
            GradientDrawable gradientDrawable = makeGradientFromAttrs(orientation, gradientColors, strokeColor, stroke, strokeColor );

            if (circle) {
                gradientDrawable.setShape(GradientDrawable.OVAL);
            } else {

                try {
                    // The int arithmetic cannot throw NumberFormatException, so this catch never
                    // runs.
                    corner = (int)pxFromDp(view.getContext(),corner);
                } catch(NumberFormatException nfe) { }
                gradientDrawable.setCornerRadius(corner);
            }

            // apply with the compat view method for api 16
            setBackground(view, gradientDrawable);
        }
    }

    /** Sets the view's alpha from the JSON's "alpha" value, when it has one. */
    public static void applyAlpha(View view, JSONObject json) {
        String alpha = json.optString("alpha", null);
        if (alpha != null) {
            view.setAlpha(Float.parseFloat(alpha));
        }
    }

    /**
     * View.setBackground exists only from API 16, so older devices use the deprecated call.
     */
    public static void setBackground(View view, Drawable d) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(d);
        } else {
            view.setBackgroundDrawable(d);
        }
    }

    public static GradientDrawable makeGradientFromAttrs(GradientDrawable.Orientation orientation, int[] colors, int corner, int borderStroke, int borderColor ) {
        GradientDrawable gradientDrawable = new GradientDrawable(orientation, colors);

        if (borderStroke > 0) {
            gradientDrawable.setStroke(borderStroke, borderColor);
        }

        if (corner > 0) {
            gradientDrawable.setCornerRadius(corner);
        }

        return gradientDrawable;
    }

    /**
     * Example: 4 dp at density 2.5 gives 10.0 px.
     */
    public static float pxFromDp(final Context context, final int dp) {
        final float density = context.getResources().getDisplayMetrics().density;
        return dp * density;
    }

    // Convert a primer color string (alpha last) to an Android color int
    public static int getColorFromPrimerString(String primerColorString) {
        // Stays 0 (transparent black) when the string cannot be parsed; the error is logged, not
        // thrown.
        int color = 0;

        try {
            // A seven-character string such as "#RRGGBB" has no alpha and is passed through
            // unchanged.
            if (primerColorString.length() == 7) {
                color = Color.parseColor(primerColorString);
            } else if (primerColorString.startsWith("rgba")) {
                // rgba strings are not supported
            } else {
                // Hex with alpha at the end - Android expects alpha at the front of the hex string

                if (primerColorString.charAt(0) != '#' && primerColorString.length() == 8) {
                    // An eight-character string without '#' is treated as RRGGBBAA and given the
                    // prefix.
                    primerColorString = "#" + primerColorString;
                }

                // Moves the last two characters (alpha) to the front: "#11223380" becomes
                // "#80112233", the AARRGGBB order that Color.parseColor expects.
                String move = primerColorString.substring(primerColorString.length() - 2, primerColorString.length());
                String colorForSwitch = primerColorString.substring(1,primerColorString.length()-2);

                colorForSwitch = "#" + move + colorForSwitch;

                color = Color.parseColor(colorForSwitch);
            }
        } catch (Exception e) {
            PrimerLog.e(TAG, "Error trying to parse color string == " + primerColorString);
        }

        return color;
    }

    public static int getGravityFromAlignment(String alignment) {
        int textAlign = 0;

        // A null alignment throws NullPointerException from the string switch.
        switch (alignment) {

            case ViewKeys.AlignmentTypes.LEFT:
                textAlign = Gravity.LEFT;
                break;

            case ViewKeys.AlignmentTypes.RIGHT:
                textAlign = Gravity.RIGHT;
                break;

            case ViewKeys.AlignmentTypes.CENTER:
                textAlign = Gravity.CENTER;
                break;

            default:
                break;
        }

        return textAlign;
    }

    /* Gradient orientation from primer style */
    public static GradientDrawable.Orientation getGradientOrientationForBackground(JSONObject backgroundGradient) {

        // Vertical, missing or unknown styles all leave the default top-to-bottom gradient.
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;

        if (backgroundGradient != null) {
            String style = backgroundGradient.optString(ViewKeys.STYLE, null);

            if (style != null) {
                switch (style) {

                    case ViewKeys.HORIZONTAL:
                        orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                        break;

                    case ViewKeys.VERTICAL:
                    default:
                        break;

                }
            }
        }

        return orientation;
    }

    public static boolean isUppercaseFromValue(String caseVal) {
        return UPPERCASE.equalsIgnoreCase(caseVal);
    }

    public static boolean isUnderlineFromValue(String style) {
        return UNDERLINE.equals(style);
    }


    /*
        Uses a system Roboto typeface if the name matches one, otherwise a bundled font
     */
    public static Typeface getTypeface(Context context, String font) {
        Typeface face;
        // System Roboto families are tried first, so a bundled file with the same name is never
        // loaded.
        face = getRobotoTypeface(font);

        if (face == null) {
            face = getPrimerTypeface(context, font);
        }
        return face;
    }

    /*
     Maps a Roboto font name to the matching system typeface
     */
    static Typeface getRobotoTypeface(String fontName) {

        // An unknown name returns null, which tells getTypeface to try a bundled font.
        Typeface typeface = null;

        if (TextUtils.isEmpty(fontName)) {
            PrimerLog.e(TAG, "Trying to create Roboto font, but the font name is empty.");
        } else {
            switch (fontName) {
                case ViewKeys.RobotoFonts.REGULAR:
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL);
                    break;
                case ViewKeys.RobotoFonts.LIGHT:
                    typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
                    break;
                case ViewKeys.RobotoFonts.THIN:
                    typeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);
                    break;
                case ViewKeys.RobotoFonts.REGULAR_ITALIC:
                    typeface = Typeface.create("sans-serif", Typeface.ITALIC);
                    break;
                case ViewKeys.RobotoFonts.REGULAR_BOLD:
                    typeface = Typeface.create("sans-serif", Typeface.BOLD);
                    break;
                case ViewKeys.RobotoFonts.REGULAR_BOLD_ITALIC:
                    typeface = Typeface.create("sans-serif", Typeface.BOLD_ITALIC);
                    break;
                case ViewKeys.RobotoFonts.LIGHT_ITALIC:
                    typeface = Typeface.create("sans-serif-light", Typeface.ITALIC);
                    break;
                case ViewKeys.RobotoFonts.THIN_ITALIC:
                    typeface = Typeface.create("sans-serif-thin", Typeface.ITALIC);
                    break;
                case ViewKeys.RobotoFonts.CONDENSED:
                    typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
                    break;
                case ViewKeys.RobotoFonts.CONDENSED_ITALIC:
                    typeface = Typeface.create("sans-serif-condensed", Typeface.ITALIC);
                    break;
                case ViewKeys.RobotoFonts.CONDENSED_BOLD:
                    typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);
                    break;
                case ViewKeys.RobotoFonts.CONDENSED_BOLD_ITALIC:
                    typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD_ITALIC);
                    break;
                case ViewKeys.RobotoFonts.MEDIUM:
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                    break;
                case ViewKeys.RobotoFonts.MEDIUM_ITALIC:
                    typeface = Typeface.create("sans-serif-medium", Typeface.ITALIC);
                    break;
            }
        }
        return typeface;
    }

    /*
        Loads a custom font bundled with the app.
    */
    public static Typeface getPrimerTypeface(Context context, String fontName) {

        Typeface typeface = null;

        if (TextUtils.isEmpty(fontName)) {
            PrimerLog.w(TAG, "Font name is null or empty");
        } else {
            final StringBuilder log = new StringBuilder();
            log.append("Font name : " + fontName + " could not be found in the following locations... ");

            // assets/fonts/fontname.ttf
            String endFont = LOCAL_FONTS_PATH + fontName + FONT_EXTENSION;

            try {
                // loadFont catches its own errors and returns null: that null leads on to the
                // client location below.
                typeface = ViewUtils.loadFont(context.getAssets(), endFont);
                if (typeface == null) {
                    throw new FileNotFoundException(endFont);
                }
            } catch (Exception e) {
                log.append(ASSETS_LOCATION + endFont + " ... ");

                // Client-provided font location inside assets
                PrimerGlobalHelper helper = PrimerGlobalHelper.getInstance();
                String assetLocation = helper.getClientFontLocation();

                if (!TextUtils.isEmpty(assetLocation)) {
                    // Trims one leading and one trailing slash so the joined asset path has a
                    // single separator.
                    if (assetLocation.endsWith("/")) {
                        int oneShort = assetLocation.length() - 1;
                        assetLocation = assetLocation.substring(0, oneShort);
                    }

                    if (assetLocation.startsWith("/")) {
                        assetLocation = assetLocation.substring(1);
                    }
                }

                endFont = assetLocation + File.separator + fontName + FONT_EXTENSION;

                try {
                    if (!TextUtils.isEmpty(assetLocation)) {
                        return ViewUtils.loadFont(context.getAssets(), endFont);
                    }
                } catch (Exception ee) {
                    log.append(ASSETS_LOCATION + endFont + " ... ");
                }
                PrimerLog.w(TAG, log.toString());
            }
        }

        return typeface;
    }


    /**
    Load a typeface from the assets, caching the result (also failed lookups)
    @param assetManager Asset Manager to be used to load the font
    @param fullFontName The asset path of the font file
    @return font, or null if it could not be created
    */
    public static Typeface loadFont(AssetManager assetManager, String fullFontName){

        // The check, creation and put all happen under the lock, so each path is created at most
        // once.
        synchronized (sCachedFonts) {
            try {
                if (!sCachedFonts.containsKey(fullFontName)) {
                    Typeface typeface = Typeface.createFromAsset(assetManager, fullFontName);
                    sCachedFonts.put(fullFontName, typeface);
                    return typeface;
                } else {
                    return sCachedFonts.get(fullFontName);
                }
            } catch (Exception ex) {
                PrimerLog.w(TAG, "Can't create asset from " + fullFontName + ". Make sure you have passed in the correct path and file name.");
                // A failed path is cached as null, so containsKey is true afterwards and it is
                // never retried.
                sCachedFonts.put(fullFontName, null);
                return null;
            }
        }
    }


    // --------------------------------------------------------
    // Helper Methods
    // --------------------------------------------------------

    public static float dpFromPx(final Context context, final int px)      {
        // Inverse of pxFromDp: 10 px at density 2.5 gives 4.0 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static void setImeTypeForTextView(TextView textView, JSONObject view){
        //Check returnKeyType
        String returnKeyType = view.optString(ViewKeys.RETURN_KEY_TYPE_KEY, null);
        // Only "done" (any case) selects Done; a missing or other value gives Next.
        if(ViewKeys.RETURN_KEY_TYPE_DONE.equalsIgnoreCase(returnKeyType)){
            textView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        else {
            textView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
    }
    
    /**
     Helper used to resize images from the server down to phone scale.

     @return Bitmap returns Bitmap that matches the size of the device.
     */
    public static Bitmap escapeServerBitmap(Context context, Bitmap bitmap)
    {
        // Server images are made for density 2.0: at density 3.0 a 100 px image becomes 150 px, at
        // 1.5 it becomes 75 px.
        float scaleFactor = context.getResources().getDisplayMetrics().density / SERVER_IMAGE_DENSITY;

        if (SERVER_IMAGE_DENSITY != context.getResources().getDisplayMetrics().density) {
            bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * scaleFactor), (int)(bitmap.getHeight() * scaleFactor), true);
        }

        return bitmap;
    }

    /**
     * Get the status bar height so that it can be factored into views placed by the server side.
     *
     * @param context Context to be used
     * @return int status bar height
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimension by name; if it is missing the id is 0 and the height is
        // 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    public static List<PrimerImageView> getAllPrimerImageViewsFromRoot(View root) {
        List<PrimerImageView> ret = new LinkedList<>();
        getAllPrimerImageViewsFromRootRecursive(root, ret);

        return ret;
    }


    /**
     * A ViewGroup is only searched through, never added itself, so PrimerImageViews that are
     * ViewGroups are not collected.
     */
    public static void getAllPrimerImageViewsFromRootRecursive(View parent, List<PrimerImageView> ret) {
        if (parent instanceof ViewGroup) {
            ViewGroup parentViewGroup = (ViewGroup) parent;
            int numViews = parentViewGroup.getChildCount();

            for (int i = 0; i < numViews; i++) {
                View v = parentViewGroup.getChildAt(i);
                getAllPrimerImageViewsFromRootRecursive(v, ret);
            }

        } else if (parent instanceof PrimerImageView){
            ret.add((PrimerImageView)parent);
        }
    }

}
